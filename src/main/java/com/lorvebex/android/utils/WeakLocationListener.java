/*
 * Forwards location updates to a listener that is held only through a weak reference, so the
 * wrapper does not keep that listener reachable. After the listener is collected, updates are
 * dropped.
 */
package com.lorvebex.android.utils;

import android.location.Location;

import com.google.android.gms.location.LocationListener;

import java.lang.ref.WeakReference;

public class WeakLocationListener implements LocationListener {
    private final WeakReference listenerRef;

    public WeakLocationListener(LocationListener listener) {
        listenerRef = new WeakReference(listener);
    }

    @Override
    public void onLocationChanged(Location location) {
        LocationListener listener = (LocationListener)listenerRef.get();
        // A collected listener means the update is silently discarded.
        if(listener == null)
            return;

        listener.onLocationChanged(location);
    }
}
