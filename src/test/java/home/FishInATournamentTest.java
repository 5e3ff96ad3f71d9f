/*
 * Drives the "fish in a tournament" screen inside HelperFIATContentActivity, with its list loaded
 * from the backend. Each test starts with an empty server so the counted rows are its own, and
 * builds the activity without setting it up, so tournaments can be created before the first load.
 * One test pages through the list and a search; the other feeds in a location fix and sorts by
 * distance. Both poll with waitFor, because loading finishes on other threads and reaches the list
 * only through the main looper.
 */
package home;

import static home.Screens.layOut;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.SearchManager;
import android.content.Intent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvebex.android.FDApplication;
import com.lorvebex.android.R;
import com.lorvebex.android.activity.HelperFIATContentActivity;
import com.lorvebex.android.model.TournamentHeader;
import com.lorvebex.android.views.SameSelectedEnabledSpinner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;

import app.screens.ScreenType;
import data.BackendTest;

/** "Fish in a tournament": upcoming tournaments from the server, searched, paged and sorted. */
public class FishInATournamentTest extends BackendTest {
    /**
     * Set by open and used by the tournament helper, so open must run before any tournament is
     * created.
     */
    private long host;
    private long division;

    /** Each test counts what the screen lists, so none sees another's tournaments. */
    @Before
    public void emptyServer() throws IOException {
        // Restarting gives a fresh server that may answer at a new base URL, so the app's
        // preference is pointed at it again.
        stopServer();
        startServer();
        useServer();
    }

    private long tournament(String name, int startsInDays) {
        // Each tournament lasts one day and starts the given number of days from now, so every one
        // is upcoming and the start dates decide the order.
        Instant start = Instant.now().plus(Duration.ofDays(startsInDays));
        return server.createTournament(host, name, start, start.plus(Duration.ofDays(1)), Map.of(division, 0.0), List.of());
    }

    /** Signs in and opens the screen as the home button does. */
    private ActivityController<HelperFIATContentActivity> open() {
        host = server.createUser("host@example.com", "secret-pass", "Hal", "Host");
        division = server.createDivision("Open");
        signIn(server.createUser("ann@example.com", "secret-pass", "Ann", "Angler"));
        Intent intent = new Intent(FDApplication.getInstance(), HelperFIATContentActivity.class)
                .putExtra("fragment_type", ScreenType.FishInATournament);
        // The activity is only built, not set up, so the test can create tournaments before the
        // screen loads them.
        return Robolectric.buildActivity(HelperFIATContentActivity.class, intent);
    }

    private static String name(ListView list, int position) {
        // Reads the tournament row's name through the adapter, so rows that are not laid out can
        // be read too.
        return ((TournamentHeader) list.getAdapter().getItem(position)).getName();
    }

    @Test
    public void searchesAndLoadsTheSecondPageAtTheEnd() throws InterruptedException {
        ActivityController<HelperFIATContentActivity> screen = open();
        // Creates 25 upcoming tournaments: River 1 to River 3 start first, and Lake 4 to Lake 25
        // follow.
        for (int day = 1; day <= 3; day++) tournament("River " + day, day);
        for (int day = 4; day <= 25; day++) tournament("Lake " + day, day);
        ListView list = screen.setup().get().findViewById(android.R.id.list);
        // A page of 20 and the footer.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 21 && name(list, 0).equals("River 1"));

        // The search reaches the activity through onNewIntent. Of the 25, 22 names contain "lake",
        // so again a page of 20 plus the footer shows 21 rows, with Lake 4 first.
        screen.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "lake"));
        waitFor(() -> list.getAdapter().getCount() == 21 && name(list, 0).equals("Lake 4"));
        // Scrolled to the end: the last tournament row is selected, as the footer row can't be.
        list.setSelection(list.getAdapter().getCount() - 2);
        layOut(list);
        // Reaching the end loads the last two lakes: 22 tournament rows plus the footer make 23.
        waitFor(() -> list.getAdapter().getCount() == 23);

        // Index 21 is the last lake row, and the footer is at 22.
        assertEquals("Lake 25", name(list, 21));
        // Scrolling to the end again, with no more results to load, changes the footer to the
        // no-more-items text.
        list.setSelection(list.getAdapter().getCount() - 2);
        layOut(list);
        assertEquals(FDApplication.getInstance().getString(R.string.tournaments_no_more_items),
                ((TextView) list.getChildAt(list.getChildCount() - 1).findViewById(android.R.id.text1)).getText().toString());
    }

    @Test
    public void aFixOfTheLocationServiceSortsByDistance() throws InterruptedException {
        ActivityController<HelperFIATContentActivity> screen = open();
        // Far Lake starts on day 1 and Near Pond on day 2, so the order by start date puts Far
        // Lake first; two tournaments plus the footer make 3 rows.
        long far = tournament("Far Lake", 1);
        server.tournament(far).latitude = 10.0;
        server.tournament(far).longitude = 10.0;
        long near = tournament("Near Pond", 2);
        server.tournament(near).latitude = 45.0;
        server.tournament(near).longitude = -90.0;
        HelperFIATContentActivity activity = screen.setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 && name(list, 0).equals("Far Lake"));

        // A fix of the device's location service reaches the activity's fused location client.
        Location fix = lastLocation(45.1, -90.1);
        // lastLocation only records the fix as last known; simulateLocation also delivers it to
        // listeners, and the looper is then run so the delivery takes place.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        ((SameSelectedEnabledSpinner) activity.findViewById(R.id.toolbar_spinner)).setSelection(2);

        // The application's stored location must be the simulated fix, which shows that the fix
        // reached the app. Once the list is re-sorted, Near Pond should move to the top.
        assertEquals(fix.getLatitude(), FDApplication.getInstance().getLocation().getLatitude(), 1e-9);
        waitFor(() -> name(list, 0).equals("Near Pond"));
    }
}
