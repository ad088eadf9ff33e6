/*
 * Walks through the app's start as a printout rather than a test with assertions. It follows the
 * launch intent from activity to activity and prints each screen, plus the loaded URL for screens
 * that hold the WebView. It then lists each shown dialog and the requests the site received, with
 * every output line starting APP: so it can be filtered.
 */
package com.pridalix.eleman;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric as Android does: the manifest's launcher activity first, then
 * the activity it starts; prints what the screen then holds. Run it with `mvn test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Site.reset();
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Stops once an activity starts nothing or the started intent names no explicit component.
        while (intent != null && intent.getComponent() != null) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            System.out.println("APP: screen " + activity.getClass().getSimpleName());
            if (activity.findViewById(R.id.webview) != null) {
                // Waits until the site has at least one request before reporting the loaded URL.
                Site.await(() -> !Site.requests.isEmpty());
                System.out.println("APP: WebView loaded " + MainActivityTest.loaded(activity));
            }
            intent = shadowOf(activity).getNextStartedActivity();
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Framework dialogs give their title through their shadow. Any other dialog is read as
            // an AppCompat one through its alertTitle view.
            CharSequence title = dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getTitle()
                    : ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText();
            System.out.println("APP: dialog \"" + title + "\"" + (dialog.isShowing() ? " showing" : ""));
        }
        System.out.println("APP: requests to the site " + Site.requests);
    }
}
