/*
 * Checks that a signed-in angler's home screen fills its list from a tournaments sync and that
 * each card opens the right screen. openHome seeds the server with one running and one upcoming
 * tournament for the angler, signs the angler in, starts ContentActivity and drains the main
 * looper. runRequestedTournamentsSync then waits for the tournaments-only sync that home requests,
 * and runs SyncAdapter2 itself with that request's extras. list waits for the adapter to hold both
 * rows and lays them out, so the tests can read and click child views.
 */
package home;

import static home.Screens.layOut;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvebex.android.FDApplication;
import com.lorvebex.android.R;
import com.lorvebex.android.activity.ContentActivity;
import com.lorvebex.android.activity.TournamentDetailsActivity;
import com.lorvebex.android.activity.TournamentLeaderboardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;

import app.account.AccountSetup;
import app.sync.SyncAdapter2;
import data.BackendTest;

/** The home screen (ContentActivity's first screen): the user's tournaments, and their cards. */
public class HomeTest extends BackendTest {

    /** Signs in an angler in a running and an upcoming tournament, and opens home. */
    private ContentActivity openHome() {
        // The host only creates the tournaments and is never added as a participant, so the
        // angler's list should hold exactly two.
        long host = server.createUser("host@example.com", "secret-pass", "Hal", "Host");
        long angler = server.createUser("ann@example.com", "secret-pass", "Ann", "Angler");
        long division = server.createDivision("Open");
        Instant now = Instant.now();
        // Starts nine days ahead and ends ten days ahead, so it is upcoming; it has one division
        // with a zero fee.
        server.addParticipation(angler, server.createTournament(host, "Fall Walleye",
                now.plus(Duration.ofDays(9)), now.plus(Duration.ofDays(10)), Map.of(division, 0.0), List.of()), division);
        // Started a day ago and ends two days ahead, so it is running now; it is added second but
        // expected first in the list.
        server.addParticipation(angler, server.createTournament(host, "Spring Bass",
                now.minus(Duration.ofDays(1)), now.plus(Duration.ofDays(2)), Map.of(division, 0.0), List.of()), division);
        signIn(angler);
        // setup() takes the activity through create, start and resume before get() returns it.
        ContentActivity home = Robolectric.buildActivity(ContentActivity.class).setup().get();
        // Runs the work the activity posted to the main thread while starting, which includes its
        // sync request.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Waits for home to ask for the tournaments sync, then runs it as the sync framework would. */
    private static void runRequestedTournamentsSync() throws InterruptedException {
        FDApplication app = FDApplication.getInstance();
        Account account = AccountSetup.getAccount(app);
        // The request's "sync_type" extra is compared with this value; -1 below stands for a
        // request without that extra, so such a request never matches.
        int tournamentsOnly = SyncAdapter2.SyncType.TournamentsOnly.getValue();
        waitFor(() -> {
            ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, "com.lorvebex.android");
            return status != null && status.syncExtras.getInt("sync_type", -1) == tournamentsOnly;
        });
        // The sync framework does not run requested syncs in the test, so the adapter runs here
        // with the extras the request carried, no provider client and a fresh SyncResult that is
        // not read.
        new SyncAdapter2(app, false).onPerformSync(account,
                ShadowContentResolver.getStatus(account, "com.lorvebex.android").syncExtras, "com.lorvebex.android", null, new SyncResult());
    }

    /**
     * The adapter fills only after the sync's data arrives, so the wait is needed; layout is
     * needed because a RecyclerView that was never laid out has no child views, and getChildAt
     * would return null.
     */
    private static RecyclerView list(ContentActivity home) throws InterruptedException {
        RecyclerView list = home.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        layOut(list);
        return list;
    }

    @Test
    public void anEmptyListSyncsTheTournamentsAndShowsTheJoinedOnes() throws InterruptedException {
        ContentActivity home = openHome();

        // The sync must run before list() waits, or the adapter would never reach two items.
        runRequestedTournamentsSync();
        RecyclerView list = list(home);

        // Running tournaments come first.
        assertEquals("Spring Bass", ((TextView) list.getChildAt(0).findViewById(R.id.top_text)).getText().toString());
        // Fall Walleye starts later, so it is the second row.
        assertEquals("Fall Walleye", ((TextView) list.getChildAt(1).findViewById(R.id.top_text)).getText().toString());
    }

    @Test
    public void aCardOpensTheLeaderboardWhileRunningAndTheDetailsBefore() throws InterruptedException {
        ContentActivity home = openHome();
        runRequestedTournamentsSync();
        RecyclerView list = list(home);

        // getNextStartedActivity hands out started intents in order, so each click is read right
        // after it to pair a card with its intent.
        list.getChildAt(0).performClick();
        Intent running = shadowOf(home).getNextStartedActivity();
        list.getChildAt(1).performClick();
        Intent upcoming = shadowOf(home).getNextStartedActivity();

        // The running tournament's card goes to the leaderboard; the upcoming one's card goes to
        // the details screen.
        assertEquals(TournamentLeaderboardActivity.class.getName(), running.getComponent().getClassName());
        assertEquals(TournamentDetailsActivity.class.getName(), upcoming.getComponent().getClassName());
    }
}
