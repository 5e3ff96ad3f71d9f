/*
 * Provides notification channel ids and, from Android O onward, registers the matching channels
 * with the system before returning them. Both public getters may be called repeatedly, since each
 * call re-registers the same channel id. Before O, channels do not exist, and only the id string
 * is returned.
 */
package com.lorvebex.android.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.lorvebex.android.FDApplication;

public abstract class NotificationChannels {
    private static final String TAG = Logs.tagFor(NotificationChannels.class);

    /**
     * From Android O onward, every call re-registers the background channel through createChannel.
     */
    public static final String getChannelId() {
        String channelId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createChannel();
        } else {
            // Notification channels only exist from Android O on
            channelId = "background service";
        }

        return channelId;
    }

    /**
     * The channel of the notifications that push messages bring. Unlike the background service
     * channel, these alert the user.
     */
    public static String getMessagesChannelId() {
        // The id is derived from the package name, so it stays stable across calls. Re-registering
        // an existing id is allowed.
        String channelId = FDApplication.getInstance().getPackageName() + "_messages";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) FDApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    "messages", NotificationManager.IMPORTANCE_DEFAULT));
        }
        return channelId;
    }

    /**
     * Only valid from Android O onward. getChannelId checks the version before calling it.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static String createChannel() {

        NotificationManager notificationManager =
                (NotificationManager) FDApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

        String packageName = FDApplication.getInstance().getApplicationContext().getPackageName();
        String channelId = packageName + "_channel_id";
        String channelName = "background service";
        // IMPORTANCE_NONE keeps this channel from alerting the user.
        NotificationChannel notificationChannel = new NotificationChannel(channelId,
                channelName,
                NotificationManager.IMPORTANCE_NONE);

        notificationChannel.setLightColor(Color.BLUE);
        // Private visibility hides the notification's content on a secure lock screen.
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        notificationManager.createNotificationChannel(notificationChannel);

        return channelId;
    }
}
