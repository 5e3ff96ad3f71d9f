/*
 * Robolectric tests that drive the account flows against the fake backend: sign in, registration,
 * password reset, logout and the update service. Each test creates users on the server, acts
 * through clicks and typing, and waits for background work with waitFor. It then checks what the
 * screen shows and what the server or UserManager now hold. Started services run only when the
 * test runs them, so runStartedServices is polled inside waitFor wherever one must answer.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorvebex.android.FDApplication;
import com.lorvebex.android.R;
import com.lorvebex.android.activity.ContentActivity;
import com.lorvebex.android.activity.StartActivity;
import com.lorvebex.android.broadcastreceiver.ServiceResultBroadcastReceiver;
import com.lorvebex.android.provider.ProviderContract;
import com.lorvebex.android.user.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.dialog.WebDialogFragment;
import app.settings.SettingsFragment;
import app.tasks.TaskType;
import push.PushHandler;
import w7.UserPreferences;

/** The account jobs, from the app's start screen or its settings. */
public class AccountTest extends ScreenTest {

    private static void assertOpened(android.app.Activity from, Class<?> activity) {
        // Waits until the source activity finishes, then checks which activity it started next; if
        // it started none, next is null and the check throws.
        waitFor(from::isFinishing);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(activity.getName(), next.getComponent().getClassName());
    }

    /** Start → Sign in: the form's checks, the server's answer, then the content. */
    @Test
    public void signInChecksTheFormAndTheServerThenOpensTheContent() {
        long ann = server.createUser("ann@example.com", "secret-pass", "Ann", "Angler");
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The first click leaves the start screen for the sign-in form; the next click submits the
        // still-empty form and trips the required-field error.
        click(activity, R.id.sign_in);

        click(activity, R.id.sign_in);
        assertEquals(string(R.string.error_field_required), errorOf(activity, R.id.email_frame));
        type(activity, R.id.email, "ann.example.com");
        click(activity, R.id.sign_in);
        assertEquals(string(R.string.error_invalid_email), errorOf(activity, R.id.email_frame));
        type(activity, R.id.email, "ann@example.com");
        // A well-formed email with a short password clears the email error, and only the password
        // error shows.
        type(activity, R.id.password, "short");
        click(activity, R.id.sign_in);
        assertNull(errorOf(activity, R.id.email_frame));
        assertEquals(string(R.string.error_invalid_password), errorOf(activity, R.id.password_frame));

        // A wrong but well-formed password passes the form and reaches the server. The server's
        // message appears in the info dialog, and the button stays enabled for another try.
        type(activity, R.id.password, "wrong-password");
        click(activity, R.id.sign_in);
        waitFor(() -> infoMessage(activity) != null);
        assertEquals("Unable to log in with provided credentials.", infoMessage(activity));
        assertTrue(activity.findViewById(R.id.sign_in).isEnabled());
        // The error dialog is closed before the retry.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);

        type(activity, R.id.password, "secret-pass");
        click(activity, R.id.sign_in);
        assertOpened(activity, ContentActivity.class);
        // The stored token must be the one the server issued to this user.
        assertEquals(server.tokenOf(ann), UserManager.getToken());
        assertEquals("Ann", UserManager.getFirstName());
        // The push token is stored, and the update service sends it.
        waitFor(() -> {
            // Each poll first runs any pending services and then checks whether the server has the
            // token.
            runStartedServices();
            return server.pushTokens().stream().anyMatch(token -> token.user == ann);
        });
    }

    /** Start → Register: the form's checks, the terms page, then the new account. */
    @Test
    public void registerChecksTheFormThenSignsTheNewUserIn() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        click(activity, R.id.register);

        // As with sign in, the first click opens the form and the second submits it empty, failing
        // on the name first.
        click(activity, R.id.register);
        assertEquals(string(R.string.error_invalid_full_name), errorOf(activity, R.id.first_name_frame));
        type(activity, R.id.first_name, "Bea");
        type(activity, R.id.last_name, "Bass");
        // Once the name is filled, a phone number with too few digits is the next error.
        type(activity, R.id.phone_number, "555-12");
        click(activity, R.id.register);
        assertNull(errorOf(activity, R.id.first_name_frame));
        assertEquals(string(R.string.error_invalid_phone_number), errorOf(activity, R.id.phone_number_frame));
        type(activity, R.id.phone_number, "555-123-4567");
        type(activity, R.id.email, "bea@example.com");
        type(activity, R.id.password, "long-enough");
        // A valid form with the terms box unticked only shows a toast; the server still has no
        // such user.
        click(activity, R.id.register);
        assertEquals(string(R.string.tac_toast), ShadowToast.getTextOfLatestToast());
        assertNull(server.userByEmail("bea@example.com"));

