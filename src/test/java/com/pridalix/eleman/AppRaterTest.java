/*
 * Checks the rating prompt through real MainActivity starts. Each case rewrites the rater's
 * preference record to match earlier launches, starts the activity, and looks only for a dialog
 * shown by that start.
 */
package com.pridalix.eleman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** MainActivity runs AppRater with at least 3 days and 50 launches. */
@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    @Before
    public void setUp() {
        Site.reset();
    }

    /** Leaves the rater's record as earlier launches would: this many, the first one long ago or not yet. */
    private static void launchedBefore(long launches, long firstLaunch) {
        // Clearing first also drops any dontshowagain flag, and commit writes synchronously, so
        // the record is in place before the next start reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE).edit()
                .clear().putLong("launch_count", launches).putLong("date_firstlaunch", firstLaunch).commit();
    }

    private static AlertDialog launchAndFindPrompt() {
        int shown = ShadowDialog.getShownDialogs().size();
        MainActivityTest.start();
        return ShadowDialog.getShownDialogs().size() > shown ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    @Test
    public void asksOnlyOnceBothTheLaunchesAndTheDaysAreReached() {
        // A first launch time of 0 makes init record now, so no days have passed and 100 + 1
        // launches still get no prompt.
        launchedBefore(100, 0);
        assertEquals(null, launchAndFindPrompt());
        // The first launch lies far back, but 10 + 1 = 11 launches is below 50.
        launchedBefore(10, 1);
        assertEquals(null, launchAndFindPrompt());

        launchedBefore(49, 1);
        AlertDialog prompt = launchAndFindPrompt();
        TextView title = prompt.findViewById(androidx.appcompat.R.id.alertTitle);
        assertTrue(title.getText().toString().contains("JobBoard"));
    }

    @Test
    public void noEndsTheAskingAndRateNowOpensTheStorePage() {
        launchedBefore(49, 1);
        // The no button sets the flag, and idling the main looper lets its click run before the
        // next start, which then neither counts nor asks.
        launchAndFindPrompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, launchAndFindPrompt());

        launchedBefore(49, 1);
        launchAndFindPrompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.pridalix.eleman", store.getDataString());
    }
}
