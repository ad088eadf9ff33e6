// Stand-in for Google Maps' map (Maps is a renderer that needs Google Play services): draws
// nothing, logs the markers and camera moves it is given, and keeps where the camera is.
package com.google.android.gms.maps;

import android.util.Log;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    private static final String TAG = "GoogleMap";

    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0));

    GoogleMap() {
    }

    public void addMarker(MarkerOptions options) {
        Log.i(TAG, "marker \"" + options.title + "\" at " + options.position);
    }

    public void moveCamera(CameraUpdate update) {
        Log.i(TAG, "camera at " + update.target + " zoom " + update.zoom);
        cameraPosition = new CameraPosition(update.target);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
