/*
 * Receives Firebase Cloud Messaging callbacks for the app: each incoming message and each
 * refreshed registration token is logged at debug level, handed to the base service, and then
 * forwarded to PushHandler for the app's own handling.
 */
package com.lorvebex.android.service.push;

import android.util.Log;

import com.lorvebex.android.utils.Logs;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import push.PushHandler;

public class FDGCMService extends FirebaseMessagingService {

    private static final String TAG = Logs.tagFor(FirebaseMessagingService.class);

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "Message GCM received: " + remoteMessage);
        super.onMessageReceived(remoteMessage);
        PushHandler.handleMessage(remoteMessage);
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed GCM token: " + token);
        super.onNewToken(token);
        PushHandler.handleNewToken(token);
    }
}
