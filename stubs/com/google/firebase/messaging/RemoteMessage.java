// Stand-in for Firebase Cloud Messaging's message: made by the stand-in FirebaseMessagingService
// from the extras of the intent that delivers it.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    static final String NOTIFICATION_PREFIX = "notification.";

    private final Map<String, String> data = new HashMap<>();
    private final Bundle notificationFields = new Bundle();

    RemoteMessage(Bundle extras) {
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            // This stub reads notification fields from keys starting "notification."; the real
            // Firebase message reads "gcm.notification." keys.
            if (key.startsWith(NOTIFICATION_PREFIX)) {
                notificationFields.putString(key.substring(NOTIFICATION_PREFIX.length()), String.valueOf(value));
            } else if (value != null) {
                data.put(key, String.valueOf(value));
            }
        }
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notificationFields.isEmpty() ? null : new Notification(notificationFields);
    }

    public static class Notification {

        private final Bundle fields;

        Notification(Bundle fields) {
            this.fields = fields;
        }

        public String getBody() {
            return fields.getString("body");
        }

        public String getClickAction() {
            return fields.getString("click_action");
        }
    }
}
