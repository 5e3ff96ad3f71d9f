package account;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.lorvebex.android.FDApplication;
import com.lorvebex.android.service.CheckAndUpdateIntentService;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import data.BackendTest;

/**
 * Drives the screens as a user does. Tasks run on AsyncTask's threads and the update service on
 * its worker thread; their results reach the screens through the main looper.
 */
public abstract class ScreenTest extends BackendTest {

    /** FileProvider keeps the roots it found first, in the directories of an earlier test. */
    @Before
    public void forgetFileProviderRoots() throws ReflectiveOperationException {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

        protected static void click(Activity activity, int id) {
        assertNotNull(activity.findViewById(id));
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String errorOf(Activity activity, int layoutId) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layoutId)).getError();
        return error == null ? null : error.toString();
    }

    protected static String string(int resId) {
        return FDApplication.getInstance().getString(resId);
    }

    /** The message of the dialog the activity shows as "infoDialog", or null. */
    protected static String infoMessage(FragmentActivity activity) {
        androidx.fragment.app.DialogFragment info =
                (androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("infoDialog");
        return info == null ? null : info.requireArguments().getString("msg");
    }

    /** Presses a button of the dialog shown last. */
    protected static void pressDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    /** A small PNG file, as a picked photo. */
    protected static java.io.File png(java.io.File file) throws java.io.IOException {
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Runs the update services the app started, as the system would, until they have answered. */
    protected static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(FDApplication.getInstance()).getNextStartedService()) != null) {
            CheckAndUpdateIntentService service =
                    Robolectric.buildService(CheckAndUpdateIntentService.class, intent).create().get();
            service.onStartCommand(intent, 0, 1);
            waitFor(shadowOf(service)::isStoppedBySelf); // one after the other, as on a device
        }
    }
}
