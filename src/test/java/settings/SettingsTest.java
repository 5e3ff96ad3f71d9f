/*
 * Exercises the settings jobs in HelperContentActivity opened on its settings host: password
 * change, profile edits, up navigation, address display, photo crop and upload, switches, contact
 * links and file sharing. openSettings signs in a new user for each test, because the server lasts
 * for the whole class, and keeps the activity controller so tests can pause and stop the screen.
 * clickRow clicks the current list fragment's rows the way a user does, and dialog looks up a
 * shown dialog by its tag. Uploads go out through started services, so tests that leave a screen
 * keep running those services until the server shows the change.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Pair;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.ListFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.lorvebex.android.FDApplication;
import com.lorvebex.android.R;
import com.lorvebex.android.activity.HelperContentActivity;
import com.lorvebex.android.user.UserManager;
import com.lorvebex.android.utils.AppSettings;
import com.orhanobut.logger.CustomCSVFormatStrategy;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.UCropView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import account.ScreenTest;
import api.client.RequestResult;
import api.client.TournamentApi;
import app.screens.ScreenType;
import app.settings.SettingsFragment;

/** The settings jobs, in the settings screen as the tab screens' toolbar opens it. */
public class SettingsTest extends ScreenTest {
    /**
     * Static, so the count carries across the class's tests and each user gets a distinct e-mail
     * such as ann1, then ann2.
     */
    private static int users;
    private String email;
    private long ann;
    /**
     * Kept so a test can later call pause() and stop() on the same screen.
     */
    private ActivityController<HelperContentActivity> screen;
    private HelperContentActivity activity;

    @Before
    public void openSettings() {
        // The server lives as long as the class: each test has its own user.
        email = "ann" + (++users) + "@example.com";
        ann = server.createUser(email, "secret-pass", "Ann", "Angler");
        signIn(ann);
        // The fragment_type extra picks which screen HelperContentActivity shows; here it is the
        // settings host.
        Intent intent = new Intent(FDApplication.getInstance(), HelperContentActivity.class)
                .putExtra("fragment_type", ScreenType.SettingsHost);
        screen = Robolectric.buildActivity(HelperContentActivity.class, intent).setup();
        activity = screen.get();
        idle();
    }

    /**
     * Reads whichever list fragment is in content_frame at the time, so it also works after a
     * sub-screen has replaced the settings list.
     */
    private ListView list() {
        return ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getListView();
    }

    /** Clicks a row of the screen's list as a user does. */
    private void clickRow(int position) {
        ListView list = list();
        // The row view is built fresh from the adapter with no recycled view, and the position is
        // also passed as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private DialogFragment dialog(String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Fails with the tag as its message when no such dialog is shown.
        assertNotNull(tag, dialog);
        return dialog;
    }

    /** Change password: empty and mismatched fields, the server's refusal, then the change. */
    @Test
    public void changePasswordChecksTheFieldsAndTheServer() {
        // Row 1 of the settings list opens the change-password screen.
        clickRow(1);
        // With both fields empty, each field shows the invalid-password error.
        click(activity, R.id.change);
        assertEquals(string(R.string.error_invalid_password), errorOf(activity, R.id.password_frame));
        assertEquals(string(R.string.error_invalid_password), errorOf(activity, R.id.password_confirm_frame));
        type(activity, R.id.password, "new-secret-1");
        type(activity, R.id.password_confirm, "new-secret-2");
        click(activity, R.id.change);
        // With two different valid passwords, only the confirmation field shows an error.
        assertNull(errorOf(activity, R.id.password_frame));
        assertEquals(string(R.string.error_passwords_dont_match), errorOf(activity, R.id.password_confirm_frame));

        // A numeric password passes the local checks, but the server refuses it and its reason is
        // shown in the info message.
        type(activity, R.id.password, "12345678");
        type(activity, R.id.password_confirm, "12345678");
        click(activity, R.id.change);
        waitFor(() -> infoMessage(activity) != null);
        assertTrue(infoMessage(activity).contains("This password is entirely numeric."));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // After the refusal is dismissed, the field can be edited again.
        assertTrue(activity.findViewById(R.id.password).isEnabled());

        type(activity, R.id.password, "new-secret-1");
        type(activity, R.id.password_confirm, "new-secret-1");
        click(activity, R.id.change);
        waitFor(() -> string(R.string.password_change_success).equals(ShadowToast.getTextOfLatestToast()));
        // Logging in with the new password succeeds: a null first item means no error.
        Pair<RequestResult, ?> login = TournamentApi.login(email, "new-secret-1");
        assertNull(login.first);
    }

