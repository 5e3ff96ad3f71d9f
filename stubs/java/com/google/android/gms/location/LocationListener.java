// Stand-in for Google Play services' fused location API, which can't run here (it needs the Play
// services app of a device). Only the members the app calls, built on Android's LocationManager.
package com.google.android.gms.location;

import android.location.Location;

/** Receives location fixes. */
public interface LocationListener {
    void onLocationChanged(Location location);
}
