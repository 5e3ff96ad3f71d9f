/*
 * Drives SetUpTournamentActivity, a multi-page stepper, under Robolectric against the server
 * fixture from BackendTest, and checks that what the pages collect lands in the tournament the
 * server records. Helpers type into fields, pick spinner entries, dates and buttons, and call
 * idle() after each step. next() presses the stepper's continue button only when it is enabled.
 * publish() ends the stepper, builds the summary screen from the intent it started, presses create
 * and waits for the congratulations dialog. The tests cover a standard tournament, a bracket
 * tournament, rehosting a past one from Home's list, and the checks that keep continue off or the
 * page in place.
 */
package tournamentsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.lorvebex.android.FDApplication;
import com.lorvebex.android.R;
import com.lorvebex.android.activity.ContentActivity;
import com.lorvebex.android.activity.HelperContentNoMenuActivity;
import com.lorvebex.android.activity.SetUpTournamentActivity;
import com.lorvebex.android.activity.TournamentDetailsActivity;
import com.lorvebex.android.utils.RegionUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.account.AccountSetup;
import app.sync.SyncAdapter2;
import data.BackendTest;
import standin.Model;
import ui.datepicker.DateTimePickerFragment;
import w7.UserPreferences;

/**
 * Setting up a tournament with the stepper (started as Home starts it), publishing it from the
 * summary to the stand-in, and rehosting a past one from Home.
 */
public class SetUpTournamentTest extends BackendTest {
    /**
     * Ten days ahead keeps every picked date in the future on any run day, up to START plus four
     * days. The asserts compare the stored start with it as a LocalDate in the default zone.
     */
    private static final LocalDate START = LocalDate.now().plusDays(10);

    /**
     * Set by openStepper or by the rehost test, before the screens open.
     */
    private long host;

    // ------------------------------------------------------------------ helpers

    /** Signs in a host and starts the stepper as TournamentNavigator does; waits for its assets. */
    private SetUpTournamentActivity openStepper() throws InterruptedException {
        // Seeds one user, one division and two species, and the host is signed in before the
        // stepper starts.
        host = server.createUser("hal@example.com", "secret-pass", "Hal", "Host");
        server.createDivision("Open");
        server.createSpecies("Bass");
        server.createSpecies("Pike");
        signIn(host);
        SetUpTournamentActivity stepper = Robolectric.buildActivity(SetUpTournamentActivity.class,
                new Intent(FDApplication.getInstance(), SetUpTournamentActivity.class)).setup().get();
        // setup() returns before the species arrive. The wait ends once UserPreferences lists
        // exactly two species, matching the two seeded ones, which the species picks later rely
        // on.
        waitFor(() -> new UserPreferences().getSpecies() != null && new UserPreferences().getSpecies().length == 2);
        return stepper;
    }

            private static View continueButton(FragmentActivity stepper) {
        // The continue button is found by its view tag inside the stepper view, not by an id.
        return stepper.findViewById(R.id.steppersView).findViewWithTag("steppers_continue");
    }

    /** Presses continue (it must be on) and lets the next page come up. */
    private static void next(FragmentActivity stepper) {
        View button = continueButton(stepper);
        // Failing here, instead of clicking a disabled button, points at the page whose checks did
        // not pass.
        assertTrue("continue is off", button.isEnabled());
        button.performClick();
        idle();
    }

    private static void type(FragmentActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        idle();
    }

