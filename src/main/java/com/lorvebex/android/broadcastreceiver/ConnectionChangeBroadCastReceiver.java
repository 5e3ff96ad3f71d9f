/*
 * Tracks network availability and tells a listener only when it flips. The receiver samples
 * AppUtils.isNetworkAvailable once when built and again on every broadcast, comparing with the
 * last value it saw, so repeated broadcasts with an unchanged state produce no callback.
 */
package com.lorvebex.android.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvebex.android.utils.AppUtils;

public class ConnectionChangeBroadCastReceiver extends BroadcastReceiver {

    private boolean connected;
    private ConnectionStateListener listener;

    public ConnectionChangeBroadCastReceiver(ConnectionStateListener aListener) {
        connected = AppUtils.isNetworkAvailable();
        listener = aListener;
    }

    public interface ConnectionStateListener {
        void onConnectionStateChanged(boolean aConnected);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnected = AppUtils.isNetworkAvailable();
        if (isConnected != connected) {
            connected = isConnected;
            if (listener != null) listener.onConnectionStateChanged(connected);
        }
    }
}
