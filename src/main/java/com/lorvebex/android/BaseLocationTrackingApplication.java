/*
 * Multidex Application that keeps one Location in a protected field, null until setLocation first
 * stores one.
 */
package com.lorvebex.android;

import android.location.Location;

import androidx.multidex.MultiDexApplication;

public class BaseLocationTrackingApplication extends MultiDexApplication {

    protected Location location;

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
