/*
 * Runs syncs the way the sync framework would. A test first calls one of SyncAdapter2's request
 * methods; Robolectric's ContentResolver records the request and its extras, and runRequestedSync
 * hands those extras to a new SyncAdapter2 on the test thread. Sync requests must come first,
 * because runRequestedSync only reads the status they left. One test checks that a tournament sync
 * fills Room and sends the local sync-finished broadcast. The other saves two pending submission
 * wrappers and checks that the outgoing sync uploads the valid one with its photo and marks the
 * other as failed.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorvebex.android.FDApplication;
import com.lorvebex.android.model.FishPhoto;
import com.lorvebex.android.model.Specie;
import com.lorvebex.android.model.Tournament;
import com.lorvebex.android.provider.ProviderContract;
import com.lorvebex.android.provider.SubmissionQueries;
import com.lorvebex.android.remoteapi.requests.FishSubmission;
import com.lorvebex.android.remoteapi.requests.FishSubmissionWrapper;
import com.lorvebex.android.room.FDRoomDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.account.AccountSetup;
import app.photo.MediaSubmitter;
import app.sync.SyncAdapter2;
import standin.Model;

/** Syncs as the sync framework runs them: a request, then SyncService's adapter with its extras. */
public class SyncTest extends BackendTest {
    /**
     * The application instance serves as the context for the account, the sync requests, the
     * broadcasts and the queries.
     */
    private final Context app = FDApplication.getInstance();

    private void runRequestedSync() {
        Account account = AccountSetup.getAccount(app);
        // Robolectric keeps the extras of the last sync request per account and authority; this is
        // how the request made earlier reaches the adapter.
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, "com.lorvebex.android");
        // The sync runs on the test thread with a null provider client, so it has finished by the
        // time the method returns.
        new SyncAdapter2(app, false).onPerformSync(account, status.syncExtras, "com.lorvebex.android", null, new SyncResult());
        // Broadcasts sent during the sync are delivered through the main looper, so it is run
        // before the test checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tournamentSyncFillsRoomAndAnnouncesTheEnd() {
        long host = server.createUser("host@example.com", "secret-pass", "Hal", "Host");
        long angler = server.createUser("ann@example.com", "secret-pass", "Ann", "Angler");
        long division = server.createDivision("Open");
        Instant now = Instant.now();
        // Spring is under way and Fall starts in nine days; the angler is entered in both, so the
        // sync is expected to bring down both the current and the upcoming tournament.
        long spring = server.createTournament(host, "Spring Bass", now.minus(Duration.ofDays(1)), now.plus(Duration.ofDays(2)), Map.of(division, 0.0), List.of());
        long fall = server.createTournament(host, "Fall Walleye", now.plus(Duration.ofDays(9)), now.plus(Duration.ofDays(10)), Map.of(division, 0.0), List.of());
        server.addParticipation(angler, spring, division);
        server.addParticipation(angler, fall, division);
        // Coordinates are set straight on the server's record, and the Room copy is checked for
        // the longitude below.
        server.tournament(spring).latitude = 44.5;
        server.tournament(spring).longitude = -88.0;
        signIn(angler);
        List<Intent> finished = new ArrayList<>();
        // The receiver is registered before the sync because LocalBroadcastManager delivers only
        // to receivers registered at send time.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finished.add(intent);
            }
        }, new IntentFilter("com.lorvebex.android.sync_finished"));

        SyncAdapter2.requestTournamentsRefresh(app);
        runRequestedSync();

        Tournament stored = FDRoomDatabase.Companion.getInstance().getSecondaryDao().findById(spring);
        assertEquals("Spring Bass", stored.getName());
        assertEquals(-88.0, stored.getLocation().getLongitude(), 0);
        assertEquals("Fall Walleye", FDRoomDatabase.Companion.getInstance().getSecondaryDao().findById(fall).getName());
        // The first sync-finished broadcast must report that data changed, since the sync wrote
        // new tournaments to Room.
        assertTrue(finished.get(0).getBooleanExtra("data_changed", false));
    }

    @Test
    public void outgoingSyncUploadsSubmissionsWithPhotosAndMarksFailures() throws IOException {
        long host = server.createUser("hank@example.com", "secret-pass", "Hank", "Host");
        long angler = server.createUser("al@example.com", "secret-pass", "Al", "Angler");
        long division = server.createDivision("Open");
        long bass = server.createSpecies("Bass");
        Instant now = Instant.now();
        long id = server.createTournament(host, "Spring Bass", now.minus(Duration.ofDays(1)), now.plus(Duration.ofDays(2)), Map.of(division, 0.0), List.of(bass));
        long participation = server.addParticipation(angler, id, division);
        signIn(angler);
        Tournament tournament = new Tournament();
        tournament.setId(id);
        File photo = new File(app.getFilesDir(), "catch.jpg");
        // The bytes only give the photo file some content to upload.
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        Uri photoUri = Uri.fromFile(photo);
        // Registers the photo with the app's media tracking, which gives it the file row checked
        // at the end.
        MediaSubmitter.submitMedia(photoUri, null);
        List<FishPhoto> photos = List.of(new FishPhoto(photoUri, true));
        // The first wrapper, at timestamp 1000, uses the angler's real participation and carries
        // the photo in both photo lists.
        SubmissionQueries.saveWrapper(FishSubmissionWrapper.create(1000L, participation, true, tournament,
                new Specie(bass, "Bass"), 18.5f, new Date(), FishSubmission.MeasurementUnit.IN, photos, photos), false);
        // The second wrapper, at timestamp 2000, names participation 9999, which no setup step
        // created. It is expected to be rejected with a reason that mentions the participation.
        SubmissionQueries.saveWrapper(FishSubmissionWrapper.create(2000L, 9999L, true, tournament,
                new Specie(bass, "Bass"), 12f, new Date(), FishSubmission.MeasurementUnit.IN, List.of(), List.of()), false);

        SyncAdapter2.requestRefresh(app, null);
        runRequestedSync();

        // Only one submission reaches the server, the valid one, and it arrives with its single
        // photo.
        Model.Submission uploaded = server.submissions().get(0);
        assertEquals(1, server.submissions().size());
        assertEquals(1, uploaded.photos.size());
        try (Cursor wrappers = app.getContentResolver().query(ProviderContract.SubmissionWrapperColumns.CONTENT_URI,
                new String[]{"uploaded", "failed", "failed_reason", "submission_id"}, null, null, "timestamp")) {
            wrappers.moveToFirst();
            // The uploaded wrapper stores the id the server assigned, which ties the local row to
            // the server's copy.
            assertEquals(1, wrappers.getInt(0));
            assertEquals(uploaded.id, wrappers.getLong(3));
            wrappers.moveToNext();
            assertEquals(0, wrappers.getInt(0));
            assertEquals(1, wrappers.getInt(1));
            assertTrue(wrappers.getString(2).contains("participation"));
        }
        // Uploading the submission also marks the photo's file row as uploaded.
        try (Cursor files = app.getContentResolver().query(ProviderContract.FileColumns.CONTENT_URI,
                new String[]{"uploaded"}, null, null, null)) {
            files.moveToFirst();
            assertEquals(1, files.getInt(0));
        }
    }
}
