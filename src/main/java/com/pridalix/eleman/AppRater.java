/*
 * Keeps a launch counter and the first launch time in the private apprater preferences, and
 * decides on each launch whether to show the rating dialog. The setters return this so they can be
 * chained. They must run before init, because minDays and minLaunches start at 0, and with both at
 * 0 the very first launch already qualifies. The dialog reuses init's editor. Its rate and no
 * buttons add the dontshowagain flag, which makes every later init return at once.
 */
package com.pridalix.eleman;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

/**
 * Counts launches and keeps the date of the first one; once both minimums are reached it asks the
 * user to rate the app, until the user rates it or says no.
 */
public class AppRater {

    private static final String PREFERENCES = "apprater";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms. Being long, it makes minDays * DAY_MILLIS a long
     * product, so 3 days gives 259,200,000 without int overflow.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final Context mContext;
    private String appTitle;
    private int minDays;
    private int minLaunches;

    public AppRater(Context context) {
        mContext = context;
    }

    public AppRater setAppTitle(String appTitle) {
        this.appTitle = appTitle;
        return this;
    }

    public AppRater setMinDays(int minDays) {
        this.minDays = minDays;
        return this;
    }

    public AppRater setMinLaunches(int minLaunches) {
        this.minLaunches = minLaunches;
        return this;
    }

    public void init() {
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (preferences.getBoolean("dontshowagain", false)) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        // Counts this launch before the check, so 49 stored becomes 50, which meets a minimum of
        // 50.
        long launchCount = preferences.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launchCount);
        long firstLaunch = preferences.getLong("date_firstlaunch", 0);
        // A stored 0 means no first launch is recorded yet, so now is recorded, and the day
        // minimum cannot be met on this launch unless it is 0.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", firstLaunch);
        }
        editor.apply();

        if (launchCount >= minLaunches && System.currentTimeMillis() >= firstLaunch + minDays * DAY_MILLIS) {
            showRateDialog(editor);
        }
    }

    private void showRateDialog(final SharedPreferences.Editor editor) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(appTitle + " Uygulamasını Değerlendirin");
        builder.setMessage(appTitle + " uygulamasını kullanmaktan memnunsanız, bir dakikanızı ayırıp değerlendirir misiniz? Desteğiniz için teşekkür ederiz!");
        builder.setPositiveButton("Şimdi Değerlendir", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                editor.putBoolean("dontshowagain", true).apply();
                mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + mContext.getPackageName())));
            }
        });
        // Sets no listener and no flag, so the dialog comes back on the next launch that
        // qualifies.
        builder.setNeutralButton("Daha Sonra", null);
        builder.setNegativeButton("Hayır, Teşekkürler", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                editor.putBoolean("dontshowagain", true).apply();
            }
        });
        builder.show();
    }
}
