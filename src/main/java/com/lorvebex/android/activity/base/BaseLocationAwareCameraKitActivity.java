/*
 * Base activity that keeps a location reading current through a GoogleApiClient and requires GPS
 * to stay on. onCreate builds the client and runs a location settings check when fine location is
 * granted; onStart checks GPS, connects the client and listens for provider changes; onConnected
 * reads the last location and starts updates; onPause removes updates and onStop disconnects.
 * Whenever GPS is found off, a non-cancelable dialog offers the settings screen or leaving, and
 * its answer returns through handleFlag. A boolean extra on the activity's own intent keeps more
 * than one such dialog from being shown at once.
 */
package com.lorvebex.android.activity.base;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.lorvebex.android.R;
import com.lorvebex.android.utils.WeakLocationListener;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.lang.ref.WeakReference;

import td.m_2;

import app.dialog.MessageDialogFragment;

import app.fragments.FragmentActionHandler;

public abstract class BaseLocationAwareCameraKitActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        LocationListener, FragmentActionHandler {

    private final int requestCode = 111;
    private final String providersChangedAction = "android.location.PROVIDERS_CHANGED";
    protected LocationRequest locationRequest;
    protected Location location;
    protected boolean locationUpdatesActive = false;
    private GoogleApiClient apiClient;
    private WeakReference listenerRef;
    /**
     * Registered between onStart and onStop; it reacts only when a provider-change broadcast
     * leaves GPS disabled, and turning GPS on does nothing here.
     */
    private BroadcastReceiver providerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent.getAction().matches(providersChangedAction)) {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (!isGPSEnabled) {
                    handleProvidersChanged(BaseLocationAwareCameraKitActivity.this);
                }
            }
        }

    };

    static void handleProvidersChanged(BaseLocationAwareCameraKitActivity activity) {
        activity.showLocationDialog();
    }

    private void showLocationDialog() {
        Intent intent = getIntent();
        // The "showing_location_dialog" extra lives on this activity's intent and is cleared in
        // handleFlag; for example, two provider broadcasts in a row show one dialog, because the
        // second finds the extra already true.
        boolean isShowingDialog = intent.getBooleanExtra("showing_location_dialog", false);
        boolean showDialog = !isShowingDialog;
        if (showDialog) {
            DialogFragment messageDialog = MessageDialogFragment.newInstanceWithButtons(getString(R.string.turn_on_location_services_title), getString(R.string.turn_on_location_services), getString(R.string.location_settings), getString(R.string.back));
            showInfoDialog(messageDialog);
            intent.putExtra("showing_location_dialog", true);
        }
    }

    /**
     * Needs a connected apiClient; it is reached from onConnected and from resumeLocationUpdates,
     * which checks the connection first.
     */
    protected void startLocationUpdates() {
        try {
            Object listener = listenerRef == null ? null : listenerRef.get();
            // If the weakly held listener was collected, a new one is built and held here until
            // it is registered.
            if (listener == null) {
                listener = new WeakLocationListener(this);
                listenerRef = new WeakReference(listener);
            }
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, (LocationListener) listener);
            locationUpdatesActive = true;

        } catch (SecurityException e) { }
    }

    /**
     * Updates are removed only while the client is connected; because onPause runs before onStop
     * disconnects, the normal removal happens in onPause, and the later call from onDestroy finds
     * the flag already false.
     */
    protected void stopLocationUpdates() {
        if (listenerRef == null) {
            return;
        }
        WeakLocationListener listener = (WeakLocationListener) listenerRef.get();
        if (listener == null) {
            return;
        }
        if (listener != null && locationUpdatesActive && apiClient != null && apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, listener);
        }
        locationUpdatesActive = false;
    }

    public void showInfoDialog(final DialogFragment dialog){
        // Non-cancelable, so back presses and outside taps do not close the dialog; it is added
        // under the tag "infoDialog".
        dialog.setCancelable(false);
        FragmentTransaction transaction = getSupportFragmentManager().p();
        transaction.add(dialog,"infoDialog");
        transaction.j();
    }

    @Override
    public boolean handleValue(DialogFragment sender, Object value) {
        return false;
    }

    @Override
    public boolean handleIndex(DialogFragment sender, int value) {
        return false;
    }

    @Override
    public boolean handleFlag(DialogFragment fragment, boolean yes) {
        // Yes opens the system location source settings and keeps this activity, while no finishes
        // it. Both dismiss the dialog and clear the extra so a later GPS check can show it again,
        // and the return value is false either way.
        if (yes) {
            //go to location settings
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
            fragment.dismiss();
            getIntent().putExtra("showing_location_dialog", false);
        } else {
            fragment.dismiss();
            getIntent().putExtra("showing_location_dialog", false);
            finish();
        }
        return false;
    }

    @Override
    public boolean handleText(DialogFragment fragment, String text) {
        return false;
    }

    @Override
    public void onConnected(Bundle bundle) {
        try {
            // getLastLocation can give null when no location is cached, so location may stay null
            // until the first update arrives.
            location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            startLocationUpdates();
        } catch (SecurityException permission) {
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        td.c_2.d().p(this);

        // Without fine location permission no client is built, so connect, onConnected and updates
        // never happen for this instance.
        if (hasLocationPermission()) {
            if (apiClient == null) {
                apiClient = new GoogleApiClient.Builder(this)
                        .addConnectionCallbacks(this)
                        .addApi(LocationServices.API)
                        .build();
                createLocationRequest();
                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.
                        Builder().addLocationRequest(locationRequest);

                PendingResult result =
                        LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());

                ((PendingResult) result).setResultCallback(new ResultCallback() {
                    @Override
                    public void onResult(Result result) {
                        final Status status = ((LocationSettingsResult) result).getStatus();
                        LocationSettingsStates LS_state =
                                ((LocationSettingsResult) result).getLocationSettingsStates();
                        // Only RESOLUTION_REQUIRED is acted on, by starting the system resolution
                        // dialog with request code 111; other status codes and a failed send are
                        // ignored.
                        if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                            try {
                                status.startResolutionForResult(
                                        BaseLocationAwareCameraKitActivity.this,
                                        requestCode);
                            } catch (IntentSender.SendIntentException e) {
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        stopLocationUpdates();
        // Disconnecting and then nulling apiClient makes later stop, connect and resume calls skip
        // the client.
        if (apiClient != null) {
            apiClient.disconnect();
            apiClient.unregisterConnectionCallbacks(this);
        }
        apiClient = null;
        td.c_2.d().r(this);
        super.onDestroy();
    }

    @m_2
    public void onMessageEvent(BaseStateSavingActivity.MessageEvent event) {
        // When a MessageEvent is delivered, closes this activity together with the activities
        // below it in the task that share its affinity.
        finishAffinity();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopLocationUpdates();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkLocationOnResume();
    }

    @Override
    public void onStart() {
        checkLocationOnStart();
        registerReceiver(providerReceiver, new IntentFilter(providersChangedAction));
        super.onStart();
    }

    @Override
    public void onStop() {
        if (apiClient != null) {
            apiClient.disconnect();
        }
        // Paired with registerReceiver in onStart; unregistering without that registration would
        // throw IllegalArgumentException.
        unregisterReceiver(providerReceiver);
        super.onStop();
    }

    @Override
    public boolean canHandle(DialogFragment fragment) {
        return false;
    }

    @Override
    public void onHandled(DialogFragment fragment) {

    }

    public boolean hasLocationPermission() {
        boolean result = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        return result;
    }

    protected void createLocationRequest() {
        // Asks for high-accuracy locations every 5000 ms, accepting them as often as every 3000
        // ms.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(3000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    protected boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts, so a device with only network location enabled is treated
        // as off and gets the dialog.
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return isGPSEnabled;
    }

    public void resumeLocationUpdates() {
        // Restarts updates after a pause: for example, resume after onPause finds the client
        // connected and the flag false, and starts again; on a first start the client is usually
        // still connecting, so onConnected starts them instead.
        if (apiClient != null && apiClient.isConnected() && !locationUpdatesActive) {
            startLocationUpdates();
        }
    }

    public void checkLocationOnResume() {
        boolean canToggle = isGpsEnabled();
        if (!canToggle) {
            showLocationDialog();
        } else {
            resumeLocationUpdates();
        }
    }

    public void connectApiClient() {
        if (apiClient != null) {
            apiClient.connect();
        }
    }

    public void checkLocationOnStart() {
        // Same check as on resume, but an enabled GPS leads to connect; after onStop disconnected,
        // this reconnect lets onConnected restart updates.
        boolean canToggle = isGpsEnabled();
        if (!canToggle) {
            showLocationDialog();

        } else {
            connectApiClient();
        }
    }
}
