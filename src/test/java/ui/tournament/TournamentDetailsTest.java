/*
 * Opens TournamentDetailsActivity with a tournament_id extra, after writing that tournament to
 * Room. It checks what the tabs show to a newcomer, a participant and the host, and what the
 * host's tools change on the server. seed() creates a host, one participating angler, an Open
 * division and a tournament five days ahead, and makes AsyncTask work run on the calling thread.
 * openAs() signs the user in, stores the fetched tournament, starts the screen and calls idle().
 * page() finds a tab's fragment so that lookups stay inside that page.
 */
package ui.tournament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.Spinner;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorvebex.android.FDApplication;
import com.lorvebex.android.R;
import com.lorvebex.android.activity.ContentActivity;
import com.lorvebex.android.activity.EmailActivity;
import com.lorvebex.android.activity.JoinTournamentActivity;
import com.lorvebex.android.activity.SetUpTournamentActivity;
import com.lorvebex.android.activity.TournamentDetailsActivity;
import com.lorvebex.android.remoteapi.responses.ParticipantListJSONResponse;
import com.lorvebex.android.room.FDRoomDatabase;
import com.lorvebex.android.user.UserManager;
import com.lorvebex.android.utils.RegionUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.client.RequestResult;
import api.client.TournamentApi;
import data.BackendTest;
import standin.Model;
import w7.UserPreferences;

/** The tournament details screen, opened with a tournament_id as the app opens it, and the host's tools. */
public class TournamentDetailsTest extends BackendTest {
    private final Context app = FDApplication.getInstance();
    /**
     * Ids the server hands out in seed(). Each test adds its own users and data on top of them.
     */
    private long host, angler, division, tournament;

    @Before
    public void seed() {
        // Tasks run their background work in place; their results arrive when the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        host = server.createUser("hal@example.com", "secret-pass", "Hal", "Host");
        angler = server.createUser("ann@example.com", "secret-pass", "Ann", "Angler");
        division = server.createDivision("Open");
        Instant start = Instant.now().plus(Duration.ofDays(5));
        // One division at fee 0.0, and no species.
        tournament = server.createTournament(host, "Spring Bass", start, start.plus(Duration.ofDays(1)), Map.of(division, 0.0), List.of());
        // Ann stays the only participant until a test adds more, and the email-all count of one
        // relies on that.
        server.addParticipation(angler, tournament, division);
    }

    /** Signs in, then saves the tournament to Room as TournamentTask does. */
    private TournamentDetailsActivity openAs(long user) {
        signIn(user);
        UserManager.invalidateUser();
        // The second item of the fetched pair, the tournament, goes into Room before the screen
        // starts. The delete test later checks that it is gone from there.
        FDRoomDatabase.Companion.getInstance().getSecondaryDao().insert(TournamentApi.fetchTournament(tournament).second);
        Intent intent = new Intent(app, TournamentDetailsActivity.class).putExtra("tournament_id", tournament);
        TournamentDetailsActivity activity = Robolectric.buildActivity(TournamentDetailsActivity.class, intent).setup().get();
        idle();
        return activity;
    }

        private static void showTab(Activity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(position);
        idle();
    }

    /** The page of the given class; pages share view ids, so views are looked up in their page. */
    private static <T extends Fragment> T page(TournamentDetailsActivity activity, Class<T> type) {
        // Scans every fragment the activity's manager holds and returns the first of the given
        // type. If there is none, the test fails.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void click(Fragment page, int id) {
        page.requireView().findViewById(id).performClick();
        idle();
    }

    /** Answers the yes/no dialog the screen showed. */
    private static void confirm(TournamentDetailsActivity activity) {
        // The delete actions show their yes/no dialog under the tag infoDialog, and only the
        // positive button is pressed.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("infoDialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void participantsSeeFourTabsTheHostFiveAndAJoinResultClosesTheScreen() {
        long newcomer = server.createUser("nina@example.com", "secret-pass", "Nina", "New");
        // Nina has no participation, and her screen must show four tabs with Overview first.
        TournamentDetailsActivity details = openAs(newcomer);
        TabLayout tabs = details.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Overview", tabs.getTabAt(0).getText().toString());

        click(page(details, OverviewFragment.class), R.id.join_now);
        ShadowActivity shadow = shadowOf(details);
        // The join screen is started for a result with request code 99. An OK result fed back must
        // close the details screen.
        ShadowActivity.IntentForResult join = shadow.getNextStartedActivityForResult();
        assertEquals(JoinTournamentActivity.class.getName(), join.intent.getComponent().getClassName());
        assertEquals(99, join.requestCode);
        shadow.receiveResult(join.intent, Activity.RESULT_OK, null);
        assertTrue(details.isFinishing());

        // A second screen opened as host in the same test shows a fifth tab, Participants, at
        // index 4.
        TabLayout hostTabs = openAs(host).findViewById(R.id.tabLayout);
        assertEquals(5, hostTabs.getTabCount());
        assertEquals("Participants", hostTabs.getTabAt(4).getText().toString());
    }

