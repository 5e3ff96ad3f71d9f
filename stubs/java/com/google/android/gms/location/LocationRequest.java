// Stand-in for Google Play services' fused location API, which can't run here (it needs the Play
// services app of a device). Only the members the app calls, built on Android's LocationManager.
package com.google.android.gms.location;

/** How often, and how accurately, fixes are wanted. */
public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    final int priority;
    final long intervalMillis;
    long minUpdateIntervalMillis;

    private LocationRequest(int priority, long intervalMillis) {
        this.priority = priority;
        this.intervalMillis = intervalMillis;
        this.minUpdateIntervalMillis = intervalMillis;
    }

    public static final class Builder {
        private final LocationRequest request;

        public Builder(int priority, long intervalMillis) {
            request = new LocationRequest(priority, intervalMillis);
        }

        /** Fixes are taken as they come; there is nothing to wait for. */
        public Builder setWaitForAccurateLocation(boolean wait) {
            return this;
        }

        public Builder setMinUpdateIntervalMillis(long millis) {
            request.minUpdateIntervalMillis = millis;
            return this;
        }

        /** Fixes are delivered at once, never batched. */
        public Builder setMaxUpdateDelayMillis(long millis) {
            return this;
        }

        public LocationRequest build() {
            return request;
        }
    }
}
