/*
 * Calls FDGCMService's two Firebase callbacks directly and checks what they produce: a data
 * message must post one notification with the message's title, and a new token must be sent to the
 * server for the signed-in user and recorded as sent in the user's preferences.
 */
package push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.lorvebex.android.FDApplication;
import com.lorvebex.android.service.push.FDGCMService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import data.BackendTest;
import standin.Model;
import w7.UserPreferences;

/** Firebase's calls as FDGCMService receives them. */
public class PushTest extends BackendTest {
    /**
     * Robolectric creates the service and runs its onCreate before each test uses it.
     */
    private final FDGCMService service = Robolectric.setupService(FDGCMService.class);

    @Test
    public void messageShowsItsNotification() {
        // The message carries only data entries, with no notification part, so the service builds
        // the notification from "title" and "body".
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("title", "Weigh-in at 5").addData("body", "Spring Bass closes soon").build());

        NotificationManager manager = (NotificationManager) FDApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Exactly one notification is posted for one message.
        assertEquals(1, shown.size());
        assertEquals("Weigh-in at 5", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void newTokenReachesTheServer() {
        long user = server.createUser("ann@example.com", "secret-pass", "Ann", "Angler");
        // A signed-in user is needed so the server can link the token to that user.
        signIn(user);

        service.onNewToken("device-token-1");

        List<Model.PushToken> tokens = server.pushTokens();
        assertEquals(1, tokens.size());
        assertEquals("device-token-1", tokens.get(0).token);
        assertEquals(user, tokens.get(0).user);
        // After a successful upload the preference records that the token was sent.
        assertTrue(new UserPreferences().isGcmTokenSentToServer());
    }
}
