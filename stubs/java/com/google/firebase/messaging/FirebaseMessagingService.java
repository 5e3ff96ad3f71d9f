/*
 * Stand-in for Firebase Cloud Messaging (firebase-messaging), whose token needs Google Play
 * services and the FCM servers, which are not here. Only the members the app calls.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The app's receiver of messages and new tokens; nothing calls it but the app's own code. */
public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
