// Stand-in for Google Play services' location API, which needs Google Play services on the
// device: hands out a FusedLocationProviderClient that asks Android's LocationManager.
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
