/*
 * Calls TournamentApi directly against the fake backend and checks the pair each call returns. On
 * success the second element is the parsed response, and the login test also checks that the first
 * is null. On failure the response is null and the RequestResult's message is the server's own
 * text, whether the server sent it as non-field errors, a detail on a 404 or a field error.
 */
package api.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.lorvebex.android.remoteapi.responses.LoginJSONResponse;
import com.lorvebex.android.remoteapi.responses.TournamentListJSONResponse;

import org.junit.Test;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;

import data.BackendTest;

public class TournamentApiTest extends BackendTest {

    @Test
    public void loginReturnsTheTokenOrTheServersError() {
        long user = server.createUser("ann@example.com", "secret-pass", "Ann", "Angler");

        Pair<RequestResult, LoginJSONResponse> ok = TournamentApi.login("ann@example.com", "secret-pass");
        // A null RequestResult means no error.
        assertNull(ok.first);
        assertEquals(server.tokenOf(user), ok.second.token);

        // DRF non_field_errors
        Pair<RequestResult, LoginJSONResponse> wrong = TournamentApi.login("ann@example.com", "nope-nope");
        assertNull(wrong.second);
        assertEquals("Unable to log in with provided credentials.", wrong.first.message);
    }

    @Test
    public void tournamentListPagesAndReportsDetailErrors() {
        long host = server.createUser("host@example.com", "secret-pass", "Hal", "Host");
        signIn(host);
        Instant start = Instant.now().plus(Duration.ofDays(3));
        // Five tournaments with a page size of 3: page 1 holds 3 and reports a count of all 5, and
        // page 2 holds the remaining 2.
        for (int i = 0; i < 5; i++) {
            server.createTournament(host, "Cup " + i, start, start.plus(Duration.ofDays(1)), Map.of(), List.of());
        }

        Pair<RequestResult, TournamentListJSONResponse> first = TournamentApi.fetchTournaments(null, 1, 3, null, false);
        Pair<RequestResult, TournamentListJSONResponse> second = TournamentApi.fetchTournaments(null, 2, 3, null, false);
        assertEquals(5, first.second.count);
        assertEquals(3, first.second.results.size());
        assertEquals(2, second.second.results.size());

        // DRF detail, on a 404
        Pair<RequestResult, TournamentListJSONResponse> past = TournamentApi.fetchTournaments(null, 3, 3, null, false);
        // Page 3 lies past the 5 items, so the server's detail message becomes the error.
        assertNull(past.second);
        assertEquals("Invalid page.", past.first.message);
    }

    @Test
    public void registrationShowsFieldErrors() {
        // The field error for the email is compared whole; the password one is matched only by its
        // "too short" part.
        assertEquals("Enter a valid email address.",
                TournamentApi.register("not-an-email", "secret-pass", "Bo", "Bait", "5550100").first.message);
        assertTrue(TournamentApi.register("bo@example.com", "short", "Bo", "Bait", "5550100").first.message
                .contains("too short"));
    }
}