    /** Phone, city and country in the personal screen, name in the header: the server gets them on leaving. */
    @Test
    public void profileEditsReachTheServerOnLeaving() {
        // Row 0 opens the personal screen; the rows below belong to its list.
        clickRow(0);

        clickRow(1);
        DialogFragment phone = dialog("TextInputDialogFragment");
        EditText edit = phone.requireDialog().findViewById(R.id.edit);
        // "12" is refused as a phone number and the dialog stays open with the error; the
        // formatted number that follows is accepted.
        edit.setText("12");
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(string(R.string.error_invalid_phone_number),
                ((TextInputLayout) phone.requireDialog().findViewById(R.id.edit_frame)).getError().toString());
        edit.setText("555-123-4567");
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        clickRow(4);
        ((EditText) dialog("TextInputDialogFragment").requireDialog().findViewById(R.id.edit)).setText("Duluth");
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);

        clickRow(6);
        Spinner countries = dialog("SpinnerDialogFragment").requireDialog().findViewById(R.id.spinner);
        // The listener is called directly with position 1, which stands for Canada, as the next
        // assertion shows.
        countries.getOnItemSelectedListener().onItemSelected(countries, null, 1, 1);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("CA", UserManager.getCountry());

        // Back in the settings screen, the edits are sent at once.
        activity.goBack();
        // Each poll runs the services the screen started and then checks the server, because the
        // upload only happens inside such a service.
        waitFor(() -> {
            runStartedServices();
            return "CA".equals(server.user(ann).get("country"));
        });
        assertEquals("555-123-4567", server.user(ann).get("phone_number"));
        // The server ends with state AB after the country change to CA.
        assertEquals("AB", server.user(ann).get("state"));

