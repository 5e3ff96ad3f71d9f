/*
 * Base for background services that each handle one Intent at a time. onHandleIntent resets the
 * result state, runs the subclass's processIntent, then sends a local broadcast carrying the
 * success flag, task type, service name, receiver and error message. The static starters put the
 * receiver name in the Intent and, from Android O on, start the service in the foreground;
 * onCreate therefore posts a foreground notification right away. A subclass reports failure by
 * throwing, or by setting success and error itself.
 */
package com.lorvebex.android.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import notification.NotificationBuilders;

import com.lorvebex.android.FDApplication;
import com.lorvebex.android.R;
import com.lorvebex.android.activity.StartActivity;
import com.lorvebex.android.utils.Logs;
import com.lorvebex.android.utils.NotificationChannels;

import api.client.RequestResult;

import app.tasks.TaskType;

public abstract class BaseFDIntentService extends IntentService {

    protected static final String logTag = Logs.tagFor(BaseFDIntentService.class);

    /**
     * Set from getApplicationContext at the start of each onHandleIntent.
     */
    protected Context appContext;

    /**
     * success and error are written by processIntent and read by createBroadcastIntent. They are
     * reset before each intent because one instance can handle several intents in turn.
     */
    protected boolean success = true;
    protected RequestResult error;

    /**
     * Echoed in every broadcast so listeners can tell which caller started the work.
     */
    protected String receiver;

    public BaseFDIntentService(String name) {
        super(name);
    }


    public static void startService(Context context, String receiver, Class serviceClass) {
        Logs.warning(logTag, "Starting " + serviceClass.getName());
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra("receiver", receiver);
        // From O on, a service started this way must call startForeground soon after. Subclasses
        // get this from onCreate through showForegroundNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void startServiceWithExtras(Context context, String receiver, Class serviceClass, Bundle extras) {
        Logs.warning(logTag, "Starting " + serviceClass.getName());
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra("receiver", receiver);
        // The extras are added after receiver, so an entry named receiver in extras replaces the
        // value passed as the argument.
        intent.putExtras(extras);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public Intent createBroadcastIntent() {
        Intent intent = new Intent();
        intent.setAction("my_broadcast_action");

        intent.putExtra("is_success", success);
        intent.putExtra("task_type", getTaskType());
        intent.putExtra("service_name", getServiceName());
        intent.putExtra("receiver", receiver);
        // Carries the message of the stored RequestResult, or null when no error was recorded.
        intent.putExtra("error_msg", error != null ? error.message : null);

        return intent;
    }

    protected String getServiceName() {
        return getClass().getName();
    }

    protected abstract void processIntent(Intent intent);
    protected abstract TaskType getTaskType();

    public void showForegroundNotification() {
        // Below O no notification is posted, matching the plain startService used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent notificationIntent = new Intent(this, StartActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            // Every subclass shares one fixed notification id. setProgress with indeterminate true
            // shows a running bar instead of a percentage.
            startForeground(101, NotificationBuilders.create(this, NotificationChannels.getChannelId())
                    .setContentTitle(FDApplication.getInstance().getAppName() + " Sync")
                    .setContentText(null)
                    .setSmallIcon(R.drawable.fish_notification)
                    .setContentIntent(pendingIntent)
                    .setProgress(100, 100, true)
                    .setTicker(FDApplication.getInstance().getAppName() + " Sync")
                    .build());
        }
    }

    protected void broadcastError(Exception e) {
        success = false;

        Intent intent = createBroadcastIntent();
        // Replaces any error_msg taken from error with the exception's own message.
        intent.putExtra("error_msg", e.getMessage());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    protected void broadcastResult() {
        Intent intent = createBroadcastIntent();
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        showForegroundNotification();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The receiver and the result state are refreshed per intent so values from a previous run
        // do not leak into this broadcast.
        appContext = getApplicationContext();

        receiver = intent.getStringExtra("receiver");
        success = true;
        error = null;

        try {
            processIntent(intent);
            broadcastResult();
        } catch (Exception e) {
            // broadcastResult is inside the try too, so an exception while sending the success
            // broadcast is reported as an error broadcast.
            broadcastError(e);
        }
    }
}
