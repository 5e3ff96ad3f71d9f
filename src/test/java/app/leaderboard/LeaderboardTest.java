/*
 * Drives the tournament leaderboard screens under Robolectric against a backend shared by the
 * whole class. Before each test it creates three users, one division, a bass species and a
 * tournament running from a day ago to two days ahead. Each test adds a category, sends catches
 * through TournamentApi.submitFish as the app does, signs in, opens TournamentLeaderboardActivity
 * and polls its fragments with waitFor until the loaded entries match. Screens opened from the
 * board are built from the intent Robolectric recorded, and fragments are found by walking nested
 * fragment managers. The order of steps matters: data must be on the server before the board
 * loads, and later changes appear only after a sync-finished broadcast or a restart of the board.
 */
package app.leaderboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvebex.android.FDApplication;
import com.lorvebex.android.activity.HelperContentActivity;
import com.lorvebex.android.activity.TournamentLeaderboardActivity;
import com.lorvebex.android.model.Specie;
import com.lorvebex.android.model.Tournament;
import com.lorvebex.android.model.leaderboard.Entry;
import com.lorvebex.android.remoteapi.requests.FishSubmission;
import com.lorvebex.android.remoteapi.requests.FishSubmissionWrapper;
import com.lorvebex.android.remoteapi.responses.FishSubmissionSuccessJSONResponse;
import com.lorvebex.android.utils.SyncUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import api.client.RequestResult;
import api.client.TournamentApi;
import app.adapters.TournamentEntryAdapter;
import app.sync.SyncAdapter2;
import data.BackendTest;
import holder.VerifiedHolder;
import standin.Model;

/** Leaderboards as the app opens them: the leaderboard activity, then an entry's screens. */
public class LeaderboardTest extends BackendTest {
    /**
     * Ids the server returned for the rows seeded before each test; the tests and the submit
     * helper pass them back to the server and the app.
     */
    private long host, ann, bob, division, bass, tournament;

    @Before
    public void seedTournament() {
        host = server.createUser("hal@example.com", "secret-pass", "Hal", "Host");
        ann = server.createUser("ann@example.com", "secret-pass", "Ann", "Angler");
        bob = server.createUser("bob@example.com", "secret-pass", "Bob", "Boater");
        division = server.createDivision("Open");
        bass = server.createSpecies("Bass");
        Instant now = Instant.now();
        // The window starts a day back and ends two days ahead, so the tournament is under way
        // while the test runs.
        tournament = server.createTournament(host, "Spring Bass", now.minus(Duration.ofDays(1)), now.plus(Duration.ofDays(2)),
                Map.of(division, 0.0), List.of(bass));
    }

    @Test
    public void rankingOfVerifiedEntriesRefreshesAfterASyncAndOpensAnEntryWithSeveralFish() {
        // Totals for this stringer: Ann's 20 + 18 = 38 beats Bob's single 25, so Ann is expected
        // first, with one row per angler rather than one per fish.
        server.addCategory(tournament, "Best two", "Stringer", List.of(bass), 2);
        submit(ann, 20, true);
        submit(ann, 18, true);
        submit(bob, 25, true);
        // submit stores each submitter's key in turn, so signing in last leaves the app acting as
        // Bob and downloads his user.
        signIn(bob);

        ActivityController<TournamentLeaderboardActivity> board = openLeaderboard();
        CategoryLeaderboardFragment list = find(board.get(), CategoryLeaderboardFragment.class);
        // Loading runs off the main thread, so the entries are polled; the list stays null until
        // the first load ends.
        waitFor(() -> list.getEntries() != null && list.getEntries().size() == 2);
        assertEquals(List.of("Ann Angler", "Bob Boater"), names(list.getEntries()));
        // Both rows use the verified type because submit marked every catch here as verified.
        assertEquals(TournamentEntryAdapter.TYPE_VERIFIED, adapter(list).getItemViewType(0));
        assertEquals(TournamentEntryAdapter.TYPE_VERIFIED, adapter(list).getItemViewType(1));

        // Bob's third fish only counts once a finished sync refreshes the list.
        submit(bob, 15, true);
        // The submit above replaced the stored key, so Bob signs in again before the app reloads
        // anything.
        signIn(bob);
        // The broadcast imitates the end of a full sync, and the board is expected to reload on
        // it. Bob's total becomes 25 + 15 = 40, which overtakes Ann's 38 and moves him to row 0.
        LocalBroadcastManager.getInstance(FDApplication.getInstance()).sendBroadcast(new Intent("com.lorvebex.android.sync_finished")
                .putExtra("sync_type", SyncAdapter2.SyncType.Everything));
        waitFor(() -> list.getEntries() != null && list.getEntries().size() == 2
                && "Bob Boater".equals(list.getEntries().get(0).getName()));

        // After the re-ranking, position 1 is Ann's entry, the one with two fish.
        list.onItemClick(null, null, 1, 1);
        // The click starts a new screen rather than replacing a fragment, so that screen is built
        // from the recorded intent before its fragment is searched.
        LeaderboardProxyFragment proxy = find(startNext(board.get()).get(), LeaderboardProxyFragment.class);
        RecyclerView submissions = proxy.requireView().findViewById(com.lorvebex.android.R.id.submissions);
        // The adapter may first report a row type of 0, so the test waits until the submissions
        // themselves are bound before it counts them.
        waitFor(() -> submissions.getAdapter() != null && submissions.getAdapter().getItemViewType(0) != 0);
        assertEquals(2, submissions.getAdapter().getItemCount());
        assertEquals(1, submissions.getAdapter().getItemViewType(0));
        assertEquals(1, submissions.getAdapter().getItemViewType(1));
        // In the order of the submission ids
        assertEquals(List.of("20.00", "18.00"), List.of(lengthShown(submissions, 0), lengthShown(submissions, 1)));
    }

