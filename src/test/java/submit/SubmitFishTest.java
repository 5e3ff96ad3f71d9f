package submit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.lorvebex.android.R;
import com.lorvebex.android.activity.ContentActivity;
import com.lorvebex.android.activity.HelperContentActivity;
import com.lorvebex.android.activity.TournamentDetailsActivity;
import com.lorvebex.android.activity.TournamentLeaderboardActivity;
import com.lorvebex.android.room.FDRoomDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.navigation.TournamentNavigator;
import standin.Model;

/** Submitting a catch from the photo screen, as the tournament screen's "enter fish" opens it. */
public class SubmitFishTest extends SubmitTestBase {
    /**
     * Set by joinTournament, which each test calls first.
     */
    private long tournamentId;
    private long participation;

    /** An angler in a running tournament, signed in, with the tournaments synced. */
    private void joinTournament(String... speciesNames) {
        long host = server.createUser("hal@example.com", "secret-pass", "Hal", "Host");
        long angler = server.createUser("ann@example.com", "secret-pass", "Ann", "Angler");
        long division = server.createDivision("Open");
        List<Long> species = new ArrayList<>();
        for (String name : speciesNames) species.add(server.createSpecies(name));
        Instant now = Instant.now();
        // The window runs from a day ago to two days ahead, so the tournament is running when the
        // test starts.
        tournamentId = server.createTournament(host, "Spring Bass", now.minus(Duration.ofDays(1)), now.plus(Duration.ofDays(2)),
                Map.of(division, 0.0), species);
        participation = server.addParticipation(angler, tournamentId, division);
        signIn(angler);
        syncTournaments();
    }

    /** Opens the photo screen from another screen through the navigator; the camera starts with it. */
    private HelperContentActivity openPhotoScreen() {
        HelperContentActivity from = openMySubmissions();
        // My submissions only serves as the activity the navigator starts from; the next intent it
        // records is for the photo screen.
        TournamentNavigator.openEnterFish(from, FDRoomDatabase.Companion.getInstance().getSecondaryDao().findById(tournamentId), participation);
        return start(shadowOf(from).getNextStartedActivity());
    }

    @Test
    public void sentCatchIsUploadedWithItsPhoto() {
        joinTournament("Bass");
        HelperContentActivity screen = openPhotoScreen();
        takePhoto(screen);
        ((EditText) screen.findViewById(R.id.length)).setText("18.5");

        screen.findViewById(R.id.submit).performClick();
        // Submitting finishes the screen before any sync runs; the upload happens only inside
        // runRequestedSync.
        assertTrue(screen.isFinishing());
        runRequestedSync();

        Model.Submission sent = server.submissions().stream().filter(s -> s.tournament == tournamentId).findFirst().get();
        assertEquals(18.5, sent.measuredValue, 0.001);
        assertEquals(1, sent.photos.size());
    }

    /** The screen the given one started, set up as the system would. */
    private static <A extends Activity> A next(Activity from, Class<A> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails fast when the screen started something other than the expected activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        A screen = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return screen;
    }

    @Test
    public void catchEnteredFromHomeThroughTheLeaderboardReachesTheServerUnderTheParticipant() throws InterruptedException {
        joinTournament("Bass", "Pike");
        ContentActivity home = Robolectric.buildActivity(ContentActivity.class).setup().get();
        // Home lists the synced tournament, and clicking its first row opens the leaderboard.
        rows(home.findViewById(R.id.recyclerview), 1).getChildAt(0).performClick();
        TournamentLeaderboardActivity board = next(home, TournamentLeaderboardActivity.class);
        ((Toolbar) board.findViewById(R.id.my_toolbar)).getMenu().performIdentifierAction(R.id.action_tournament_info, 0);
        // Details are reached through the leaderboard toolbar's info action, invoked just above.
        TournamentDetailsActivity details = next(board, TournamentDetailsActivity.class);
        details.findViewById(R.id.enter_fish).performClick();
        HelperContentActivity screen = start(shadowOf(details).getNextStartedActivity());
        takePhoto(screen);
        Thread.sleep(1000); // the app names photo files by the second (ImageFileUtils)
        // A second photo is added through the add button; the sleep above keeps the two photo
        // files from sharing a name.
        screen.findViewById(R.id.add_photo).performClick();
        takePhoto(screen);
        ((Spinner) screen.findViewById(R.id.species)).setSelection(2);
        ((EditText) screen.findViewById(R.id.length)).setText("21");

        screen.findViewById(R.id.submit).performClick();
        runRequestedSync();

        Model.Submission sent = server.submissions().stream().filter(s -> s.tournament == tournamentId).findFirst().get();
        assertEquals(participation, sent.participation);
        assertEquals(server.createSpecies("Pike"), sent.species);
        // Both photos taken on the screen are uploaded.
        assertEquals(2, sent.photos.size());
    }

    @Test
    public void formRefusesACatchWithoutPhotoOrSpecies() {
        joinTournament("Bass", "Pike");
        HelperContentActivity screen = openPhotoScreen();
        ((EditText) screen.findViewById(R.id.length)).setText("12");
        ((Spinner) screen.findViewById(R.id.species)).setSelection(2);

        screen.findViewById(R.id.submit).performClick();
        // The species is already set here, so this refusal comes from the missing photo.
        assertEquals(screen.getString(R.string.toast_no_checked_photos), ShadowToast.getTextOfLatestToast());

        takePhoto(screen);
        ((Spinner) screen.findViewById(R.id.species)).setSelection(0);
        // A photo now exists but position 0 is selected, which the screen refuses as no species.
        screen.findViewById(R.id.submit).performClick();
        assertEquals(screen.getString(R.string.toast_no_species), ShadowToast.getTextOfLatestToast());
        // Neither refusal reached the server, and the screen stays open.
        assertTrue(server.submissions().stream().noneMatch(s -> s.tournament == tournamentId));
        assertFalse(screen.isFinishing());
    }
}