        // The terms link opens a web dialog, which is closed before the box is ticked.
        click(activity, R.id.tac);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("WebDialogFragment") instanceof WebDialogFragment);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("WebDialogFragment")).dismiss();

        ((CheckBox) activity.findViewById(R.id.tac_checkbox)).setChecked(true);
        click(activity, R.id.register);
        waitFor(() -> infoMessage(activity) != null);
        assertEquals(string(R.string.register_success), infoMessage(activity));
        // Success is announced in the info dialog, and the content opens only after it is
        // confirmed.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertOpened(activity, ContentActivity.class);
        assertEquals("Bea", server.userByEmail("bea@example.com").get("first_name"));
        assertEquals(server.userByEmail("bea@example.com").token, UserManager.getToken());
    }

    /** Sign in → Forgot password: the email's checks, the reset request, then back. */
    @Test
    public void forgotPasswordChecksTheEmailRequestsTheResetAndGoesBack() {
        server.createUser("cal@example.com", "secret-pass", "Cal", "Carp");
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The reset screen is reached through the sign-in form's forgot-password link.
        click(activity, R.id.sign_in);
        click(activity, R.id.forgot_password);

        click(activity, R.id.reset_password);
        assertEquals(string(R.string.error_field_required), errorOf(activity, R.id.email_frame));
        // "cal@" has no domain, so the format error shows.
        type(activity, R.id.email, "cal@");
        click(activity, R.id.reset_password);
        assertEquals(string(R.string.error_invalid_email), errorOf(activity, R.id.email_frame));

        type(activity, R.id.email, "cal@example.com");
        click(activity, R.id.reset_password);
        // Seeing the forgot-password link again means the app went back to the sign-in form.
        waitFor(() -> activity.findViewById(R.id.forgot_password) != null);
        assertEquals(string(R.string.forgotpass_we_sent_you), ShadowToast.getTextOfLatestToast());
        // The server logged one reset for a known user, and the start activity stays open.
        assertEquals("cal@example.com", server.passwordResets().get(0).email);
        assertTrue(server.passwordResets().get(0).knownUser);
        assertFalse(activity.isFinishing());
    }

    /** Home → toolbar settings → Log out, twice confirmed: the data is gone, the start screen opens. */
    @Test
    public void logOutAfterTheWarningsEmptiesTheDataAndOpensTheStart() {
        signIn(server.createUser("dan@example.com", "secret-pass", "Dan", "Dace"));
        ContentActivity activity = Robolectric.buildActivity(ContentActivity.class).setup().get();
        // idle lets the settings fragment's transaction finish before it is looked up by tag.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        idle();
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("SettingsFragment");
        ListView list = settings.getListView();
        // The fifth row, position 4, is clicked by position, so reordering the settings list
        // changes what this test presses.
        list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
        idle();
        // The first warning starts with the no-internet notice; confirming it leads to a second
        // dialog with its own log-out button.
        assertTrue(infoMessage(activity).startsWith(string(R.string.cant_log_back_without_internet_connection)));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        DialogFragment really = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("LogoutRecommendationDialogFragment");
        assertNotNull(really);
        really.requireDialog().findViewById(R.id.log_out).performClick();

        // Logout goes through the started services, so they are run until the activity finishes.
        waitFor(() -> {
            runStartedServices();
            return activity.isFinishing();
        });
        assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(UserManager.isUserLoggedIn());
        // The content provider's users table must be empty afterwards.
        try (Cursor users = FDApplication.getInstance().getContentResolver().query(ProviderContract.UserColumns.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, users.getCount());
        }
    }

    /** The update service sends the pending edits, the photo and the push token, downloads the user, and answers. */
    @Test
    public void updateServiceSendsTheChangesDownloadsTheUserAndAnswers() throws IOException {
        long eve = server.createUser("eve@example.com", "secret-pass", "Eve", "Eel");
        signIn(eve);
        // Collects every result bundle the update service broadcasts on this action.
        List<Bundle> results = new ArrayList<>();
        LocalBroadcastManager.getInstance(FDApplication.getInstance()).registerReceiver(
                new ServiceResultBroadcastReceiver(results::add), new IntentFilter("my_broadcast_action"));
        // Three pending changes at once: the city, a new avatar with the upload flag, and a push
        // token. A single broadcast must answer them all.
        UserManager.setNewCity("Duluth");
        File photo = png(new File(FDApplication.getInstance().getCacheDir(), "avatar.png"));
        UserManager.INSTANCE.setNewAvatarAndClearThumbnail(Uri.fromFile(photo).toString());
        new UserPreferences().setUserPhotoToUpload(true);
        PushHandler.registerToken("device-token-1");
        waitFor(() -> {
            runStartedServices();
            return results.size() == 1;
        });
        // That one answer reports success for CheckAndUpdateUser, and the server then holds each
        // change.
        assertTrue(results.get(0).getBoolean("is_success"));
        assertEquals(TaskType.CheckAndUpdateUser, results.get(0).getSerializable("task_type"));
        assertEquals("Duluth", server.user(eve).get("city"));
        assertNotNull(server.user(eve).avatarMediaId);
        assertTrue(server.pushTokens().stream().anyMatch(token -> token.user == eve && token.token.equals("device-token-1")));
        assertTrue(new UserPreferences().isUpToDate());

        // A download brings the server's changes, and the answer names the screen that waits.
        server.user(eve).profile.put("last_name", "Eelpout");
        // The change is made on the server directly. The download_user_data flag makes the service
        // fetch the user, and it answers the receiver named SettingsFragment.
        Bundle download = new Bundle();
        download.putBoolean("download_user_data", true);
        FDApplication.getInstance().startUpdateServiceWithExtras("SettingsFragment", download);
        waitFor(() -> {
            runStartedServices();
            return results.size() == 2;
        });
        assertEquals("SettingsFragment", results.get(1).getString("receiver"));
        assertEquals("Eelpout", UserManager.getLastName());

        // A refused download is answered as a failure, with the server's message.
        UserManager.setToken("revoked");
        FDApplication.getInstance().startUpdateServiceWithExtras("SettingsFragment", download);
        waitFor(() -> {
            runStartedServices();
            return results.size() == 3;
        });
        // The third answer has is_success false, with the server's text in error_msg.
        assertFalse(results.get(2).getBoolean("is_success"));
        assertEquals("Invalid token.", results.get(2).getString("error_msg"));
    }
}
