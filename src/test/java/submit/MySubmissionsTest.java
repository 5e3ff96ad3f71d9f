package submit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvebex.android.FDApplication;
import com.lorvebex.android.R;
import com.lorvebex.android.activity.HelperContentActivity;
import com.lorvebex.android.model.FishPhoto;
import com.lorvebex.android.model.Specie;
import com.lorvebex.android.model.Tournament;
import com.lorvebex.android.provider.ProviderContract;
import com.lorvebex.android.provider.SubmissionQueries;
import com.lorvebex.android.remoteapi.requests.FishSubmission;
import com.lorvebex.android.remoteapi.requests.FishSubmissionWrapper;
import com.lorvebex.android.room.FDRoomDatabase;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.photo.MediaSubmitter;
import app.sync.SyncAdapter2;
import dialog.submit.SubmitToAnotherDialogFragment;
import holder.ItemHolder;
import standin.Model;
import w7.UserPreferences;

/** My submissions: the list, a catch kept on this phone, and a catch only the server has. */
public class MySubmissionsTest extends SubmitTestBase {
    private final FDApplication app = FDApplication.getInstance();
    private long host;
    private long angler;
    private long division;
    private long bass;

    private void createAngler() {
        host = server.createUser("hal@example.com", "secret-pass", "Hal", "Host");
        angler = server.createUser("ann@example.com", "secret-pass", "Ann", "Angler");
        division = server.createDivision("Open");
        bass = server.createSpecies("Bass");
    }

    /**
     * The tournament starts a day ago and ends in two days, so it is running at the test's
     * Instant.now(). It maps the one division to 0.0 and allows only bass.
     */
    private long runningTournament(String name) {
        Instant now = Instant.now();
        return server.createTournament(host, name, now.minus(Duration.ofDays(1)), now.plus(Duration.ofDays(2)), Map.of(division, 0.0), List.of(bass));
    }

