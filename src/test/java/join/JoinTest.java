/*
 * Drives JoinTournamentActivity through joining a tournament and checks the result both on the
 * server and in the app. open seeds a host, an angler and a one-division tournament with the given
 * fee, signs the angler in, puts the tournament into Room and starts the screen.
 * enterParticipantAndDivision fills the first two stepper steps; a free tournament then joins at
 * once, while a paid one stops at checkout. pay and payOnTheWeb play the billing round trip: the
 * continue button starts WebActivity for a result, the page's return link is followed, and the web
 * screen's result is handed back. checkout and participations read the server's records for the
 * current tournament.
 */
package join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvebex.android.FDApplication;
import com.lorvebex.android.R;
import com.lorvebex.android.activity.ContentActivity;
import com.lorvebex.android.activity.EmailActivity;
import com.lorvebex.android.activity.JoinTournamentActivity;
import com.lorvebex.android.activity.StartActivity;
import com.lorvebex.android.activity.TutorialVideoActivity;
import com.lorvebex.android.activity.WebActivity;
import com.lorvebex.android.room.FDRoomDatabase;
import com.lorvebex.android.user.UserManager;
import com.lorvebex.android.utils.RegionUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import account.ScreenTest;
import api.client.ApiUrls;
import api.client.TournamentApi;
import history.MediaCallback;
import standin.Model;

/**
 * Joining a tournament as the details screen starts it (JoinTournamentActivity with its
 * tournament_id): the participant, the division, then a free join or the checkout of a paid one
 * through the billing stand-in; after joining, the tutorial or the e-mail to friends.
 */
public class JoinTest extends ScreenTest {
    /**
     * Set by open() and read by checkout(), participations() and the assertions; each test calls
     * open() before any of these is read.
     */
    private long angler, division, tournament;
    /**
     * Empty unless a test replaces it before open(), which copies it into the angler's server
     * profile before signing in.
     */
    private Map<String, String> profile = Map.of();

    @Before
    public void runTasksInPlace() {
        // Tasks run their background work in place; their results arrive when the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Granted, so no screen asks for them (its dialog would outlive the test).
        shadowOf(FDApplication.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.POST_NOTIFICATIONS);
    }

    /** A tournament with one division of the given fee, in Room as the details screen left it. */
    private JoinTournamentActivity open(double fee) {
        long host = server.createUser("hal@example.com", "secret-pass", "Hal", "Host");
        angler = server.createUser("ann@example.com", "secret-pass", "Ann", "Angler");
        division = server.createDivision("Open");
        Instant start = Instant.now().plus(Duration.ofDays(5));
        tournament = server.createTournament(host, "Spring Bass", start, start.plus(Duration.ofDays(1)), Map.of(division, fee), List.of());
        server.user(angler).profile.putAll(profile);
        signIn(angler);
        UserManager.invalidateUser();
        // fetchTournament returns a pair whose second item is the tournament stored here, so the
        // screen finds it locally under the tournament_id it is given.
        FDRoomDatabase.Companion.getInstance().getSecondaryDao().insert(TournamentApi.fetchTournament(tournament).second);
        Intent intent = new Intent(FDApplication.getInstance(), JoinTournamentActivity.class).putExtra("tournament_id", tournament);
        JoinTournamentActivity activity = Robolectric.buildActivity(JoinTournamentActivity.class, intent).setup().get();
        // The payment status is asked first; with nothing started its dialog closes.
        waitFor(() -> dialog(activity, "PaymentInfoDialog") == null);
        return activity;
    }

    /** The participant form and the division: the stepper's first two steps. */
    private static void enterParticipantAndDivision(JoinTournamentActivity activity) {
        // Fields one to six take first name, last name, address, phone, zip code and city, in that
        // order.
        type(activity, R.id.field1, "Ann");
        type(activity, R.id.field2, "Angler");
        type(activity, R.id.field3, "1 Lake Road");
        type(activity, R.id.field4, "5551234567");
        type(activity, R.id.field5, "55802");
        type(activity, R.id.field6, "Duluth");
        ((Spinner) activity.findViewById(R.id.country_spinner)).setSelection(RegionUtils.getProfileCountryByCode("US").getIndex() + 1, false);
        // Idling lets the country spinner's listener run, which the state spinner below depends
        // on.
        idle();
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(1, false);
        // Position 1 is the first state; position 0 is the empty choice that
        // theProfilesStateStaysChosenAndNoStateGetsTheAppsMessage shows is refused.
        idle();
        // Leaves the participant step; the division list is created only on the next step.
        next(activity);

        // The division rows exist only once the RecyclerView has been laid out, so getChildAt(0)
        // needs this.
        layOut(activity);
        RecyclerView divisions = activity.findViewById(R.id.divisions);
        Spinner row = divisions.getChildAt(0).findViewById(R.id.spinner);
        // The adapter takes picks the user makes, which start with a touch.
        row.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Position 1 is the first entry after position 0; false skips the selection animation.
        row.setSelection(1, false);
        idle();
        // Leaves the division step; a free tournament joins from here, and a paid one shows
        // checkout.
        next(activity);
    }