    private static void click(FragmentActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Opens the picker from the date view and picks the day (at noon). */
    private static void pickDate(FragmentActivity activity, int dateViewId, LocalDate day) {
        click(activity, dateViewId);
        DateTimePickerFragment picker = (DateTimePickerFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("DateTimePickerFragment");
        // DatePicker months count from zero, so a LocalDate month of 6 is passed as 5.
        picker.datePicker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        View view = picker.requireView();
        // The time is chosen in the same fragment: choose_time first, then the time view is set to
        // 12:00, then ok.
        view.findViewById(R.id.choose_time).performClick();
        TimePicker time = view.findViewById(R.id.time_picker);
        time.setHour(12);
        time.setMinute(0);
        view.findViewById(R.id.ok).performClick();
        idle();
    }

    private static void select(FragmentActivity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        idle();
    }

    /** Contact (prefilled but the phone), tournament information, and the type page. */
    private static void fillFirstPages(FragmentActivity stepper, boolean bracket) {
        // Only the phone has to be typed on the contact page. The helper then fills the
        // information page and moves past the type page, clicking the bracket radio only when
        // asked, so the caller ends on the divisions page.
        type(stepper, R.id.field4, "555-123-4567");
        next(stepper);
        fillInformation(stepper);
        next(stepper);
        if (bracket) {
            click(stepper, R.id.radio_bracket);
        }
        next(stepper);
    }

    private static void fillInformation(FragmentActivity stepper) {
        fillPlace(stepper);
        pickDate(stepper, R.id.start_date, START);
        pickDate(stepper, R.id.end_date, START.plusDays(4));
    }

    /** The information page but its dates. */
    private static void fillPlace(FragmentActivity stepper) {
        Spinner countries = stepper.findViewById(R.id.country_spinner);
        // Index 0 is skipped. Every later entry whose code is US gets selected, so if there were
        // several, the last match would stay selected.
        for (int i = 1; i < countries.getCount(); i++) {
            if ("US".equals(((RegionUtils.Country) countries.getItemAtPosition(i)).getCode())) {
                select(stepper, R.id.country_spinner, i);
            }
        }
        // On this page R.id.spinner holds RegionUtils.State items. Position 1 is picked only after
        // the country has been chosen.
        select(stepper, R.id.spinner, 1);
        type(stepper, R.id.field2, "Lake Pepin");
        type(stepper, R.id.field3, "55041");
        type(stepper, R.id.field1, "Spring Bass");
    }

    /** The divisions page: adds the prefilled open division at a fee. */
    private static void addDivision(FragmentActivity stepper) {
        // field3 takes the fee, 25, which the first test later reads back from divisionFees. The
        // name field keeps its prefilled division.
        type(stepper, R.id.field3, "25");
        click(stepper, R.id.add_division);
    }

    private static void addSpecies(FragmentActivity stepper, String name) {
        type(stepper, R.id.field1, name);
        click(stepper, R.id.add_specie);
    }

    /** Finishes the stepper and publishes the summary; returns the summary screen. */
    private static HelperContentNoMenuActivity publish(SetUpTournamentActivity stepper) throws InterruptedException {
        next(stepper); // the final step
        // The final step starts the summary screen and finishes the stepper. The summary is then
        // built from that same intent.
        Intent summaryIntent = shadowOf(stepper).getNextStartedActivity();
        assertTrue(stepper.isFinishing());
        HelperContentNoMenuActivity summary = Robolectric.buildActivity(HelperContentNoMenuActivity.class,
                summaryIntent).setup().get();
        idle();
        RecyclerView rows = summary.findViewById(R.id.summaries);
        // The list is measured and laid out by hand at 480 by 1600, so its rows exist as child
        // views and the create button can be found and clicked.
        layOut(rows);
        rows.findViewById(R.id.button_create).performClick();
        // The progress dialog has to be showing right after the click, before the wait below.
        assertTrue("please wait is up", ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> congrats(summary) != null);
        return summary;
    }

    /**
     * Returns null until the fragment tagged CongratsDialog has been added, which lets publish()
     * poll on it.
     */
    private static AlertDialog congrats(FragmentActivity summary) {
        DialogFragment dialog = (DialogFragment) summary.getSupportFragmentManager().findFragmentByTag("CongratsDialog");
        return dialog == null ? null : (AlertDialog) dialog.getDialog();
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
    }

    private static Model.Tournament lastTournament() {
        List<Model.Tournament> all = server.tournaments();
        // Takes the last tournament the server lists and relies on the newest being last. An empty
        // list would throw here.
        return all.get(all.size() - 1);
    }

    private static List<Model.Category> categoriesOf(long tournamentId) {
        // Keeps only the server's categories whose tournament field matches the given id.
        return server.categories().stream().filter(c -> c.tournament == tournamentId).toList();
    }

    // ------------------------------------------------------------------ tests

    @Test
    public void aStandardTournamentIsSetUpAndPublishedPendingApproval() throws InterruptedException {
        SetUpTournamentActivity stepper = openStepper();
        fillFirstPages(stepper, false);
        // After the prefilled Open division at fee 25, a second Open at 40 must be refused with
        // the duplicate toast.
        addDivision(stepper);
        type(stepper, R.id.field2, "Open");
        type(stepper, R.id.field3, "40");
        click(stepper, R.id.add_division);
        assertEquals(stepper.getString(R.string.error_division_duplicate), ShadowToast.getTextOfLatestToast());
        next(stepper);
        addSpecies(stepper, "Bass");
        next(stepper);
        // A Stringer on Bass with quantity 99999999999 is refused with the error string formatted
        // with 1 and 100, and the category list stays empty.
        select(stepper, R.id.spinner, 2); // Stringer
        select(stepper, R.id.spinner2, 1); // Bass
        type(stepper, R.id.field1, "99999999999");
        click(stepper, R.id.add_category);
        assertEquals(stepper.getString(R.string.error_category_stringer, 1, 100), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) stepper.findViewById(R.id.categories)).getAdapter().getItemCount());
        // Largest on Bass needs no quantity and becomes the one category.
        select(stepper, R.id.spinner, 1); // Largest
        select(stepper, R.id.spinner2, 1); // Bass
        click(stepper, R.id.add_category);
        next(stepper);
        HelperContentNoMenuActivity summary = publish(stepper);

        // The server record must carry the typed name, the standard type, START as its local start
        // day, the 25 fee, one species and the Largest category.
        Model.Tournament created = lastTournament();
        assertEquals("Spring Bass", created.name);
        assertEquals("standard", created.type);
        assertEquals(START, LocalDate.ofInstant(created.start, ZoneId.systemDefault()));
        assertEquals(Double.valueOf(25.0), created.divisionFees.values().iterator().next());
        assertEquals(1, created.species.size());
        assertEquals("Largest", categoriesOf(created.id).get(0).type);
        // The host is not approved: the congratulations say the tournament waits for approval.
        AlertDialog dialog = congrats(summary);
        assertEquals(summary.getString(R.string.tourney_created_pending_msg),
                ((TextView) dialog.findViewById(R.id.congrats_msg)).getText().toString());
        // OK leads on to the created tournament's details.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The details screen must be started with the created tournament's id under tournament_id.
        // The default of -1 makes a missing extra fail.
        Intent details = shadowOf(summary).getNextStartedActivity();
        assertEquals(TournamentDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(created.id, details.getLongExtra("tournament_id", -1));
    }

    @Test
    public void aBracketTournamentGetsItsTwoRoundsButNoneThatEndsBeforeItStarts() throws InterruptedException {
        SetUpTournamentActivity stepper = openStepper();
        // The bracket type is chosen on the type page, and the division is added as in the
        // standard test.
        fillFirstPages(stepper, true);
        addDivision(stepper);
        next(stepper);
        addSpecies(stepper, "Pike");
        addSpecies(stepper, "Bass");
        next(stepper);
        // field1 takes the quantity 5, which the stored Stringer category must carry.
        type(stepper, R.id.field1, "5");
        Spinner picks = stepper.findViewById(R.id.spinner2);
        // Pike's position is read because the order of species in the spinner is not fixed. If
        // position 1 shows Pike, 3 - 1 = 2 selects Bass first; otherwise 3 - 2 = 1 does. The
        // second select then switches to Pike, and only Pike may end up stored.
        int pike = picks.getItemAtPosition(1).toString().equals("Pike") ? 1 : 2;
        select(stepper, R.id.spinner2, 3 - pike); // Bass, then the angler changes it to Pike
        select(stepper, R.id.spinner2, pike);
        next(stepper);
        // A round that ends before it starts is refused.
        pickDate(stepper, R.id.start_date, START.plusDays(3));
        pickDate(stepper, R.id.end_date, START.plusDays(2));
        click(stepper, R.id.add_round);
        assertEquals(stepper.getString(R.string.error_end_earlier), ((TextView) stepper.findViewById(R.id.error)).getText().toString());
        assertFalse(continueButton(stepper).isEnabled());
        // The final, then the round of 4 before it.
        pickDate(stepper, R.id.start_date, START.plusDays(2));
        pickDate(stepper, R.id.end_date, START.plusDays(3));
        click(stepper, R.id.add_round);
        pickDate(stepper, R.id.start_date, START);
        pickDate(stepper, R.id.end_date, START.plusDays(1));
        click(stepper, R.id.add_round);
        next(stepper);
        publish(stepper);

        Model.Tournament created = lastTournament();
        assertEquals("bracket", created.type);
        Model.Category stringer = categoriesOf(created.id).stream().filter(c -> c.type.equals("Stringer")).findFirst().get();
        assertEquals(Integer.valueOf(5), stringer.quantity);
        assertEquals(List.of(server.createSpecies("Pike")), stringer.species);
        assertEquals(2, stringer.rounds.size());
        assertEquals(List.of(2, 4), stringer.rounds.stream().map(r -> r.capacity).toList());
    }

    @Test
    public void aPastTournamentIsRehostedFromHome() throws InterruptedException {
        host = server.createUser("hal@example.com", "secret-pass", "Hal", "Host");
        long division = server.createDivision("Open");
        long bass = server.createSpecies("Bass");
        // The past tournament ran a year ago over two days. Its info map gets place, phone,
        // country and state, so the copy can carry them.
        Instant lastYear = Instant.now().minus(Duration.ofDays(365));
        long past = server.createTournament(host, "Spring Bass", lastYear, lastYear.plus(Duration.ofDays(2)),
                Map.of(division, 20.0), List.of(bass));
        server.tournament(past).info.put("body_of_water", "Lake Pepin");
        server.tournament(past).info.put("zip_code", "55041");
        server.tournament(past).info.put("phone", "555-123-4567");
        server.tournament(past).info.put("country", "US");
        server.tournament(past).info.put("state", "MN");
        server.addCategory(past, "Largest Bass", "Largest", List.of(bass), null);
        signIn(host);

        ContentActivity home = Robolectric.buildActivity(ContentActivity.class).setup().get();
        idle();
        // Home asks for the tournaments sync; it runs as the sync framework would run it.
        Account account = AccountSetup.getAccount(FDApplication.getInstance());
        // Home only requests the sync. The wait ends once a status exists for the account and
        // authority, and the adapter is then run by hand with that request's extras.
        waitFor(() -> ShadowContentResolver.getStatus(account, "com.lorvebex.android") != null);
        new SyncAdapter2(FDApplication.getInstance(), false).onPerformSync(account,
                ShadowContentResolver.getStatus(account, "com.lorvebex.android").syncExtras, "com.lorvebex.android", null,
                new SyncResult());
        RecyclerView list = home.findViewById(R.id.recyclerview);
        // After the sync, the list must show exactly the one past tournament.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        layOut(list);
        // For this past tournament, the first row's button must carry the rehost label.
        View rehost = list.getChildAt(0).findViewById(R.id.button);
        assertEquals(home.getString(R.string.home_list_btn_rehost), ((TextView) rehost).getText().toString());
        rehost.performClick();
        idle();
        Intent intent = shadowOf(home).getNextStartedActivity();
        SetUpTournamentActivity stepper = Robolectric.buildActivity(SetUpTournamentActivity.class, intent).setup().get();
        idle();

        next(stepper); // contact, from the past tournament
        // The copy has everything but its dates.
        assertEquals("Spring Bass", ((EditText) stepper.findViewById(R.id.field1)).getText().toString());
        // New dates are the only input the information page is given here.
        pickDate(stepper, R.id.start_date, START);
        pickDate(stepper, R.id.end_date, START.plusDays(4));
        assertTrue("country and state kept", continueButton(stepper).isEnabled());
        next(stepper);
        next(stepper); // type
        // The type, division, species and category pages already hold the copied values, so
        // continue is pressed straight through.
        next(stepper); // divisions
        next(stepper); // species
        next(stepper); // categories
        publish(stepper);

        Model.Tournament rehosted = lastTournament();
        // rehostParent links the copy to the past tournament. The start is the new date, while
        // country, state and category name come from the old one.
        assertEquals(Long.valueOf(past), rehosted.rehostParent);
        assertEquals(START, LocalDate.ofInstant(rehosted.start, ZoneId.systemDefault()));
        assertEquals(List.of("US", "MN"), List.of(rehosted.info.get("country"), rehosted.info.get("state")));
        assertEquals("Largest Bass", categoriesOf(rehosted.id).get(0).name);
    }

    @Test
    public void noDatesAnEmptyNameOrNoDivisionKeepsTheStepperOnThePage() throws InterruptedException {
        SetUpTournamentActivity stepper = openStepper();
        type(stepper, R.id.field4, "555-123-4567");
        next(stepper);
        fillPlace(stepper);
        // fillPlace leaves both dates empty, so continue is off.
        assertFalse("no dates", continueButton(stepper).isEnabled());
        pickDate(stepper, R.id.start_date, START);
        pickDate(stepper, R.id.end_date, START.plusDays(4));
        // Clearing the name sets an error on its TextInputLayout and turns continue off again.
        type(stepper, R.id.field1, "");
        assertNotNull(((TextInputLayout) stepper.findViewById(R.id.frame1)).getError());
        assertFalse(continueButton(stepper).isEnabled());
        type(stepper, R.id.field1, "Spring Bass");
        next(stepper);
        // The type page is left on its default, which reaches the divisions page with no division
        // added.
        next(stepper);

        // Clicked without next(), so no enabled check applies. With no division, the add_division
        // view must still be in the stepper.
        continueButton(stepper).performClick();
        idle();
        assertNotNull("still on the divisions page", stepper.findViewById(R.id.add_division));
    }
}