    /** A catch with one photo, stored and sent as the photo screen does. */
    private void sendCatch(long timestamp, long tournamentId, long participation, float length) throws IOException {
        // The photo file is named after the timestamp, which also identifies the saved submission,
        // so two catches in one test need different timestamps.
        File photo = new File(app.getFilesDir(), timestamp + ".jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        MediaSubmitter.submitMedia(Uri.fromFile(photo), null);
        List<FishPhoto> photos = List.of(new FishPhoto(Uri.fromFile(photo), true));
        Tournament tournament = FDRoomDatabase.Companion.getInstance().getSecondaryDao().findById(tournamentId);
        SubmissionQueries.saveWrapper(FishSubmissionWrapper.create(timestamp, participation, true, tournament, new Specie(bass, "Bass"),
                length, new Date(), FishSubmission.MeasurementUnit.IN, photos, photos), false);
        // The refresh request makes sure a sync is pending, because runRequestedSync fails when
        // none was requested.
        SyncAdapter2.requestRefresh(app, null);
        runRequestedSync();
    }

    /** The preferences are read through their cache, which is reloaded after the change. */
    private void setBaseUrl(String url) {
        // commit() writes synchronously, so the reload on the next line sees the new url.
        app.getSharedPreferences("LorveBexPrefs", 0).edit().putString("api_base_url", url).commit();
        new UserPreferences().loadAllPreferences();
    }

    @Test
    public void listShowsASentAndAFailedCatchAndTheFailedOneIsResubmitted() throws IOException {
        createAngler();
        long tournament = runningTournament("Spring Bass");
        long participation = server.addParticipation(angler, tournament, division);
        signIn(angler);
        syncTournaments();
        sendCatch(1000L, tournament, participation, 18.5f);
        setBaseUrl("http://127.0.0.1:9/api/");
        sendCatch(2000L, tournament, participation, 12f); // the backend can't be reached
        setBaseUrl(server.baseUrl());

        HelperContentActivity mine = openMySubmissions();
        RecyclerView list = rows(mine.findViewById(android.R.id.list), 2);
        // Position 0 holds the later catch (timestamp 2000) and position 1 the earlier one (1000),
        // so the list puts the newest first.
        ItemHolder failed = (ItemHolder) list.findViewHolderForAdapterPosition(0);
        ItemHolder sent = (ItemHolder) list.findViewHolderForAdapterPosition(1);
        // The length 12f is shown with two decimals after the species name.
        assertEquals("Bass / 12.00", failed.inches.getText().toString());
        // The failed and sent rows show different switcher children, and the test pins those child
        // indexes.
        assertEquals(1, failed.switcher.getDisplayedChild());
        assertEquals(0, sent.switcher.getDisplayedChild());
        assertEquals(0, sent.secondSwitcher.getDisplayedChild());

        failed.itemView.performClick();
        HelperContentActivity details = start(shadowOf(mine).getNextStartedActivity());
        View resubmit = details.findViewById(R.id.resubmit);
        // Resubmit is not usable right after the screen starts, so the test waits until it is
        // shown and enabled before clicking.
        waitFor(() -> resubmit.getVisibility() == View.VISIBLE && resubmit.isEnabled());
        resubmit.performClick();
        runRequestedSync();
        // A device tells the screen's cursor of the change to the table; Robolectric only tells
        // observers of the changed uri itself.
        app.getContentResolver().notifyChange(ProviderContract.SubmissionWrapperColumns.buildUriForTimestamp(2000L), null);
        View another = details.findViewById(R.id.submit_to_another_tournament);
        // Waiting on this button gives the screen time to react to the change before resubmit is
        // checked.
        waitFor(another::isEnabled);

        assertFalse(resubmit.isEnabled());
        // Two uploads share this participation: the first catch and the resubmitted second one.
        assertEquals(2, server.submissions().stream().filter(s -> s.participation == participation).count());
    }

    @Test
    public void serverCatchShowsItsPhotoAndGoesToAnotherTournament() throws IOException {
        createAngler();
        long spring = runningTournament("Spring Bass");
        long summer = runningTournament("Summer Bass");
        // Only the summer tournament gets a category, and that category covers bass.
        server.addCategory(summer, "Largest", "Largest", List.of(bass), null);
        long participation = server.addParticipation(angler, spring, division);
        server.addParticipation(angler, summer, division);
        signIn(angler);
        syncTournaments();
        sendCatch(1000L, spring, participation, 20f);
        SubmissionQueries.deleteByTimestamp(1000L); // sent from another phone: only the server has it

        HelperContentActivity mine = openMySubmissions(); // an empty list asks the server
        runRequestedSync();
        // The single row is the server's copy of the catch that was deleted locally.
        rows(mine.findViewById(android.R.id.list), 1).getChildAt(0).performClick();
        HelperContentActivity details = start(shadowOf(mine).getNextStartedActivity());
        assertEquals(1, rows(details.findViewById(R.id.photos_container), 1).getAdapter().getItemCount());
        // A catch that only the server has does not offer resubmit.
        assertFalse(details.findViewById(R.id.resubmit).isEnabled());

        details.findViewById(R.id.submit_to_another_tournament).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) details.getSupportFragmentManager().findFragmentByTag(SubmitToAnotherDialogFragment.Companion.getTAG())).requireView();
        // Selects the first entry by clicking the row and then its name view; the dialog list has
        // to hold at least two entries first.
        rows(dialog.findViewById(R.id.rv_items), 2).getChildAt(0).performClick();
        rows(dialog.findViewById(R.id.rv_items), 2).getChildAt(0).findViewById(R.id.name).performClick();
        dialog.findViewById(R.id.bt_ok).performClick();
        // The dialog reports the outcome in tv_info, which the test waits to see become visible.
        waitFor(() -> dialog.findViewById(R.id.tv_info).getVisibility() == View.VISIBLE);

        assertEquals("Your catch was submitted to Summer Bass.", ((TextView) dialog.findViewById(R.id.tv_info)).getText().toString());
        Model.Submission copy = server.submissions().stream().filter(s -> s.tournament == summer).findFirst().get();
        // The forwarded copy keeps the 20-inch length of the catch it was made from.
        assertEquals(20.0, copy.measuredValue, 0.001);
    }
}
