/*
 * Tests MainActivity's location features with Robolectric's shadow location manager: permission
 * requests and their toasts, coordinate cookies, and lookups that send enlem and boylam to
 * arama-complete.php. Site.answer supplies the body of a lookup's response, and its sehir_id and
 * id become the sehir and ilce parameters of the results page that is then loaded. The map dialog
 * is found by its class-name tag, and its map is checked through log lines under the GoogleMap
 * tag.
 */
package com.pridalix.eleman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.CookieManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The user's location, the map search and the nearby search. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    private static final String SITE = MainActivityTest.SITE;
    /**
     * Passed as the permissions argument when a test hands a location permission result to the
     * activity by hand.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @Before
    public void setUp() {
        Site.reset();
    }

    /**
     * Builds a GPS fix stamped with the current time.
     */
    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Starts MainActivity with location permission and the device last seen in Istanbul. */
    private MainActivity startInIstanbul() {
        // Grants both location permissions and sets the last known fix before start, so the
        // activity can read a location at once. The wait ends when activity.latitude is set.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(41.0082, 28.9784));
        MainActivity activity = MainActivityTest.start();
        Site.await(() -> activity.latitude != null);
        return activity;
    }

    private static String cookies() {
        return CookieManager.getInstance().getCookie(SITE);
    }

    @Test
    public void grantedPermissionGivesLocationCookiesAndLocationChangesAreLookedUp() {
        MainActivity activity = MainActivityTest.start();
        // Without a grant, the activity's first request is for fine location. Its request code is
        // reused below to deliver the answer.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(39.9334, 32.8597));
        // The grant is delivered after a last known fix in Ankara is set, and those coordinates
        // then show up as cookies.
        activity.onRequestPermissionsResult(asked.requestCode, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED});
        Site.await(() -> cookies().contains("latitude=39.9334"));
        assertTrue(cookies(), cookies().contains("latitude=39.9334") && cookies().contains("longitude=32.8597"));
        // Once the location question is answered, the next request is for notifications.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // An empty JSON answer still lets a location change trigger a lookup with the new
        // coordinates, followed by the locationPermission cookie.
        Site.answer("arama-complete.php", "{}");
        shadowOf(locationManager).simulateLocation(at(38.4237, 27.1428));
        assertNotNull(Site.request("arama-complete.php?enlem=38.4237&boylam=27.1428"));
        Site.await(() -> cookies().contains("locationPermission=elemannet"));
        assertTrue(cookies().contains("locationPermission=elemannet"));
    }

    @Test
    public void permissionResultsShowTheirToastsAndDeniedLocationStillAsksForNotifications() {
        MainActivity activity = MainActivityTest.start();
        int locationCode = shadowOf(activity).getLastRequestedPermission().requestCode;

        // A denial shows its toast and still moves on to the notification request.
        activity.onRequestPermissionsResult(locationCode, LOCATION, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Location İzni Reddedildi", ShadowToast.getTextOfLatestToast());
        ShadowActivity.PermissionsRequest push = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, push.requestedPermissions[0]);

        activity.onRequestPermissionsResult(push.requestCode, push.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Bildirim İzni Verildi", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(push.requestCode, push.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Bildirim İzni Reddedildi", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Idles the main looper so a pending fragment transaction is applied. Null means no map dialog
     * is showing.
     */
    private static MapDialogFragment mapDialog(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (MapDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(MapDialogFragment.class.getName());
    }

    @Test
    public void mapSearchShowsTheUserOnTheMapAndSearchesAroundTheMapCentre() {
        MainActivity activity = startInIstanbul();
        // Calling the client with the mapsearch path acts as the page navigating there.
        MainActivityTest.client(activity).shouldOverrideUrlLoading(MainActivityTest.webView(activity), SITE + "/mapsearch");

        MapDialogFragment dialog = mapDialog(activity);
        List<String> map = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleMap")) {
            map.add(item.msg);
        }
        // The marker and the camera both sit on the Istanbul fix, with the camera at zoom 15.
        assertEquals(List.of("marker \"Tam Buradasınız\" at lat/lng: (41.0082,28.9784)",
                "camera at lat/lng: (41.0082,28.9784) zoom 15.0"), map);

        // The map centre equals the user's fix, so the lookup carries 41.0082 and 28.9784. Ids 34
        // and 452 give sehir=34&ilce=452 with an empty aranan, and the dialog is then gone.
        Site.answer("arama-complete.php", "{\"sehir_id\":\"34\",\"id\":\"452\"}");
        dialog.getDialog().findViewById(R.id.nearbysearch).performClick();
        assertNotNull(Site.request("arama-complete.php?enlem=41.0082&boylam=28.9784"));
        Site.await(() -> MainActivityTest.loaded(activity).contains("sehir="));
        assertEquals(SITE + "/is-ilanlari/?aranan=&sehir=34&ilce=452", MainActivityTest.loaded(activity));
        assertNull(mapDialog(activity));
    }

    @Test
    public void mapDialogClosesWithItsButtonAndNeedsAKnownLocation() {
        // Started without a grant or a fix, the activity has no location, so mapsearch opens no
        // dialog.
        MainActivity unlocated = MainActivityTest.start();
        MainActivityTest.client(unlocated).shouldOverrideUrlLoading(MainActivityTest.webView(unlocated), SITE + "/mapsearch");
        assertNull(mapDialog(unlocated));

        MainActivity activity = startInIstanbul();
        MainActivityTest.client(activity).shouldOverrideUrlLoading(MainActivityTest.webView(activity), SITE + "/mapsearch");
        // The close button dismisses the dialog without sending any lookup request.
        mapDialog(activity).getDialog().findViewById(R.id.closeBtn).performClick();
        assertNull(mapDialog(activity));
        assertFalse(Site.requests.toString().contains("arama-complete.php"));
    }

    @Test
    public void nearbySearchLooksUpTheCurrentLocationAndLoadsItsResults() {
        MainActivity activity = startInIstanbul();
        Site.answer("arama-complete.php", "{\"sehir_id\":\"34\",\"id\":\"451\"}");

        // Nearby search skips the map and looks up the current fix directly.
        MainActivityTest.client(activity).shouldOverrideUrlLoading(MainActivityTest.webView(activity), SITE + "/nearbysearch");

        assertNotNull(Site.request("arama-complete.php?enlem=41.0082&boylam=28.9784"));
        Site.await(() -> MainActivityTest.loaded(activity).contains("sehir="));
        assertEquals(SITE + "/is-ilanlari/?aranan=&sehir=34&ilce=451", MainActivityTest.loaded(activity));
    }
}
