// Stand-in for Google Maps' callback (Maps is a renderer that needs Google Play services).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
