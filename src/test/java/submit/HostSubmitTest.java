package submit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvebex.android.FDApplication;
import com.lorvebex.android.R;
import com.lorvebex.android.activity.HelperContentActivity;
import com.lorvebex.android.model.Tournament;
import com.lorvebex.android.room.FDRoomDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;

import app.navigation.TournamentNavigator;
import app.screens.ScreenType;
import app.sync.SyncAdapter2;
import data.BackendTest;
import data.SyncPendingShadow;
import standin.Model;

/** The host enters a catch for one of the tournament's anglers, picked from the participants. */
@Config(shadows = {SyncPendingShadow.class, LastLocationShadow.class}, instrumentedPackages = "com.google.android.gms.location")
public class HostSubmitTest extends BackendTest {

    @Test
    public void hostSubmitsForThePickedParticipant() throws InterruptedException {
        long host = server.createUser("hal@example.com", "secret-pass", "Hal", "Host");
        long angler = server.createUser("ann@example.com", "secret-pass", "Ann", "Angler");
        long division = server.createDivision("Open");
        long bass = server.createSpecies("Bass");
        Instant now = Instant.now();
        long tournamentId = server.createTournament(host, "Spring Bass", now.minus(Duration.ofDays(1)), now.plus(Duration.ofDays(2)),
                Map.of(division, 0.0), List.of(bass));
        long participation = server.addParticipation(angler, tournamentId, division);
        signIn(host);
        SyncAdapter2.requestTournamentsRefresh(FDApplication.getInstance());
        SubmitFishTest.runRequestedSync();

        HelperContentActivity from = Robolectric.buildActivity(HelperContentActivity.class,
                new Intent(FDApplication.getInstance(), HelperContentActivity.class).putExtra("fragment_type", ScreenType.MySubmissions)).setup().get();
        Tournament tournament = FDRoomDatabase.Companion.getInstance().getSecondaryDao().findById(tournamentId);
        TournamentNavigator.openHostEnterFish(from, tournament, -1);
        HelperContentActivity screen = Robolectric.buildActivity(HelperContentActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        SubmitFishTest.takePhoto(screen);
        ((EditText) screen.findViewById(R.id.length)).setText("21");

        screen.findViewById(R.id.participant).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("ParticipantsDialog");
        RecyclerView list = awaitRows(picker.getDialog().findViewById(R.id.recyclerview));
        list.getChildAt(0).performClick();
        assertEquals("Ann Angler", ((TextView) screen.findViewById(R.id.participant)).getText().toString());

        screen.findViewById(R.id.submit).performClick();
        SubmitFishTest.runRequestedSync();

        Model.Submission sent = server.submissions().get(0);
        assertEquals(participation, sent.participation);
        assertEquals(1, sent.photos.size());
    }

    /** The participants load in the background; the list is laid out once they are in. */
    private static RecyclerView awaitRows(View view) throws InterruptedException {
        RecyclerView list = (RecyclerView) view;
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getItemCount() < 2); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }
}
