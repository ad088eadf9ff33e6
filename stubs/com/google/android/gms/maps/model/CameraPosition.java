// Stand-in for Google Maps' camera position (Maps is a renderer that needs Google Play services).
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;

    public CameraPosition(LatLng target) {
        this.target = target;
    }
}
