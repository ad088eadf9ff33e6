/*
 * Tests DispatcherActivity and MainActivity under Robolectric and holds helpers that the other
 * test classes share. The tests drive the page by calling the WebViewClient and WebChromeClient
 * callbacks directly. They then read back the shadow WebView's last loaded URL and evaluated
 * JavaScript, the cookie store and the activity's preferences. Site.reset runs before each test,
 * and start waits for the push token because several expected URLs and requests contain it.
 */
package com.pridalix.eleman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The base address under which the cookie store is queried, and the prefix of every expected
     * URL here and in the other test classes.
     */
    static final String SITE = "https://www.jobboard.example";

    @Before
    public void setUp() {
        Site.reset();
    }

    static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webview);
    }

    /**
     * Gives only the URL of the last loadUrl call, as the shadow WebView records it.
     */
    static String loaded(Activity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    static WebViewClient client(Activity activity) {
        return shadowOf(webView(activity)).getWebViewClient();
    }

    /** Starts MainActivity and waits until the token from FirebaseMessaging has arrived. */
    static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Tests that build expected URLs from activity.token depend on this wait.
        Site.await(() -> activity.token != null);
        return activity;
    }

    static MainActivity start() {
        // With a null intent, Robolectric builds the activity with its default intent.
        return start(null);
    }

    @Test
    public void launcherShowsItsLayoutStartsMainActivityAndFinishes() {
        DispatcherActivity activity = Robolectric.buildActivity(DispatcherActivity.class).setup().get();

        // The launcher inflates exactly one content view, starts MainActivity and finishes itself.
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homePageLoadsWithActionBarHiddenAndFirstLaunchCookiesSetOnce() {
        MainActivity activity = start();

        // The first page is the job listing with isNativeApp=4, and the platform and uid cookies
        // are written on the first start.
        assertEquals(SITE + "/is-ilanlari/?isNativeApp=4", loaded(activity));
        assertFalse(activity.getSupportActionBar().isShowing());
        String cookies = CookieManager.getInstance().getCookie(SITE);
        assertTrue(cookies, cookies.contains("uyib_platform=android") && cookies.contains("isNativeApp=4"));
        String uid = activity.getCookie("uyib_uid");
        assertNotNull(uid);

        // A second start leaves the same uid in place.
        start();
        assertEquals(uid, activity.getCookie("uyib_uid"));
    }

    @Test
    public void offlineShowsTheDialogAndTheShippedOfflinePage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network counts as offline. The bundled index.html asset loads instead of
        // the site, and the dialog's positive button finishes the activity.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("file:///android_asset/index.html", loaded(activity));
        // Opening the asset throws if the file is missing from the assets, so this checks that it
        // ships.
        activity.getAssets().open("index.html").close();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("İnternet Bağlantınız Yok", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Site.await(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pullToRefreshReloadsTheCurrentPageAndPageFinishStopsTheSpinner() throws Exception {
        MainActivity activity = start();
        WebView webView = webView(activity);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe);
        client(activity).shouldOverrideUrlLoading(webView, SITE + "/is-ilanlari/ankara");

        // The refresh listener sits in SwipeRefreshLayout's private mListener field, so reflection
        // calls it without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Refresh reloads the page last followed, not the home page, and turns the spinner on.
        assertEquals(SITE + "/is-ilanlari/ankara", loaded(activity));
        assertTrue(swipe.isRefreshing());

        client(activity).onPageFinished(webView, SITE + "/is-ilanlari/ankara");
        assertFalse(swipe.isRefreshing());
        assertTrue(swipe.isEnabled());
        // A URL carrying scrollDisableEo=1 turns pull-to-refresh off.
        client(activity).onPageFinished(webView, SITE + "/ilan.php?scrollDisableEo=1");
        assertFalse(swipe.isEnabled());
    }

    @Test
    public void employerPageGetsTheTokenAndMovesTheLoginCookieIntoPreferences() {
        MainActivity activity = start();
        // The eleman cookie holds a user name and a password joined by ---.
        CookieManager.getInstance().setCookie(SITE, "eleman=ali@firma.com---gizli");

        client(activity).shouldOverrideUrlLoading(webView(activity), SITE + "/firma/giris.php");

        // On the employer login page, the token is appended and the employer form's field names
        // and post path are saved. The cookie's two halves become username and password, and the
        // cookie is removed.
        assertEquals(SITE + "/firma/giris.php?token=" + activity.token, loaded(activity));
        SharedPreferences preferences = activity.preferences;
        assertEquals("T_eposta", preferences.getString("user_name_field", null));
        assertEquals("T_sifre", preferences.getString("user_password_field", null));
        assertEquals("giris.php", preferences.getString("postURL", null));
        assertEquals("ali@firma.com", preferences.getString("username", null));
        assertEquals("gizli", preferences.getString("password", null));
        assertNull(activity.getCookie("eleman"));
    }

    @Test
    public void candidatePageSavesItsFieldsLogoutClearsThemAndOtherLinksLoad() {
        MainActivity activity = start();
        WebView webView = webView(activity);
        WebViewClient client = client(activity);
        CookieManager.getInstance().setCookie(SITE, "eleman=ayse---parola");

        // Candidate pages get the same handling, with the candidate field names and login path.
        client.shouldOverrideUrlLoading(webView, SITE + "/aday/ozgecmis.php?id=3");
        assertEquals(SITE + "/aday/ozgecmis.php?id=3&token=" + activity.token, loaded(activity));
        assertEquals("kullanici_adi", activity.preferences.getString("user_name_field", null));
        assertEquals("aday/giris.php?hedef=index", activity.preferences.getString("postURL", null));
        assertEquals("ayse", activity.preferences.getString("username", null));

        // Following cikis.php clears the saved login data and still loads the page.
        client.shouldOverrideUrlLoading(webView, SITE + "/cikis.php");
        assertEquals(SITE + "/cikis.php", loaded(activity));
        assertFalse(activity.preferences.contains("user_name_field"));
        assertFalse(activity.preferences.contains("username"));

        // Links outside these paths load as given.
        client.shouldOverrideUrlLoading(webView, SITE + "/is-ilanlari/izmir");
        assertEquals(SITE + "/is-ilanlari/izmir", loaded(activity));
    }

    @Test
    public void startLogsInWithTheSavedFieldsWhenTheSiteLeftALoginCookie() {
        CookieManager cookies = CookieManager.getInstance();
        MainActivity first = start();
        cookies.setCookie(SITE, "eleman=ayse---parola");
        // Following a candidate page saves the fields, and the next start then sends no login
        // POST.
        client(first).shouldOverrideUrlLoading(webView(first), SITE + "/aday/ilanlar.php");
        Site.requests.clear();
        start();
        Site.request("web_bildirimleri.php");
        assertFalse(Site.requests.toString().contains("POST"));

        cookies.removeAllCookies(null);
        cookies.setCookie(SITE, "locationPermission=elemannet");
        // With a fresh login cookie beside locationPermission, the start posts the saved fields to
        // the candidate login path, with the cookie's halves as kullanici_adi and sifre.
        cookies.setCookie(SITE, "eleman=ayse---parola");
        start();
        String login = Site.request("POST " + SITE + "/aday/giris.php?hedef=index ");
        assertTrue(login, login.contains("kullanici_adi=ayse") && login.contains("sifre=parola"));
    }

    @Test
    public void followingALinkSendsOneScreenViewOnTheAppTracker() {
        MainActivity activity = start();
        client(activity).shouldOverrideUrlLoading(webView(activity), SITE + "/is-ilanlari/izmir");

        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("Tracker");
        // One link gives exactly one hit, logged under the tracker name from MyApp's enum and the
        // screen name Main Activity.
        assertEquals(1, hits.size());
        assertTrue(hits.get(0).msg, hits.get(0).msg.startsWith("APP_TRACKER ") && hits.get(0).msg.contains("screenName=Main Activity"));
    }

    @Test
    public void backRunsHistoryBackInThePageAndStepsBackThroughVisitedUrls() {
        MainActivity activity = start();
        // The shadow WebView keeps no history by itself, so entries are pushed by hand to make
        // going back possible in the page.
        shadowOf(webView(activity)).pushEntryToHistory(loaded(activity));
        client(activity).shouldOverrideUrlLoading(webView(activity), SITE + "/is-ilanlari/izmir");
        shadowOf(webView(activity)).pushEntryToHistory(loaded(activity));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // While the page has history, the back key hands back navigation to the page's own
        // JavaScript.
        assertEquals("window.history.back();", shadowOf(webView(activity)).getLastEvaluatedJavascript());

        activity.onBackPressed();
        // onBackPressed instead steps through the activity's own URL list, loading the previous
        // entry and leaving one URL.
        assertEquals(SITE + "?isNativeApp=4", loaded(activity));
        assertEquals(1, activity.urls.size());
    }

    @Test
    public void backOnTheFirstPageLeavesTheApp() {
        MainActivity activity = start();
        // With no page history, a full back press (down, then up) finishes the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void urlFromAnIntentLoadsWhenItIsAWebUrl() {
        // url_to_open is read when the activity is created, and the notification extra when a new
        // intent arrives.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("url_to_open", SITE + "/ilan/42");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertEquals(SITE + "/ilan/42", loaded(controller.get()));

        controller.newIntent(new Intent().putExtra("notification", SITE + "/ilan/7"));
        assertEquals(SITE + "/ilan/7", loaded(controller.get()));
        // A javascript: URL in the extra is not loaded, so the previous page stays.
        controller.newIntent(new Intent().putExtra("notification", "javascript:alert(1)"));
        assertEquals(SITE + "/ilan/7", loaded(controller.get()));
    }

    /**
     * Minimal chooser parameters: multiple selection of the one given type, no capture, and null
     * for the rest.
     */
    static WebChromeClient.FileChooserParams accepting(String type) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() {
                return MODE_OPEN_MULTIPLE;
            }

            public String[] getAcceptTypes() {
                return new String[]{type};
            }

            public boolean isCaptureEnabled() {
                return false;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return null;
            }
        };
    }

    @Test
    public void imageUploadOffersTheGalleryAndHandsTheChosenImageOrNullToThePage() {
        MainActivity activity = start();
        List<Uri[]> received = new ArrayList<>();
        ValueCallback<Uri[]> callback = received::add;
        WebChromeClient chrome = shadowOf(webView(activity)).getWebChromeClient();

        // An image type shows a choice dialog, and the handler returns true. Its first item starts
        // a gallery pick whose result reaches the page as a one-element array.
        assertTrue(chrome.onShowFileChooser(webView(activity), callback, accepting("image/*")));
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Lütfen seçin", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri image = Uri.parse("content://media/external/images/media/5");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(1, received.size());
        assertEquals(image, received.get(0)[0]);

        // The second item ends the choice without a file, and the page's callback receives null.
        chrome.onShowFileChooser(webView(activity), callback, accepting("image/*"));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals(2, received.size());
        assertNull(received.get(1));
    }

    @Test
    public void videoUploadOpensTheVideoChooserAndHandsTheChosenVideoToThePage() {
        MainActivity activity = start();
        List<Uri[]> received = new ArrayList<>();
        WebChromeClient chrome = shadowOf(webView(activity)).getWebChromeClient();

        // A video type skips the dialog and starts a chooser titled Video Yükle, with or without
        // the storage read permission.
        assertTrue(chrome.onShowFileChooser(webView(activity), received::add, accepting("video/*")));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("Video Yükle", chooser.intent.getStringExtra(Intent.EXTRA_TITLE));
        Uri video = Uri.parse("content://media/external/video/media/9");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(video));
        assertEquals(video, received.get(0)[0]);

        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        assertTrue(chrome.onShowFileChooser(webView(activity), received::add, accepting("video/*")));
        assertEquals("Video Yükle", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void pageHearsWhenTheAppLeavesAndReturnsToTheForeground() {
        // Built without the start helper, so the test does not wait for the token.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        WebView webView = webView(controller.get());

        // Stopping MainActivity reaches MyApp's lifecycle callback, and
        // window.userAppInBackground() ends up evaluated. Starting again leads to
        // window.userAppInForeground().
        controller.pause().stop();
        assertEquals("window.userAppInBackground();", shadowOf(webView).getLastEvaluatedJavascript());
        controller.restart().start().resume();
        assertEquals("window.userAppInForeground();", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void sentFriendRequestIsLoggedAsAnAppEvent() {
        start().logSentFriendRequestEvent();

        // The event is checked through its log line under the AppEventsLogger tag, which ends with
        // the event name.
        assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg.endsWith("sentFriendRequest"));
    }
}
