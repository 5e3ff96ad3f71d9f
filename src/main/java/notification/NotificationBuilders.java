package notification;

import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * Starts the app's notifications.
 */
public final class NotificationBuilders {
    private NotificationBuilders() {
    }

    /** A builder for a notification posted on the given channel. */
    public static NotificationCompat.Builder create(Context context, String channelId) {
        return new NotificationCompat.Builder(context, channelId);
    }
}
