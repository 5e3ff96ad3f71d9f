/*
 * Content activity that keeps fused location updates running while it is in the foreground and
 * adds toolbar shortcuts to submissions and settings screens. onCreate builds the location client
 * and request only if fine location is granted; onResume starts updates through a weakly held
 * WeakLocationListener, onPause and onDestroy remove them, and locationUpdatesActive guards
 * against starting twice. Each new location is stored here and pushed to the FDApplication
 * instance. Toolbar presses are offered to the current ActionTaker first.
 */
package com.lorvebex.android.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;

import com.lorvebex.android.FDApplication;
import com.lorvebex.android.R;
import com.lorvebex.android.utils.WeakLocationListener;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.lang.ref.WeakReference;

import actions.ActionTaker;
import app.screens.ScreenType;

public class HelperFIATContentActivity extends HelperContentActivity implements LocationListener {

    private final int requestCode = 111;
    protected LocationRequest locationRequest;
    protected Location location;
    /**
     * Set only after a successful request and cleared on stop; onResume starts updates only while
     * it is false.
     */
    protected boolean locationUpdatesActive = false;
    private FusedLocationProviderClient locationClient;
    /**
     * Holds the listener only weakly. Once it is collected, start creates a new one and stop
     * does nothing with it.
     */
    private WeakReference locationListenerRef;

    protected void startLocationUpdates() {
        try {
            WeakLocationListener locationListener = locationListenerRef == null ? null : (WeakLocationListener) locationListenerRef.get();
            if (locationListener == null) {
                // Reused while it lives, so stop removes the same instance that start
                // registered.
                locationListener = new WeakLocationListener(this);
                locationListenerRef = new WeakReference(locationListener);
            }
            if (locationListener != null) {
                // If the request throws SecurityException it is swallowed below and
                // locationUpdatesActive stays false.
                locationClient.requestLocationUpdates(locationRequest, locationListener, Looper.getMainLooper());
                locationUpdatesActive = true;
            }

        } catch (SecurityException e) {
        }
    }

    protected void stopLocationUpdates() {
        if (locationListenerRef == null) {
            return;
        }
        // Removal also needs a client and an active flag; the flag is reset only when the listener
        // is still reachable.
        WeakLocationListener listener = (WeakLocationListener) locationListenerRef.get();
        if (listener != null) {
            if (locationClient != null && locationUpdatesActive) {
                locationClient.removeLocationUpdates(listener);
            }
            locationUpdatesActive = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without permission at creation, locationClient stays null and onResume never starts
        // updates for this instance, even if permission is granted later.
        if (hasLocationPermission()) {
            if (locationClient == null) {
                locationClient = LocationServices.getFusedLocationProviderClient(this);
                createLocationRequest();
            }
        }
    }

    @Override
    protected void onDestroy() {
        stopLocationUpdates();
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        FDApplication app = FDApplication.getInstance();
        // Also stored on the FDApplication instance, where code outside this activity can read it.
        app.setLocation(this.location);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home, my-submissions and settings each first ask the action taker a different question
        // (isOptionEnabled, isBackEnabled, isRetained); a true answer consumes the press.
        if (id == android.R.id.home) {
            if (!isActive()) return false;
            ActionTaker actionTaker = this.actionTaker;
            if (actionTaker != null) {
                if (actionTaker.isOptionEnabled()) return true;
            }
            // After showHome(true), control falls through to the parent handler, whose return
            // value is used.
            showHome(true);

        } else if (id == R.id.action_my_submissions) {
            if (!isActive()) return false;
            ActionTaker actionTaker = this.actionTaker;
            if (actionTaker != null){
                if (actionTaker.isBackEnabled()) return true;
            }
            openMySubmissions();
            return true;
        } else if (id == R.id.action_settings) {
            if (!isActive()) return false;
            ActionTaker actionTaker = this.actionTaker;
            if (actionTaker != null){
                if (actionTaker.isRetained()) return true;
            }
            openSettings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing updates on every pause keeps them limited to the foreground; onResume restarts
        // them.
        stopLocationUpdates();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (locationClient != null && !locationUpdatesActive) {
            startLocationUpdates();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public boolean hasLocationPermission() {
        boolean result = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        return result;
    }

    protected void createLocationRequest() {
        // Targets a location every 5000 ms at high accuracy, never more often than every 3000 ms,
        // with delivery delayed at most 1000 ms and no wait for an accurate first reading.
        locationRequest = new LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY, 5000)
                .setWaitForAccurateLocation(false)
                .setMinUpdateIntervalMillis(3000)
                .setMaxUpdateDelayMillis(1000)
                .build();
    }

    public void openMySubmissions() {
        launchMySubmissions();
    }

    public void openSettings() {
        launchSettings();
    }

    protected void launchMySubmissions() {
        // Opens a new HelperContentActivity showing the screen named by fragment_type, with
        // ScreenType passed as a Serializable enum extra; launchSettings below follows the same
        // pattern with SettingsHost.
        Intent intent = new Intent(getApplicationContext(), HelperContentActivity.class);
        intent.putExtra("fragment_type", ScreenType.MySubmissions);
        intent.putExtra("use_own_backstack_only", false);
        startActivity(intent);
    }

    protected void launchSettings() {
        Intent intent = new Intent(getApplicationContext(), HelperContentActivity.class);
        intent.putExtra("fragment_type", ScreenType.SettingsHost);
        intent.putExtra("use_own_backstack_only", false);
        startActivity(intent);
    }

}
