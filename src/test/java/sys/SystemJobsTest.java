/*
 * Runs StartActivity under Robolectric to check two jobs its base screen handles. The first is the
 * flexible in-app update prompt, limited to one a day by a stored check date. The second is the
 * path from a denied runtime permission to the system's app-details settings. The update test uses
 * reflection to put Play Core's FakeAppUpdateManager into BaseStateSavingActivity's private
 * appUpdateManager field between start() and resume(), then drives the fake through accept,
 * download and completion. The permission test denies CAMERA up front, feeds a denial to
 * onRequestPermissionsResult and presses the dialog's positive button.
 */
package sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.lorvebex.android.FDApplication;
import com.lorvebex.android.R;
import com.lorvebex.android.activity.StartActivity;
import com.lorvebex.android.activity.base.BaseStateSavingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import data.AppTest;
import w7.UserPreferences;

/** In-app update and runtime permissions, as every screen does them. */
public class SystemJobsTest extends AppTest {

        /** Play Core's own test double stands where the Play Store would answer. */
    @Test
    public void flexibleUpdateIsOfferedOnceADayAndRestartsWhenDownloaded() throws ReflectiveOperationException {
        FakeAppUpdateManager updates = new FakeAppUpdateManager(FDApplication.getInstance());
        updates.setUpdateAvailable(2);
        ActivityController<StartActivity> screen = Robolectric.buildActivity(StartActivity.class).create().start();
        // The swap has to happen after create() and start() have built the screen but before
        // resume(). The prompt is asserted right after resume, and it must come from the fake.
        Field manager = BaseStateSavingActivity.class.getDeclaredField("appUpdateManager");
        manager.setAccessible(true);
        manager.set(screen.get(), updates);

        screen.resume().postResume();
        idle();
        assertTrue(updates.isConfirmationDialogVisible());
        // A date above zero shows the check was recorded. The later same-day visit depends on that
        // stored date.
        assertTrue(new UserPreferences().getInAppUpdateCheckDate() > 0);

        updates.userAcceptsUpdate();
        // The fake moves through its install states in order. Once the download completes, the
        // screen is expected to show its snackbar with the just-downloaded message.
        updates.downloadStarts();
        updates.downloadCompletes();
        idle();
        TextView message = screen.get().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(screen.get().getString(R.string.inappupdate_app_has_just_beed_downloaded), message.getText().toString());

        // The same day, a new visit asks nothing.
        updates.setUpdateAvailable(3);
        // Version code 3 is now on offer, but pause then resume still brings no dialog, so the
        // stored date alone holds the prompt back.
        screen.pause().resume().postResume();
        idle();
        assertFalse(updates.isConfirmationDialogVisible());
    }

    /** A denied permission leads, through the permission dialog, to the app's settings. */
    @Test
    public void deniedPermissionLeadsToTheAppSettings() {
        shadowOf(FDApplication.getInstance()).denyPermissions(Manifest.permission.CAMERA);
        StartActivity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
        idle();
        // Setup alone must already have requested at least one permission, before any result is
        // delivered.
        assertTrue(shadowOf(screen).getLastRequestedPermission().requestedPermissions.length > 0);

        // The denial goes straight to the handler, so the screen decides on its own to show the
        // dialog tagged permissionDialog.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("permissionDialog");
        assertNotNull(dialog);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Intent settings = shadowOf(screen).getNextStartedActivity();
        // Setup may have started other activities first, so the queue is drained until the
        // app-details settings intent appears. If it never does, settings ends up null and the
        // next assert fails.
        while (settings != null && !Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction())) {
            settings = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull(settings);
        // The data URI has to name this app, as "package:" followed by its package name.
        assertEquals("package:" + screen.getPackageName(), settings.getData().toString());
    }
}
