/*
 * Tests the push side of the app. MyFirebaseMessagingService is started directly with intents
 * whose extras carry the message fields, and the posted notifications are read from the shadow
 * NotificationManager. The site's answer to the token request decides whether the firebasetoken
 * cookie is on or off.
 */
package com.pridalix.eleman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/** The push token goes to the site; pushes become notifications or open the app. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static final String SITE = MainActivityTest.SITE;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Site.reset();
    }

    private void deliver(Intent push) {
        // Creates the service and runs one start command (flags 0, start id 1) with the push
        // intent as the delivered message.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
    }

    private Intent push() {
        return new Intent(app, MyFirebaseMessagingService.class);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void dataPushPostsANotificationWhoseTapOpensItsClickAction() {
        // A data push with a title and body but no click_action posts no notification.
        deliver(push().putExtra("title", "Yeni ilan").putExtra("body", "Size uygun bir ilan var"));
        assertEquals(0, notifications().size());

        deliver(push().putExtra("title", "Yeni ilan").putExtra("body", "Size uygun bir ilan var")
                .putExtra("click_action", SITE + "/ilan/5"));
        Notification notification = notifications().get(0);
        assertEquals("Yeni ilan", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Size uygun bir ilan var", notification.extras.getString(Notification.EXTRA_TEXT));
        // The notification's tap intent targets MainActivity, and starting it loads the
        // click_action address.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(SITE + "/ilan/5", MainActivityTest.loaded(MainActivityTest.start(tap)));

        // After the main looper's clock moves on 5 ms, a second push adds a second notification
        // beside the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        deliver(push().putExtra("title", "Mesaj").putExtra("body", "Bir mesajınız var")
                .putExtra("click_action", SITE + "/aday/mesajlar.php"));
        assertEquals(2, notifications().size());
    }

    @Test
    public void notificationPushWithAClickActionOpensMainActivityAtIt() {
        // Keys prefixed notification. form a notification message. With a click_action, it starts
        // MainActivity straight away and passes the address in the notification extra.
        deliver(push().putExtra("notification.body", "Başvurunuz görüldü")
                .putExtra("notification.click_action", SITE + "/aday/basvurular.php"));

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(SITE + "/aday/basvurular.php", started.getStringExtra("notification"));
    }

    @Test
    public void tokenIsSentAtStartAndTheAnswerSetsTheCookieOnOrOff() {
        MainActivity offline = MainActivityTest.start();
        // With no answer set for the token request, the cookie is firebasetoken=off.
        Site.await(() -> CookieManager.getInstance().getCookie(SITE).contains("firebasetoken=off"));
        assertTrue(CookieManager.getInstance().getCookie(SITE).contains("firebasetoken=off"));

        // Answering ok turns the cookie on. The GET goes to the candidate notification endpoint
        // with uygulama_id=4, device=android and the token, which stays the same across both
        // starts.
        Site.answer("web_bildirimleri.php", "ok");
        MainActivityTest.start();
        Site.await(() -> CookieManager.getInstance().getCookie(SITE).contains("firebasetoken=on"));
        assertTrue(CookieManager.getInstance().getCookie(SITE).contains("firebasetoken=on"));
        assertNotNull(Site.request("GET " + SITE + "/aday/web_bildirimleri.php?uygulama_id=4&device=android&token=" + offline.token));
    }

    @Test
    public void refreshedTokenIsSentToTheSite() {
        // A new-token action sends the refreshed token through the same GET.
        deliver(push().setAction(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "yeni-token-42"));

        assertNotNull(Site.request("GET " + SITE + "/aday/web_bildirimleri.php?uygulama_id=4&device=android&token=yeni-token-42"));
    }
}
