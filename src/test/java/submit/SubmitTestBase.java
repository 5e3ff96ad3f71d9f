package submit;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.content.Intent;
import android.content.SyncResult;
import android.location.Location;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvebex.android.FDApplication;
import com.lorvebex.android.R;
import com.lorvebex.android.activity.HelperContentActivity;
import com.lorvebex.android.activity.camera.CameraKitKotlinActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.function.BooleanSupplier;

import app.account.AccountSetup;
import app.screens.ScreenType;
import app.sync.SyncAdapter2;
import data.BackendTest;

/** Screens of the submit and my-submissions jobs, started as the app starts them, with syncs run as requested. */
public abstract class SubmitTestBase extends BackendTest {

    /** Runs the sync the app requested, as the sync framework would; fails when none was. */
    static void runRequestedSync() {
        FDApplication app = FDApplication.getInstance();
        Account account = AccountSetup.getAccount(app);
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, "com.lorvebex.android");
        assertNotNull("no sync was requested", status.syncExtras);
        new SyncAdapter2(app, false).onPerformSync(account, status.syncExtras, "com.lorvebex.android", null, new SyncResult());
        status.syncExtras = null;
        status.syncRequests = 0; // Robolectric counts a sync active once requested; this one is done
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void syncTournaments() {
        SyncAdapter2.requestTournamentsRefresh(FDApplication.getInstance());
        runRequestedSync();
    }

    static HelperContentActivity start(Intent intent) {
        HelperContentActivity activity = Robolectric.buildActivity(HelperContentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** My submissions, as the tournament screens open it. */
    static HelperContentActivity openMySubmissions() {
        return start(new Intent(FDApplication.getInstance(), HelperContentActivity.class)
                .putExtra("fragment_type", ScreenType.MySubmissions).putExtra("use_own_backstack_only", false));
    }

    /** Lays a list out so that its rows exist, once it holds at least the given number. */
    static RecyclerView rows(View view, int count) {
        RecyclerView list = (RecyclerView) view;
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= count);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    /** The screen's camera takes a photo and, when left, hands it back to the screen. */
    static void takePhoto(HelperContentActivity screen) {
        shadowOf(FDApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION);
        lastLocation(0, 0);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        while (request.intent.getComponent() == null) { // the screen asks for permissions first
            request = shadowOf(screen).getNextStartedActivityForResult();
        }
        CameraKitKotlinActivity camera = Robolectric.buildActivity(CameraKitKotlinActivity.class, request.intent).setup().get();
        camera.findViewById(R.id.photo_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Leaving the camera finishes it (Robolectric's back press skips the activity's finish()).
        camera.finish();
        shadowOf(screen).receiveResult(request.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