    /**
     * The stepper's continue button is found by its "steppers_continue" tag on the decor view,
     * which covers the whole window.
     */
    private static void next(Activity activity) {
        activity.getWindow().getDecorView().findViewWithTag("steppers_continue").performClick();
        idle();
    }

    /**
     * Uses the same fixed 480 by 800 frame as Screens.layOut, but on the whole window, and then
     * idles so work posted during layout runs.
     */
    private static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        idle();
    }

    /**
     * Returns null when no fragment has the tag, which the waits rely on; the cast expects every
     * caller to pass a JoinTournamentActivity.
     */
    private static DialogFragment dialog(Activity activity, String tag) {
        return (DialogFragment) ((JoinTournamentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The address of the billing page's link back to the app, as its web screen would follow it. */
    private static String returnLink(String page) throws IOException {
        // try-with-resources closes the page's stream even when the assertion fails.
        try (InputStream in = new URL(page).openStream()) {
            Matcher link = Pattern.compile("id=\"return\" href=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(link.find());
            return page + link.group(1);
        }
    }

    /** Opens the web screen the pay button asked for, follows the page's link back, and returns its result. */
    private static void payOnTheWeb(JoinTournamentActivity activity, ShadowActivity.IntentForResult request) throws IOException {
        WebActivity web = Robolectric.buildActivity(WebActivity.class, request.intent).setup().get();
        WebView page = web.findViewById(R.id.webview);
        // The web screen must load exactly the address the checkout asked for.
        assertEquals(request.intent.getStringExtra("url"), shadowOf(page).getLastLoadedUrl());
        // Acts as if the page navigated to its return link; WebActivity's client takes that
        // address and finishes with a result.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, returnLink(request.intent.getStringExtra("url")));
        assertTrue(web.isFinishing());
        // Hands the web screen's result code and intent back to the join screen, as the framework
        // would for startActivityForResult.
        shadowOf(activity).receiveResult(request.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        idle();
    }

    /** Checkout step: the payment is set up with the server, then the pay button opens the billing page. */
    private ShadowActivity.IntentForResult pay(JoinTournamentActivity activity) {
        // On the checkout step, continue is the pay button, and it starts WebActivity for a
        // result.
        next(activity);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WebActivity.class.getName(), request.intent.getComponent().getClassName());
        return request;
    }

    /** This tournament's checkout and participations at the stand-in (it serves every test of the class). */
    private Model.Checkout checkout() {
        // null until the screen has set up a checkout with the server, which the waits use as
        // their condition.
        return server.checkouts().stream().filter(c -> c.tournament == tournament).findFirst().orElse(null);
    }

    private List<Model.Participation> participations() {
        // The server is shared by every test of the class, so records are filtered by this test's
        // tournament.
        return server.participations().stream().filter(p -> p.tournament == tournament).toList();
    }

    @Test
    public void aFreeJoinReachesTheServerAndItsCongratulationsOpenTheTutorialOnce() {
        JoinTournamentActivity activity = open(0.0);
        enterParticipantAndDivision(activity);
        // A free join sends the participation and then shows the congratulations dialog.
        waitFor(() -> dialog(activity, "CongratsJoinDialogFragment") != null);

        Model.Participation joined = participations().get(0);
        assertEquals(angler, joined.user);
        assertEquals(tournament, joined.tournament);
        assertEquals(division, joined.division);
        // The app's local participation must have the server's id.
        assertEquals(joined.id, UserManager.getParticipation(tournament).id);

        // The positive button starts the tutorial video, finishes the join screen and clears the
        // tutorial as pending.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(TutorialVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(new MediaCallback().isTutorialPending());
    }

    @Test
    public void aParticipantEmailsFriendsFromTheCongratulations() {
        JoinTournamentActivity activity = open(0.0);
        enterParticipantAndDivision(activity);
        waitFor(() -> dialog(activity, "CongratsJoinDialogFragment") != null);
        // The e-mail button sits inside the dialog's own view, not in the activity's views.
        dialog(activity, "CongratsJoinDialogFragment").requireDialog().findViewById(R.id.email_friends).performClick();
        idle();

        // Builds the e-mail screen from the intent the dialog started, so it gets the same extras.
        EmailActivity email = Robolectric.buildActivity(EmailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        idle();
        ((EditText) email.findViewById(R.id.contacts_completion)).append("bob@example.com ");
        ((EditText) email.findViewById(R.id.contacts_completion)).append("cat@example.com");
        // The addresses above are separated by a space, and each one becomes its own invitation.
        type(email, R.id.content, "Come fishing.");
        shadowOf(email).clickMenuItem(R.id.action_send);
        idle();
        // Recipients reach the server in the order they were typed, each with the angler as the
        // inviter.
        assertEquals(List.of("bob@example.com", "cat@example.com"), server.invitations().stream().map(i -> i.recipient).toList());
        assertEquals(angler, server.invitations().get(0).inviter);
    }

    @Test
    public void aPaidJoinStaysUnpaidUntilTheBillingProviderIsPaid() throws IOException {
        JoinTournamentActivity activity = open(25.0);
        enterParticipantAndDivision(activity);
        // Waits until the server has a checkout and the "PaymentInfo" dialog has gone; that tag
        // differs from the "PaymentInfoDialog" that open() waits on.
        waitFor(() -> checkout() != null && dialog(activity, "PaymentInfo") == null);
        Model.Checkout checkout = checkout();
        // The fee of 25.0 is shown as "$ 25.00".
        assertEquals("$ 25.00", text(activity, R.id.item_price));

        ShadowActivity.IntentForResult request = pay(activity);
        assertEquals(ApiUrls.getParticipationCheckoutRedirectUrl(tournament, checkout.id), request.intent.getStringExtra("url"));
        // The first return comes before the server counts the checkout as paid, so there is no
        // congratulations, no participation on the server and none in the app.
        payOnTheWeb(activity, request);
        assertNull(dialog(activity, "congrats"));
        assertFalse(checkout().paid);
        assertTrue(participations().isEmpty());
        assertNull(UserManager.getParticipation(tournament));

        // markPaid returns the participation id that the server creates on payment.
        long participation = server.markPaid(checkout.id);
        // A second checkout round trip now finds the payment and shows the congratulations with
        // its message visible.
        payOnTheWeb(activity, pay(activity));
        waitFor(() -> dialog(activity, "congrats") != null
                && dialog(activity, "congrats").requireView().findViewById(R.id.tv_info).getVisibility() == View.VISIBLE);
        // The message is the joined-congratulations string formatted with the tournament's name.
        assertEquals(String.format(FDApplication.getInstance().getString(R.string.tourney_joined_congrats_msg), "Spring Bass"),
                ((TextView) dialog(activity, "congrats").requireView().findViewById(R.id.tv_info)).getText().toString());
        assertEquals(participation, UserManager.getParticipation(tournament).id);
    }

    @Test
    public void theProfilesStateStaysChosenAndNoStateGetsTheAppsMessage() {
        // A complete address with state MN, so the participant form opens already filled.
        profile = Map.of("address_1", "1 Lake Road", "phone_number", "5551234567", "zip_code", "55802", "city", "Duluth",
                "country", "US", "state", "MN");
        JoinTournamentActivity activity = open(0.0);
        layOut(activity);
        Spinner states = activity.findViewById(R.id.spinner);
        // The state from the profile stays selected when the form is shown.
        assertEquals("Minnesota", ((RegionUtils.State) states.getSelectedItem()).getName());

        // Position 0 is the empty state choice.
        states.setSelection(0, false);
        idle();
        next(activity);
        assertEquals(activity.getString(R.string.error_state_empty), ShadowToast.getTextOfLatestToast());
        // The stepper stays on the first step, so the division list was never created.
        assertNull(activity.findViewById(R.id.divisions));
    }

    @Test
    public void aRejectedPromoCodeShowsTheServersReasonAndAnAcceptedOneLowersTheTotal() {
        // Only SPRING20 exists; applying it should lower the amount due from 25.0 to 20.0.
        server.addPromoCode(0, "SPRING20", null, 20.0);
        JoinTournamentActivity activity = open(25.0);
        enterParticipantAndDivision(activity);
        waitFor(() -> checkout() != null && dialog(activity, "PaymentInfo") == null);

        type(activity, R.id.promo_code, "BOGUS");
        click(activity, R.id.bt_apply);
        // A refused code leaves the server's reason on the promo field and no code on the
        // checkout.
        waitFor(() -> "Invalid promo code.".equals(errorOf(activity, R.id.promo_frame)));
        assertNull(checkout().promoCode);

        // Typed in lower case, yet the checkout stores it as SPRING20, so the match does not
        // depend on case.
        type(activity, R.id.promo_code, "spring20");
        click(activity, R.id.bt_apply);
        waitFor(() -> "$ 20.00".equals(text(activity, R.id.total_label)));
        assertEquals("SPRING20", checkout().promoCode);
        assertEquals(20.0, checkout().amountDue, 0.001);
    }

    @Test
    public void theFirstStartAfterSignInPlaysTheTutorialWhichLeadsToTheContent() {
        // A fresh user, not made through open(), so the tutorial has not been played for them.
        signIn(server.createUser("ann@example.com", "secret-pass", "Ann", "Angler"));
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // On the first start after sign-in, StartActivity starts the tutorial video instead of the
        // content screen.
        Intent tutorial = shadowOf(start).getNextStartedActivity();
        assertEquals(TutorialVideoActivity.class.getName(), tutorial.getComponent().getClassName());

        TutorialVideoActivity video = Robolectric.buildActivity(TutorialVideoActivity.class, tutorial).setup().get();
        // The video view has a player attached as soon as the screen is set up.
        assertNotNull(((PlayerView) video.findViewById(R.id.video_view)).getPlayer());
        waitFor(video::isFinishing); // played to its end
        // When the video ends, the tutorial screen goes on to the content screen.
        assertEquals(ContentActivity.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());

        // A second start goes straight to the content screen, so the tutorial plays only once.
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(ContentActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
