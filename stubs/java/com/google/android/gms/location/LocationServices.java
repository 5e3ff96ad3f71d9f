// Stand-in for Google Play services' fused location API, which can't run here (it needs the Play
// services app of a device). Only the members the app calls, built on Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
