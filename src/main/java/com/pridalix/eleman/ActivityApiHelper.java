package com.pridalix.eleman;

import android.app.NotificationChannel;

/**
 * Wraps platform API calls that are not available on every Android version.
 */
public final class ActivityApiHelper {

    public static NotificationChannel createNotificationChannel(
            String channelId, CharSequence name, int importance) {
        return new NotificationChannel(channelId, name, importance);
    }
    public static void requestPermissions(final MainActivity activity,
                                          final String[] permissions, final int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

}
