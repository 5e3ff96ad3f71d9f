package submit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.content.Intent;
import android.content.SyncResult;
import android.location.Location;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.lorvebex.android.FDApplication;
import com.lorvebex.android.R;
import com.lorvebex.android.activity.HelperContentActivity;
import com.lorvebex.android.activity.camera.CameraKitKotlinActivity;
import com.lorvebex.android.model.Tournament;
import com.lorvebex.android.room.FDRoomDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;

import app.account.AccountSetup;
import app.navigation.TournamentNavigator;
import app.screens.ScreenType;
import app.sync.SyncAdapter2;
import data.BackendTest;
import data.SyncPendingShadow;
import standin.Model;

/** Submitting a catch from the photo screen, as the tournament screen's "enter fish" opens it. */
@Config(shadows = {SyncPendingShadow.class, LastLocationShadow.class}, instrumentedPackages = "com.google.android.gms.location")
public class SubmitFishTest extends BackendTest {
    private long tournamentId;
    private long participation;

    /** An angler in a running tournament, signed in, with the tournaments synced. */
    private void joinTournament(String... speciesNames) {
        long host = server.createUser("hal@example.com", "secret-pass", "Hal", "Host");
        long angler = server.createUser("ann@example.com", "secret-pass", "Ann", "Angler");
        long division = server.createDivision("Open");
        List<Long> species = new java.util.ArrayList<>();
        for (String name : speciesNames) species.add(server.createSpecies(name));
        Instant now = Instant.now();
        tournamentId = server.createTournament(host, "Spring Bass", now.minus(Duration.ofDays(1)), now.plus(Duration.ofDays(2)),
                Map.of(division, 0.0), species);
        participation = server.addParticipation(angler, tournamentId, division);
        signIn(angler);
        SyncAdapter2.requestTournamentsRefresh(FDApplication.getInstance());
        runRequestedSync();
    }

    static void runRequestedSync() {
        FDApplication app = FDApplication.getInstance();
        Account account = AccountSetup.getAccount(app);
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, "com.lorvebex.android");
        new SyncAdapter2(app, false).onPerformSync(account, status.syncExtras, "com.lorvebex.android", null, new SyncResult());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the photo screen from another screen through the navigator; the camera starts with it. */
    private HelperContentActivity openPhotoScreen() {
        Intent mine = new Intent(FDApplication.getInstance(), HelperContentActivity.class)
                .putExtra("fragment_type", ScreenType.MySubmissions);
        HelperContentActivity from = Robolectric.buildActivity(HelperContentActivity.class, mine).setup().get();
        Tournament tournament = FDRoomDatabase.Companion.getInstance().getSecondaryDao().findById(tournamentId);
        TournamentNavigator.openEnterFish(from, tournament, participation);
        Intent next = shadowOf(from).getNextStartedActivity();
        HelperContentActivity screen = Robolectric.buildActivity(HelperContentActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The screen's camera takes a photo and, when left, hands it back to the screen. */
    static void takePhoto(HelperContentActivity screen) {
        shadowOf(FDApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION);
        LastLocationShadow.lastLocation = new Location("fused");
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        while (request.intent.getComponent() == null) { // the screen asks for permissions first
            request = shadowOf(screen).getNextStartedActivityForResult();
        }
        CameraKitKotlinActivity camera = Robolectric.buildActivity(CameraKitKotlinActivity.class, request.intent).setup().get();
        camera.findViewById(R.id.photo_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        camera.finish();
        shadowOf(screen).receiveResult(request.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sentCatchIsUploadedWithItsPhoto() {
        joinTournament("Bass");
        HelperContentActivity screen = openPhotoScreen();
        takePhoto(screen);
        ((EditText) screen.findViewById(R.id.length)).setText("18.5");

        screen.findViewById(R.id.submit).performClick();
        assertTrue(screen.isFinishing());
        runRequestedSync();

        Model.Submission sent = server.submissions().get(0);
        assertEquals(tournamentId, sent.tournament);
        assertEquals(18.5, sent.measuredValue, 0.001);
        assertEquals(1, sent.photos.size());
    }

    @Test
    public void formRefusesACatchWithoutPhotoOrSpecies() {
        joinTournament("Bass", "Pike");
        HelperContentActivity screen = openPhotoScreen();
        ((EditText) screen.findViewById(R.id.length)).setText("12");
        ((Spinner) screen.findViewById(R.id.species)).setSelection(2);

        screen.findViewById(R.id.submit).performClick();
        assertEquals(screen.getString(R.string.toast_no_checked_photos), ShadowToast.getTextOfLatestToast());

        takePhoto(screen);
        ((Spinner) screen.findViewById(R.id.species)).setSelection(0);
        screen.findViewById(R.id.submit).performClick();
        assertEquals(screen.getString(R.string.toast_no_species), ShadowToast.getTextOfLatestToast());
        assertTrue(server.submissions().isEmpty());
        assertTrue(!screen.isFinishing());
    }
}