    /** The text of the given view in each row the page's list shows. */
    private static List<String> rows(Fragment page, int list, int text) {
        RecyclerView rows = page.requireView().findViewById(list);
        List<String> texts = new ArrayList<>();
        // Only attached children are read, so it gives the text of each laid-out row in screen
        // order.
        for (int i = 0; i < rows.getChildCount(); i++) texts.add(((TextView) rows.getChildAt(i).findViewById(text)).getText().toString());
        return texts;
    }

    @Test
    public void theTabsShowTheTournamentsSponsorsPrizesAndPhotos() {
        server.addSponsor(tournament, "Lake Tackle", "Rods and reels");
        server.addSponsor(tournament, "Bait Barn", "Live bait");
        server.addPrize(tournament, 2, "Runner-up", "A cooler");
        // The prizes are added rank 2 first, yet must list with Winner first. The sponsors keep
        // the order they were added in.
        server.addPrize(tournament, 1, "Winner", "A kayak");
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};
        // Both photos use the same bytes; only their titles are compared.
        server.addPhoto(tournament, "dock.png", "image/png", png, "The dock at dawn");
        server.addPhoto(tournament, "weigh-in.png", "image/png", png, "Last year's weigh-in");
        TournamentDetailsActivity details = openAs(angler);
        showTab(details, 1);
        assertEquals(List.of("Lake Tackle", "Bait Barn"), rows(page(details, SponsorsFragment.class), R.id.recyclerview, R.id.name));
        showTab(details, 2);
        assertEquals(List.of("Winner", "Runner-up"), rows(page(details, PrizesFragment.class), R.id.recyclerview, R.id.name));
        showTab(details, 3);
        assertEquals(List.of("The dock at dawn", "Last year's weigh-in"), rows(page(details, PhotosFragment.class), R.id.photos_container, R.id.title));
    }

    @Test
    public void hostEditsTheTournamentFromItsDraftWithItsStoredState() {
        // Place, phone, country and state go into the tournament's info map on the server before
        // the screen fetches it.
        Map.of("body_of_water", "Lake Pepin", "zip_code", "55041", "phone", "555-123-4567", "country", "US", "state", "MN")
                .forEach(server.tournament(tournament).info::put);
        TournamentDetailsActivity details = openAs(host);
        click(page(details, OverviewFragment.class), R.id.edit);

        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(SetUpTournamentActivity.class.getName(), next.getComponent().getClassName());
        // Edit stores the tournament as the new-tournament draft in UserPreferences with the same
        // id, then starts the stepper.
        assertEquals(tournament, new UserPreferences().getNewTournament().getId());
        SetUpTournamentActivity stepper = Robolectric.buildActivity(SetUpTournamentActivity.class, next).setup().get();
        idle();
        View steps = stepper.findViewById(R.id.steppersView);
        steps.findViewWithTag("steppers_continue").performClick(); // contact
        idle();
        // Past the contact page, the stored state MN shows as Minnesota in the state spinner, and
        // continue is on with no other input.
        assertEquals("Minnesota", ((RegionUtils.State) ((Spinner) stepper.findViewById(R.id.spinner)).getSelectedItem()).getName());
        assertTrue(steps.findViewWithTag("steppers_continue").isEnabled());
    }

    @Test
    public void hostDeletesTheTournamentOnTheServerAndInRoom() {
        TournamentDetailsActivity details = openAs(host);
        click(page(details, OverviewFragment.class), R.id.delete);
        confirm(details);

        // After confirmation, the record must be gone from the server and from Room,
        // ContentActivity must be started, and this screen must be finishing.
        assertNull(server.tournament(tournament));
        assertNull(FDRoomDatabase.Companion.getInstance().getSecondaryDao().findById(tournament));
        assertEquals(ContentActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        assertTrue(details.isFinishing());
    }

    @Test
    public void hostPagesSearchesDownloadsAndRemovesParticipants() {
        // The 24 added anglers plus Ann make 25 participants, more than one page.
        for (int i = 0; i < 24; i++) {
            long user = server.createUser("p" + i + "@example.com", "secret-pass", "Pat" + i, "Angler");
            server.addParticipation(user, tournament, division);
        }
        TournamentDetailsActivity details = openAs(host);
        showTab(details, 4);
        ParticipantsFragment participants = page(details, ParticipantsFragment.class);
        RecyclerView list = participants.requireView().findViewById(R.id.recyclerview);
        // A page of 20 rows plus the footer row gives 21 items.
        assertEquals(20 + 1, list.getAdapter().getItemCount()); // a page, and the footer

        // Asking for more loads the remaining 5, leaving 25 rows and the footer.
        participants.shouldLoadMore(2, list.getAdapter().getItemCount());
        idle();
        assertEquals(25 + 1, list.getAdapter().getItemCount());

        // A search for a name nobody has must return no error result and an empty list.
        Pair<RequestResult, ParticipantListJSONResponse> none = TournamentApi.fetchParticipants("1", "20", tournament, "Nobody");
        assertNull(none.first);
        assertEquals(0, none.second.results.size());

        click(participants, R.id.download);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request pdf = shadowOf(downloads).getRequest(0); // the shadow counts from 0
        assertTrue(shadowOf(pdf).getUri().toString().endsWith("/tournaments/" + tournament + "/participants_pdf/"));
        // The PDF request goes to this tournament's participants_pdf path and carries the host's
        // token in an Authorization header.
        assertEquals(Pair.create("Authorization", "Token " + server.tokenOf(host)), shadowOf(pdf).getRequestHeaders().get(0));

        // A click on the first row comes before delete. After confirming, 24 of the 25
        // participations remain.
        list.getChildAt(0).performClick();
        click(participants, R.id.delete);
        confirm(details);
        assertEquals(24, server.participations().stream().filter(p -> p.tournament == tournament).count());
        assertEquals(app.getString(R.string.participant_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hostEmailsAllParticipantsAndAnInviteWithoutAddressIsRefused() {
        TournamentDetailsActivity details = openAs(host);
        showTab(details, 4);
        click(page(details, ParticipantsFragment.class), R.id.email_all);

        EmailActivity emailAll = Robolectric.buildActivity(EmailActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        idle();
        ((EditText) emailAll.findViewById(R.id.content)).setText("Lines in at six.");
        shadowOf(emailAll).clickMenuItem(R.id.action_send);
        idle();
        // Email all reaches every participant, here only Ann, as one invitation on the email_all
        // channel.
        List<Model.Invitation> sent = server.invitations();
        assertEquals(1, sent.size());
        assertEquals("ann@example.com", sent.get(0).recipient);
        assertEquals("email_all", sent.get(0).channel);
        assertEquals(app.getString(R.string.email_sent), ShadowToast.getTextOfLatestToast());

        Bundle args = new Bundle();
        args.putLong("tournament_id", tournament);
        Intent invite = new Intent(app, EmailActivity.class).putExtra("fragment_args", args);
        EmailActivity email = Robolectric.buildActivity(EmailActivity.class, invite).setup().get();
        idle();
        ((EditText) email.findViewById(R.id.contacts_completion)).append("bob");
        ((EditText) email.findViewById(R.id.content)).setText("Come fishing.");
        shadowOf(email).clickMenuItem(R.id.action_send);
        idle();
        assertEquals(1, server.invitations().size());
        assertEquals(app.getString(R.string.email_error_no_receivers), ShadowToast.getTextOfLatestToast());
        assertFalse(email.isFinishing());

        ((EditText) email.findViewById(R.id.contacts_completion)).append(" bob@example.com");
        shadowOf(email).clickMenuItem(R.id.action_send);
        idle();
        assertEquals(List.of("ann@example.com", "bob@example.com"), server.invitations().stream().map(i -> i.recipient).toList());
    }
}
