package push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Pair;

import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.lorvebex.android.FDApplication;
import com.lorvebex.android.R;
import com.lorvebex.android.remoteapi.responses.PushNotificationTokenResponse;
import com.lorvebex.android.user.UserManager;
import com.lorvebex.android.utils.AppSettings;
import com.lorvebex.android.utils.Logs;
import com.lorvebex.android.utils.NotificationChannels;

import java.util.Map;

import api.client.RequestResult;
import api.client.TournamentApi;
import notification.NotificationBuilders;
import w7.UserPreferences;

/**
 * The app's side of Firebase Cloud Messaging: keeps the device token, sends it to the server for
 * the signed-in user, and shows the notification a message carries.
 */
public final class PushHandler {
    private static final String TAG = Logs.tagFor(PushHandler.class);

    private PushHandler() {
    }

    /**
     * Stores a token fetched after sign-in as not yet sent; CheckAndUpdateIntentService sends it
     * off the main thread.
     */
    public static void registerToken(String token) {
        if (token == null) {
            return;
        }
        storeToken(token);
        FDApplication.getInstance().startUpdateService(null);
    }

    /** Firebase replaced the token (on a worker thread): it goes to the server if a user is signed in. */
    public static void handleNewToken(String token) {
        storeToken(token);
        if (UserManager.getToken() != null) {
            sendTokenToServer(token);
        }
    }

    private static void storeToken(String token) {
        UserPreferences preferences = new UserPreferences();
        preferences.setGcmToken(token);
        preferences.setGcmTokenSentToServer(false);
    }

    /** Blocks on the request; a token the server accepted is marked as sent. Null on success. */
    public static RequestResult sendTokenToServer(String token) {
        Pair<RequestResult, PushNotificationTokenResponse> result = TournamentApi.registerPushNotificationToken(token, "android");
        if (result.first == null) {
            new UserPreferences().setGcmTokenSentToServer(true);
        } else {
            Log.w(TAG, "Push token not sent: " + result.first.message);
        }
        return result.first;
    }

    /**
     * Shows the message's notification part, or its "title" and "body" data, unless the user
     * turned notifications off. Tapping it opens the app.
     */
    public static void handleMessage(RemoteMessage message) {
        if (!AppSettings.isNotificationEnabled()) {
            return;
        }
        RemoteMessage.Notification content = message.getNotification();
        Map<String, String> data = message.getData();
        String title = content != null ? content.getTitle() : data.get("title");
        String body = content != null ? content.getBody() : data.get("body");
        if (title == null && body == null) {
            return;
        }
        Context context = FDApplication.getInstance();
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent contentIntent = open == null ? null
                : PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE);
        Notification notification = NotificationBuilders.create(context, NotificationChannels.getMessagesChannelId())
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.drawable.fish_notification)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        NotificationManagerCompat.from(context).notify((int) message.getSentTime(), notification);
    }
}
