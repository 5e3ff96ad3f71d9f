/*
 * Follows the host's path for entering a catch. A host and an angler exist, but only the angler
 * takes part in the running tournament. The host signs in, syncs the tournaments and opens the
 * host entry screen from my submissions. After a photo and a length are entered, a participant is
 * picked in a dialog, and the upload is checked to carry that angler's participation and one
 * photo.
 */
package submit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvebex.android.R;
import com.lorvebex.android.activity.HelperContentActivity;
import com.lorvebex.android.room.FDRoomDatabase;

import org.junit.Test;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;

import app.navigation.TournamentNavigator;
import standin.Model;

/** The host enters a catch for one of the tournament's anglers, picked from the participants. */
public class HostSubmitTest extends SubmitTestBase {

    @Test
    public void hostSubmitsForThePickedParticipant() {
        long host = server.createUser("hal@example.com", "secret-pass", "Hal", "Host");
        long angler = server.createUser("ann@example.com", "secret-pass", "Ann", "Angler");
        long division = server.createDivision("Open");
        Instant now = Instant.now();
        long tournamentId = server.createTournament(host, "Spring Bass", now.minus(Duration.ofDays(1)), now.plus(Duration.ofDays(2)),
                Map.of(division, 0.0), List.of(server.createSpecies("Bass")));
        long participation = server.addParticipation(angler, tournamentId, division);
        signIn(host);
        syncTournaments();
        HelperContentActivity from = openMySubmissions();
        // The navigator only records an intent on the given activity; start() below builds the
        // screen from that intent.
        TournamentNavigator.openHostEnterFish(from, FDRoomDatabase.Companion.getInstance().getSecondaryDao().findById(tournamentId), -1);
        HelperContentActivity screen = start(shadowOf(from).getNextStartedActivity());
        takePhoto(screen);
        ((EditText) screen.findViewById(R.id.length)).setText("21");

        screen.findViewById(R.id.participant).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("ParticipantsDialog");
        // Waits for at least two rows in the participant list and lays it out, so the first row's
        // view exists and can be clicked.
        RecyclerView participants = rows(picker.getDialog().findViewById(R.id.recyclerview), 2);
        participants.getChildAt(0).performClick();
        assertEquals("Ann Angler", ((TextView) screen.findViewById(R.id.participant)).getText().toString());

        screen.findViewById(R.id.submit).performClick();
        runRequestedSync();

        Model.Submission sent = server.submissions().get(0);
        assertEquals(participation, sent.participation);
        assertEquals(1, sent.photos.size());
    }
}