    @Test
    public void bracketRoundPagePairsTheRoundsAnglers() {
        // The bracket rounds are timed from this instant: Round 1 runs from twelve hours ago to
        // twelve hours ahead, so it is the current round, and the Final starts only later.
        Instant now = Instant.now();
        long category = server.addCategory(tournament, "Bracket", "Largest", List.of(bass), null);
        server.addBracketRound(category, "Round 1", 2, now.minus(Duration.ofHours(12)), now.plus(Duration.ofHours(12)));
        server.addBracketRound(category, "Final", 1, now.plus(Duration.ofHours(13)), now.plus(Duration.ofDays(1)));
        server.addParticipation(ann, tournament, division);
        server.addParticipation(bob, tournament, division);
        submit(ann, 17, true);
        submit(bob, 21, true);
        // The board is opened as Ann, one of the two paired anglers.
        signIn(ann);

        // The rounds page nests its round fragments in its own child fragment manager, so they are
        // searched there rather than in the activity's manager.
        ActivityController<TournamentLeaderboardActivity> board = openLeaderboard();
        RoundsSubTabsFragment rounds = find(board.get(), RoundsSubTabsFragment.class);
        // Waits until the rounds fragment is attached and one of its round children has loaded
        // both anglers; reading its child manager any earlier could find nothing.
        waitFor(() -> rounds.isAdded() && rounds.getChildFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof BracketRoundLeaderboardFragment && ((BracketRoundLeaderboardFragment) f).getEntries() != null
                        && ((BracketRoundLeaderboardFragment) f).getEntries().size() == 2));
        BracketRoundLeaderboardFragment round = (BracketRoundLeaderboardFragment) rounds.getChildFragmentManager().getFragments()
                .stream().filter(f -> f instanceof BracketRoundLeaderboardFragment).findFirst().get();
        // Ann is listed first even though she ranks second: Bob's 21 beats her 17, so Bob holds
        // rank 1 and the order is not by rank. The shared rs_rank is what places the two in one
        // pairing.
        List<Entry> pair = round.getEntries();
        assertEquals(List.of("Ann Angler", "Bob Boater"), names(pair));
        assertEquals(List.of(2L, 1L), List.of(pair.get(0).getRank(), pair.get(1).getRank()));
        assertEquals(pair.get(0).getRs_rank(), pair.get(1).getRs_rank());
    }

    @Test
    public void hostVerifiesAnEntryWhichThenShowsVerified() {
        server.addCategory(tournament, "Largest", "Largest", List.of(bass), null);
        // The catch is left unverified, so the host's screen below has something to confirm.
        long fish = submit(ann, 19, false);
        signIn(host);

        ActivityController<TournamentLeaderboardActivity> board = openLeaderboard();
        CategoryLeaderboardFragment list = find(board.get(), CategoryLeaderboardFragment.class);
        waitFor(() -> list.getEntries() != null && list.getEntries().size() == 1);
        // The host sees the entry with the unverified row type until it is confirmed.
        assertEquals(TournamentEntryAdapter.TYPE_UNVERIFIED, adapter(list).getItemViewType(0));

        list.onItemClick(null, null, 0, 0);
        // Pausing and stopping the board mirrors the new screen covering it; the board is
        // restarted further down.
        board.pause().stop();
        ActivityController<HelperContentActivity> details = startNext(board.get());
        LeaderboardDetailsForHostFragment verify = find(details.get(), LeaderboardDetailsForHostFragment.class);
        // A visible progress bar means the entry is still loading, so the test waits for it to go
        // before editing.
        waitFor(() -> verify.requireView().findViewById(com.lorvebex.android.R.id.progress_bar).getVisibility() != android.view.View.VISIBLE);
        // Back with an unsaved comment asks first; staying keeps the screen.
        ((android.widget.EditText) verify.requireView().findViewById(com.lorvebex.android.R.id.public_comment)).setText("Nice fish");
        // Only the key-down event is sent; this is enough to raise the leave-changes dialog.
        details.get().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        // The dialog fragment is committed through the main looper, so the looper is run before
        // the fragment is looked up by its tag.
        idle();
        androidx.fragment.app.DialogFragment leave = (androidx.fragment.app.DialogFragment)
                details.get().getSupportFragmentManager().findFragmentByTag("infoDialog");
        assertEquals(details.get().getString(com.lorvebex.android.R.string.leave_changes_are_you_sure), leave.requireArguments().getString("msg"));
        ((androidx.appcompat.app.AlertDialog) leave.getDialog()).getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(details.get().isFinishing());
        verify.requireView().findViewById(com.lorvebex.android.R.id.confirm).performClick();
        waitFor(() -> details.get().isFinishing());
        // The change is checked on the server's own record, not only on the screen.
        assertEquals(Boolean.TRUE, submission(fish).verified);

        // Returning to the board runs restart, start and resume, and the list is then polled until
        // the entry reloads as verified.
        board.restart().start().resume();
        waitFor(() -> list.getEntries() != null && !list.getEntries().isEmpty() && Boolean.TRUE.equals(list.getEntries().get(0).getVerified()));
        assertEquals(TournamentEntryAdapter.TYPE_VERIFIED, adapter(list).getItemViewType(0));
    }

    @Test
    public void hostShufflesAWildCardCategory() {
        // Both anglers get participations at the start because the shuffle orders participation
        // ids, and the test compares those ids below.
        long category = server.addCategory(tournament, "Lotto", "Wild Card", List.of(bass), null);
        long annEntry = server.addParticipation(ann, tournament, division);
        long bobEntry = server.addParticipation(bob, tournament, division);
        submit(ann, 22, true);
        submit(bob, 16, true);
        // A seed whose shuffle puts Bob, the lower score, first.
        long seed = 0;
        // For two items, Collections.shuffle swaps them only when the Random's first nextInt(2)
        // returns 0. The loop therefore stops at the first seed that does this, so the swapped
        // order [Bob, Ann] is known in advance.
        while (!shuffled(List.of(annEntry, bobEntry), seed).equals(List.of(bobEntry, annEntry))) {
            seed++;
        }
        // The server is handed a Random built from that seed, and the test expects its shuffle to
        // produce the same swap.
        server.setRandom(new Random(seed));
        signIn(host);

        ActivityController<TournamentLeaderboardActivity> board = openLeaderboard();
        CategoryLeaderboardFragment list = find(board.get(), CategoryLeaderboardFragment.class);
        waitFor(() -> list.getEntries() != null && list.getEntries().size() == 2);
        // Before the shuffle, the order follows the scores: Ann's 22 is ahead of Bob's 16.
        assertEquals(List.of("Ann Angler", "Bob Boater"), names(list.getEntries()));

        list.requireView().findViewById(com.lorvebex.android.R.id.shuffle).performClick();
        waitFor(() -> list.getEntries() != null && list.getEntries().size() == 2
                && "Bob Boater".equals(list.getEntries().get(0).getName()));
        // The new order must be saved on the server for this category and division, not only shown
        // on the screen.
        assertEquals(List.of(bobEntry, annEntry), server.lottoOrder(tournament, division, category));
    }

    // ------------------------------------------------------------------ helpers

    /** A catch sent by the angler as the app sends it; verified as the host would leave it. */
    private long submit(long user, float inches, boolean verified) {
        // Reuses the angler's participation in this tournament if there is one, otherwise creates
        // it, so repeated catches by one angler land in the same entry.
        long participation = server.participations().stream()
                .filter(p -> p.user == user && p.tournament == tournament).map(p -> p.id).findFirst()
                .orElseGet(() -> server.addParticipation(user, tournament, division));
        // submitFish sends the stored key, so the catch is sent as this user; it also means the
        // signed-in user changes with each call, which is why tests sign in after submitting.
        SyncUtils.setUserKey(server.tokenOf(user));
        Tournament t = new Tournament();
        t.setId(tournament);
        // System.nanoTime gives each wrapper its own timestamp, so several catches in one test
        // don't share one.
        Pair<RequestResult, FishSubmissionSuccessJSONResponse> sent = TournamentApi.submitFish(FishSubmissionWrapper.create(
                System.nanoTime(), participation, true, t, new Specie(bass, "Bass"), inches, new Date(),
                FishSubmission.MeasurementUnit.IN, List.of(), List.of()));
        // The request result must be null before the response is used; a non-null result means the
        // send failed.
        assertNull(sent.first);
        // The verified flag is set directly on the server's record, outside the app, and the
        // change holds only for the server's copy.
        submission(sent.second.id).verified = verified;
        return sent.second.id;
    }

    private static Model.Submission submission(long id) {
        // Searches the server's list by id; Optional.get throws NoSuchElementException if no
        // submission has that id.
        return server.submissions().stream().filter(s -> s.id == id).findFirst().get();
    }

    private static List<Long> shuffled(List<Long> ids, long seed) {
        // The argument comes from List.of, which cannot be changed, so shuffling it in place would
        // throw UnsupportedOperationException; the copy is shuffled instead.
        List<Long> copy = new ArrayList<>(ids);
        Collections.shuffle(copy, new Random(seed));
        return copy;
    }

    private ActivityController<TournamentLeaderboardActivity> openLeaderboard() {
        Intent intent = new Intent(FDApplication.getInstance(), TournamentLeaderboardActivity.class)
                .putExtra("tournament_id", tournament);
        // setup() takes the activity through create, start and resume, as when it is launched.
        return Robolectric.buildActivity(TournamentLeaderboardActivity.class, intent).setup();
    }

    /** The screen the given one started, set up as the system would. */
    @SuppressWarnings("unchecked")
    private static <A extends FragmentActivity> ActivityController<A> startNext(FragmentActivity from) {
        // getNextStartedActivity removes the intent from Robolectric's queue of started
        // activities; if no activity was started it returns null and the next line fails.
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            // The class to build is read from the intent's component, so the controller's type A
            // depends on the caller's cast being right.
            return Robolectric.buildActivity((Class<A>) Class.forName(next.getComponent().getClassName()), next).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The first fragment of that type, searched through the nested fragment managers. */
    private static <F extends Fragment> F find(FragmentActivity activity, Class<F> type) {
        // Fragments can be added late, so the search is retried inside waitFor. found stays empty
        // until an attempt succeeds, which means the result holds the first match of a single
        // depth-first pass.
        List<F> found = new ArrayList<>();
        waitFor(() -> {
            collect(activity.getSupportFragmentManager().getFragments(), type::isInstance, found);
            return !found.isEmpty();
        });
        return found.get(0);
    }

    @SuppressWarnings("unchecked")
    private static <F> void collect(List<Fragment> fragments, Predicate<Fragment> wanted, List<F> into) {
        // Depth first: each fragment is tested before its children. Only added fragments are
        // descended into, because getChildFragmentManager throws IllegalStateException on a
        // fragment that is not attached.
        for (Fragment f : fragments) {
            if (wanted.test(f)) into.add((F) f);
            if (f.isAdded()) collect(f.getChildFragmentManager().getFragments(), wanted, into);
        }
    }

    private static RecyclerView.Adapter<?> adapter(CategoryLeaderboardFragment list) {
        // The board's list is the RecyclerView with id recyclerview; its adapter decides the row
        // types the tests compare.
        return ((RecyclerView) list.requireView().findViewById(com.lorvebex.android.R.id.recyclerview)).getAdapter();
    }

    private static List<String> names(List<? extends Entry> entries) {
        List<String> names = new ArrayList<>();
        for (Entry e : entries) names.add(e.getName());
        return names;
    }

    /** The measured value a submission row shows. */
    @SuppressWarnings("unchecked")
    private static String lengthShown(RecyclerView list, int position) {
        // A new holder is created and bound here instead of reading a laid-out row, so any
        // position can be read whether or not it is on screen. The cast below requires that the
        // row type at that position is built as a VerifiedHolder.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).onBindViewHolder(row, position);
        return ((VerifiedHolder) row).inches.getText().toString();
    }
}