        // The header's name goes on leaving settings, with the stored city and country, not the views' old ones.
        click(activity, R.id.switcher);
        type(activity, R.id.edit_first_name, "Annie");
        activity.goBack();
        // The header's name goes to the server only when the settings screen stops.
        screen.pause().stop();
        waitFor(() -> {
            runStartedServices();
            return "Annie".equals(server.user(ann).get("first_name"));
        });
        // The stored city and country go with the name, not older values from the views.
        assertEquals("Duluth", server.user(ann).get("city"));
        assertEquals("CA", server.user(ann).get("country"));
    }

    /** After a sub-screen and back, a header edit still goes to the server when the screen stops. */
    @Test
    public void headerEditAfterASubScreenReachesTheServerOnStop() {
        // A sub-screen is opened and left, and its services are run, so the later name edit is the
        // only pending change.
        clickRow(1);
        activity.goBack();
        idle();
        runStartedServices();
        click(activity, R.id.switcher);
        type(activity, R.id.edit_first_name, "Annie");
        screen.pause().stop();
        waitFor(() -> {
            runStartedServices();
            return "Annie".equals(server.user(ann).get("first_name"));
        });
    }

    /** The toolbar's up button on a sub-screen returns to the settings screen. */
    @Test
    public void upOnASubScreenReturnsToSettings() {
        clickRow(1);
        // android.R.id.home is the toolbar's up button.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle();
        // Up on a sub-screen returns inside the activity and does not finish it.
        assertFalse(activity.isFinishing());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingsFragment);
    }

    /** A stored country the profile list does not know leaves it out of the header's address. */
    @Test
    public void unknownCountryIsLeftOutOfTheAddress() {
        // The profile is changed on the server first; signing in again loads it into the app.
        server.user(ann).profile.put("city", "Duluth");
        server.user(ann).profile.put("country", "ZZ");
        signIn(ann);
        Intent intent = new Intent(FDApplication.getInstance(), HelperContentActivity.class)
                .putExtra("fragment_type", ScreenType.SettingsHost);
        HelperContentActivity settings = Robolectric.buildActivity(HelperContentActivity.class, intent).setup().get();
        idle();
        // Only the city is shown, because ZZ is not in the country list.
        assertEquals("Duluth", ((TextView) settings.findViewById(R.id.address_text)).getText().toString());
    }

    /** The photo picked from the gallery is cropped in uCrop's own screen (real bitmaps), then uploaded on leaving. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedPhotoIsCroppedAndUploaded() throws IOException {
        // A device with shared storage, where the camera's photo goes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The public pictures directory is set to the external storage directory, so the camera's
        // photo path can be created.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        shadowOf(FDApplication.getInstance()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // The picture button opens a chooser for a result, not the gallery directly.
        click(activity, R.id.picture);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The png helper writes a real image, so uCrop can decode it.
        File picked = png(new File(activity.getCacheDir(), "picked.png"));
        // Answers the chooser as if the gallery had returned the file's URI.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();

        // The picked image is then sent to uCrop for a result.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        UCropActivity uCrop = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        UCropView view = uCrop.findViewById(com.yalantis.ucrop.R.id.ucrop);
        // uCrop decodes the bitmap off the main thread, and decoding needs the native graphics
        // mode set on this test.
        waitFor(() -> view.getCropImageView().getViewBitmap() != null);
        shadowOf(uCrop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        waitFor(uCrop::isFinishing);
        // Passes uCrop's result back, as the framework would.
        shadowOf(activity).receiveResult(crop.intent, shadowOf(uCrop).getResultCode(), shadowOf(uCrop).getResultIntent());
        idle();
        Uri cropped = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The crop output file must hold data, and its URI becomes the user's avatar photo.
        assertTrue(new File(cropped.getPath()).length() > 0);
        assertEquals(cropped.toString(), UserManager.INSTANCE.getUserAvatarPhoto());

        // Leaving the settings screen uploads the photo; the server then records a media id for
        // the avatar.
        activity.goBack();
        waitFor(() -> {
            runStartedServices();
            return server.user(ann).avatarMediaId != null;
        });
    }

    /** The sound and notification switches are kept in the settings table; a read-only row explains itself. */
    @Test
    public void switchesAreSavedAndReadBack() {
        // Row 2 opens the sound and notification switches.
        clickRow(2);
        ListView list = list();
        // Sound is on for a new user.
        assertTrue(AppSettings.isSoundEnabled());
        ((CompoundButton) list.getAdapter().getView(0, null, list).findViewById(R.id.toggle)).performClick();
        ((CompoundButton) list.getAdapter().getView(1, null, list).findViewById(R.id.toggle)).performClick();
        // Clears the cached values, so the reads below come from the settings table itself.
        AppSettings.invalidateCache();
        assertFalse(AppSettings.isSoundEnabled());
        assertFalse(AppSettings.isNotificationEnabled());
        // A freshly built row reads the saved value back as unchecked.
        assertFalse(((CompoundButton) list.getAdapter().getView(0, null, list).findViewById(R.id.toggle)).isChecked());

        ((CompoundButton) list.getAdapter().getView(2, null, list).findViewById(R.id.toggle)).performClick();
        idle();
        assertEquals(string(R.string.settings_email_hint), infoMessage(activity));
    }

    /** Contact us dials and writes; without an app for it, the user is told. */
    @Test
    public void contactUsDialsAndWrites() {
        // The version line is built from the app name plus the build's version name and code.
        assertEquals(string(R.string.app_name) + " Version 1.0 build 1", ((TextView) activity.findViewById(R.id.app_version)).getText().toString());
        clickRow(3);
        // While activities are checked, starting the dial intent fails because no app resolves it,
        // and the screen shows a toast instead.
        shadowOf(FDApplication.getInstance()).checkActivities(true);
        click(activity, R.id.phone);
        assertEquals(string(R.string.error_no_app_for_action), ShadowToast.getTextOfLatestToast());
        // With checking off, the intents are recorded as started, and the test can read them.
        shadowOf(FDApplication.getInstance()).checkActivities(false);

        click(activity, R.id.phone);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI is "tel:" followed by the contact phone string.
        assertEquals("tel:" + string(R.string.settings_contact_us_phone), dial.getData().toString());
        click(activity, R.id.email);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The contact e-mail goes in the EXTRA_EMAIL array as its first entry.
        assertEquals(string(R.string.settings_contact_us_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /** The log file and a copy of the database are shared through the file provider. */
    @Test
    public void logAndDatabaseAreShared() {
        // Row 5 of the settings list shares the log; the chooser wraps the send intent in
        // EXTRA_INTENT.
        clickRow(5);
        Intent log = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, log.getAction());
        Uri logUri = log.getParcelableExtra(Intent.EXTRA_STREAM);
        // Files go out through the app's file provider authority, not as plain file URIs.
        assertEquals("com.lorvebex.android.fileprovider", logUri.getAuthority());
        assertTrue(logUri.getPath().endsWith("/logs.csv"));
        assertTrue(new File(CustomCSVFormatStrategy.PATH, CustomCSVFormatStrategy.FILE).exists());

        // Still on the settings list, row 6 shares a copy of the database.
        clickRow(6);
        Intent db = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri dbUri = db.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lorvebex.android.fileprovider", dbUri.getAuthority());
        // The copy is written into the app's external files directory before it is shared, and it
        // must not be empty.
        assertTrue(new File(FDApplication.getInstance().getExternalFilesDir(null), "lorvebex_backup.db").length() > 0);
    }
}
