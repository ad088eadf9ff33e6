/*
 * Receives push messages and token changes and turns them into notifications or direct launches of
 * MainActivity. A new token goes straight to a web endpoint through a Volley GET. A data payload
 * carrying title, body and click_action becomes a posted notification. Tapping it opens
 * MainActivity with the click action in the "notification" extra. A notification payload with a
 * click action opens MainActivity at once instead. notifManager and mChannel are cached on the
 * instance and reused across messages.
 */
package com.pridalix.eleman;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    private Context mContext;
    /**
     * Fetched on first use in displayCustomNotificationForOrders and kept for later messages.
     */
    private NotificationManager notifManager;
    /**
     * Created once per service instance, so the channel name and description come from whichever
     * message arrived first.
     */
    private NotificationChannel mChannel;
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;

    /**
     * Called by the messaging library whenever the device token is issued or refreshed.
     */
    @Override
    public void onNewToken(String token) {
        Log.d("tag onNewToken: ", "Refreshed token: " + token);
        sendRegistrationToServer(token);
    }

    /**
     * Sends the refreshed token to the site, as MainActivity.LoadFirebase sends the first one.
     */
    private void sendRegistrationToServer(String token) {
        Log.d("tag", "sendRegistrationToServer : " + token);
        // The token is appended to the query string as is. Both listeners are null, so the
        // response and any error are ignored, and each call builds a new request queue.
        Volley.newRequestQueue(this).add(new StringRequest(Request.Method.GET,
                "https://www.jobboard.example/aday/web_bildirimleri.php?uygulama_id=4&device=android&token=" + token, null, null));
    }

    /**
     * Overload taking a click action, not Context.startActivity; it launches MainActivity right
     * away through the given context.
     */
    public void startActivity(String clickAction, Bundle extras, Context context) {
        System.out.println("getClickAction() - startActivity");

        try {
            Class.forName("MainActivity");
        } catch (ClassNotFoundException e) {
        }

        // The click action goes in the "notification" extra, which MainActivity loads.
        Intent intent = new Intent(this, MainActivity.class);
        // Extras are copied first so that the click action written next replaces any
        // "notification" key they carry.
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("notification", clickAction);
        // NEW_TASK is needed because a service context has no activity task to start into;
        // CLEAR_TASK discards the existing task so MainActivity starts alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("ELEMAN_TAG", "onMessageReceived");
        System.out.println("remoteMessage.getData: " + remoteMessage.getData());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            try {
                // getString throws if title, body or click_action is missing. For example, data
                // holding only {title: A, body: B} posts no notification, and the exception is
                // only printed.
                JSONObject jsonObject = new JSONObject(remoteMessage.getData());
                String title = jsonObject.getString("title");
                String body = jsonObject.getString("body");
                displayCustomNotificationForOrders(title, body, jsonObject.getString("click_action"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            System.out.println("SCHEDULE MESSAGE JOB");
        }

        // Checked independently of the data branch, so a message with both payloads can post a
        // notification and also open the activity.
        if (remoteMessage.getNotification() != null) {

            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

            if (remoteMessage.getNotification().getClickAction() != null) {

                System.out.println("getClickAction(): " + remoteMessage.getNotification().getClickAction());
                // No extras are passed, so MainActivity gets only the click action.
                startActivity(remoteMessage.getNotification().getClickAction(), null, this);

            } else {
                System.out.println("remoteMessage.getNotification().getClickAction() == NULLLLLLLLLLL");
            }

        }
    }

    /**
     * Posts a notification whose tap opens MainActivity with the click action and a "screen"
     * extra. It uses a channel-based builder on Android 8.0 and later and a builder without a
     * channel before that.
     */
    private void displayCustomNotificationForOrders(String title, String messageBody, String clickAction) {
        System.out.println("displayCustomNotificationForOrders");

        if (notifManager == null) {
            notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Seeded with the current millisecond, m lies in 0 to 9,999,999 and serves as both request
        // code and notification id, so separate messages get separate PendingIntents and do not
        // replace each other. Two messages handled in the same millisecond get the same m, and the
        // second replaces the first.
        Random random = new Random(System.currentTimeMillis());
        int m = random.nextInt(10000000);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent;
            PendingIntent pendingIntent;
            NotificationCompat.Builder builder;
            Notification notification;
            intent = new Intent(this, MainActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.putExtra("notification", clickAction);
            intent.putExtra("screen", "debugScreen");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Channel "0" is the only channel this branch posts to.
            String channelId = "0";

            // Guarded by the cached field, so later messages reuse the channel and their own title
            // and body never rename it.
            if (mChannel == null) {
                mChannel = new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_HIGH);
                mChannel.setDescription(messageBody);
                mChannel.enableVibration(true);
                notifManager.createNotificationChannel(mChannel);
            }
            builder = new NotificationCompat.Builder(this, channelId);

            // setFlags overwrites the CLEAR_TOP added above, leaving CLEAR_TOP plus SINGLE_TOP: a
            // MainActivity already on top receives the intent through onNewIntent instead of being
            // recreated.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // ONE_SHOT lets the tap fire only once; IMMUTABLE keeps the extras as set here.
            pendingIntent = PendingIntent.getActivity(this, m /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentTitle(title)
                    .setSmallIcon(getNotificationIcon()) // required
                    .setContentText(messageBody)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.white_nitification_icon))
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_NONE)
                    .setContentIntent(pendingIntent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            notification = builder.build();

            notifManager.notify(m, notification);
        } else {

            // Before Android 8.0 there are no channels, so the builder takes only a context, and
            // the intent gets CLEAR_TOP plus SINGLE_TOP in one step.
            Intent intent = new Intent(this, MainActivity.class);
            intent.removeExtra("notification");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.putExtra("notification", clickAction);
            intent.putExtra("screen", "debugScreen");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent pIntent = PendingIntent.getActivity(this, m, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // BigTextStyle lets a long body expand in full instead of being cut to one line.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setContentTitle(title)
                            .setContentText(messageBody)
                            .setAutoCancel(true)
                            .setColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary))
                            .setSound(soundUri)
                            .setSmallIcon(getNotificationIcon())
                            .setContentIntent(pIntent)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .setBigContentTitle(title)
                                    .bigText(messageBody));

            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(m, mBuilder.build());

        }
    }

    /**
     * Builds a notification on channel "10001" with vibration, tapping into MainActivity with the
     * same extras and flags as displayCustomNotificationForOrders.
     */
    private void createNotification(String title, String messageBody, String clickAction) {
        Log.d(TAG, "line 109");
        long time = System.currentTimeMillis();

        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.removeExtra("notification");
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        resultIntent.putExtra("notification", clickAction);
        resultIntent.putExtra("screen", "debugScreen");
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Log.d(TAG, "line 118");
        Random random = new Random(System.currentTimeMillis());
        int m = random.nextInt(10000000);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, m, resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.app_transparent_icon)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setVibrate(new long[]{500, 500, 500, 500})
                .setChannelId("10001")
                .setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // On Android 8.0 and later the channel, with red lights and its own vibration pattern, is
        // created on every call before notifying, so it exists before the first post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("10001", "NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mBuilder.setChannelId("10001");
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        // The id is the low 32 bits of the call time in milliseconds, so it can be negative.
        mNotificationManager.notify((int) time, mBuilder.build());
    }

    /**
     * The same drawable also serves as the large icon in the Android 8.0 branch.
     */
    private int getNotificationIcon() {
        return (R.drawable.white_nitification_icon);
    }
}
