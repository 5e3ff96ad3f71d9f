/*
 * Passes the extras of each received broadcast straight to a listener, and does nothing when no
 * listener was given.
 */
package com.lorvebex.android.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorvebex.android.utils.Logs;

public class ServiceResultBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = Logs.tagFor(ServiceResultBroadcastReceiver.class);

    public interface ServiceResultListener {
        void onServiceResult(Bundle extras);
    }

    private ServiceResultListener listener;

    public ServiceResultBroadcastReceiver(ServiceResultListener aListener) {
        listener = aListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intent.getExtras returns null when the intent carries no extras, so the listener must
        // accept a null bundle.
        if (listener != null) listener.onServiceResult(intent.getExtras());
    }
}
