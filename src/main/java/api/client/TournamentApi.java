/*
 * Wraps each backend call the app makes, covering catalogues, tournaments, participants, catches,
 * leaderboards, accounts and invitations, as a static method that returns an Android Pair. The
 * first element of the pair is a RequestResult error and the second is the parsed payload. Several
 * success paths return two nulls. Each method builds a URL from ApiUrls and then sends either
 * query parameters or a Gson-serialised body through HttpRequests. A failure that HttpRequests
 * reports is passed straight back; otherwise the body is parsed as a success type, then as an
 * error type whose field lists are flattened into one message. When nothing specific can be said,
 * networkErrorMessage supplies a generic text, and the application instance supplies strings and
 * location.
 */
package api.client;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.lorvebex.android.FDApplication;
import com.lorvebex.android.R;
import com.lorvebex.android.model.Category;
import com.lorvebex.android.model.Location;
import com.lorvebex.android.model.Tournament;
import com.lorvebex.android.remoteapi.requests.ChangePasswordRequest;
import com.lorvebex.android.remoteapi.requests.FishSubmissionMediaRequest;
import com.lorvebex.android.remoteapi.requests.FishSubmissionRequest;
import com.lorvebex.android.remoteapi.requests.FishSubmissionWrapper;
import com.lorvebex.android.remoteapi.requests.JoinRequest;
import com.lorvebex.android.remoteapi.requests.NewCategoryRequest;
import com.lorvebex.android.remoteapi.requests.NewTournamentRequest;
import com.lorvebex.android.remoteapi.requests.PatchRequest;
import com.lorvebex.android.remoteapi.requests.PushNotificationTokenRequest;
import com.lorvebex.android.remoteapi.requests.SendEmailInvitesToAllRequest;
import com.lorvebex.android.remoteapi.requests.SendInvitesRequest;
import com.lorvebex.android.remoteapi.requests.SendSMSInvitesToAllRequest;
import com.lorvebex.android.remoteapi.requests.UpdateUserPersonalInfoRequest;
import com.lorvebex.android.remoteapi.responses.BaseJSONResponse;
import com.lorvebex.android.remoteapi.responses.DivisionsJSONResponse;
import com.lorvebex.android.remoteapi.responses.EmailInvitesJSONResponse;
import com.lorvebex.android.remoteapi.responses.EmailInvitesSuccessJSONResponse;
import com.lorvebex.android.remoteapi.responses.EntryDetailsJSONResponse;
import com.lorvebex.android.remoteapi.responses.FishPhotoSubmissionErrorJSONResponse;
import com.lorvebex.android.remoteapi.responses.FishPhotoSubmissionSuccessJSONResponse;
import com.lorvebex.android.remoteapi.responses.FishSubmissionErrorJSONResponse;
import com.lorvebex.android.remoteapi.responses.FishSubmissionSuccessJSONResponse;
import com.lorvebex.android.remoteapi.responses.JoinTournamentJSONFailResponse;
import com.lorvebex.android.remoteapi.responses.JoinTournamentJSONResponse;
import com.lorvebex.android.remoteapi.responses.LeaderboardEntriesJSONResponse;
import com.lorvebex.android.remoteapi.responses.LeaderboardsJSONResponse;
import com.lorvebex.android.remoteapi.responses.LoginJSONResponse;
import com.lorvebex.android.remoteapi.responses.MySubmissionsJSONResponse;
import com.lorvebex.android.remoteapi.responses.NewCategoryJSONResponse;
import com.lorvebex.android.remoteapi.responses.NewTournamentJSONResponse;
import com.lorvebex.android.remoteapi.responses.ParticipantListJSONResponse;
import com.lorvebex.android.remoteapi.responses.PushNotificationTokenResponse;
import com.lorvebex.android.remoteapi.responses.RegistrationJSONResponse;
import com.lorvebex.android.remoteapi.responses.ResetPasswordJSONResponse;
import com.lorvebex.android.remoteapi.responses.SpeciesJSONResponse;
import com.lorvebex.android.remoteapi.responses.TournamentHeaderListJSONResponse;
import com.lorvebex.android.remoteapi.responses.TournamentListJSONResponse;
import com.lorvebex.android.remoteapi.responses.UpdateEntryDetailsErrorJSONResponse;
import com.lorvebex.android.remoteapi.responses.UpdateEntryDetailsJSONResponse;
import com.lorvebex.android.remoteapi.responses.UpdateUserDataJSONResponse;
import com.lorvebex.android.remoteapi.responses.UserDataJSONResponse;
import com.lorvebex.android.user.UserManager;
import com.lorvebex.android.utils.CrashReporter;
import com.lorvebex.android.utils.AppUtils;
import com.lorvebex.android.utils.DateFormats;
import com.lorvebex.android.utils.DateUtils2;
import com.lorvebex.android.utils.FileHashes;
import com.lorvebex.android.utils.GSONUtils;
import com.lorvebex.android.utils.GsonFactory;
import com.lorvebex.android.utils.Logs;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import w7.UserPreferences;

/**
 * Declared abstract and holding only static members, so it is used purely as a namespace and is
 * never instantiated.
 */
public abstract class TournamentApi {
    /**
     * Tag used by the debug and verbose Log calls below, which dump request JSON and raw response
     * bodies.
     */
    public static final String TAG = Logs.tagFor(TournamentApi.class);

    /**
     * Shorthand for appendMessage with a trailing newline, used to stack one error line per field.
     * Because a blank or null source adds nothing, fields without errors leave no empty lines
     * behind.
     */
    private static String appendLine(String target, String source) {
        return appendMessage(target, source, true);
    }

    /**
     * Appends the trimmed source to target and adds a newline only when the trimmed text is
     * non-empty and newLine is true. For example, target "a\n" with source "  b " gives "a\nb\n",
     * while source "   " leaves "a\n" unchanged. A null source returns target untouched, so
     * callers may pass formatter output that is null for absent fields.
     */
    private static String appendMessage(String target, String source, boolean newLine) {
        if (source == null) {
            return target;
        }
        source = source.trim();
        target += source;
        if (source.length() > 0 && newLine) {
            target += "\n";
        }

        return target;
    }

    /**
     * Picks a single message from the common error fields, where detail wins over
     * non_field_errors. A null response or one with neither field yields null, which
     * updateUserData reads as success. An empty non_field_errors list still counts as present here
     * and is formatted.
     */
    private static String extractErrorMessage(com.lorvebex.android.remoteapi.responses.BaseJSONResponse response) {
        if (response == null) {
            return null;
        }
        if (response.detail != null) {
            return response.detail;
        }
        if (response.non_field_errors != null) {
            return AppUtils.formatLines(response.non_field_errors);
        }
        return null;
    }

    /**
     * Last-resort message for responses that could not be turned into anything specific. It checks
     * live connectivity at the moment of the call, so the same body can yield the offline text on
     * one attempt and the server-reading text on another.
     */
    static String networkErrorMessage() {
        if (!AppUtils.isNetworkAvailable()) {
            return FDApplication.getInstance().getString(R.string.error_not_online);
        }
        return FDApplication.getInstance().getString(R.string.error_server_reading);
    }

    /**
     * Paged GET of the divisions catalogue. Page numbers travel as decimal strings, so page 2 with
     * pageSize 20 sends page=2 and page_size=20. Success requires a non-null results list; an
     * empty list still counts as success.
     */
    public static Pair<RequestResult, DivisionsJSONResponse> fetchDivisions(
            int page,
            int pageSize) {
        String url = ApiUrls.getDivisionsUrl();
        Map<String, String> params = new java.util.HashMap<String, String>();
        params.put("page", Integer.toString(page));
        params.put("page_size", Integer.toString(pageSize));
        // HttpRequests reports transport or status failure in the first element; when it is set,
        // the body is not examined and that result is returned as is.
        Pair<RequestResult, HttpRequests.ResponseBody> httpRequest = HttpRequests.get(url, params);
        if (httpRequest.first != null) {
            return Pair.create(httpRequest.first, null);
        }

        RequestResult requestResult = null;
        try {
            com.lorvebex.android.remoteapi.responses.DivisionsJSONResponse result =
                    GsonFactory.parseJson(httpRequest.second.getBody(), DivisionsJSONResponse.class);
            // The results list is the only success signal. A body with results and error fields
            // together is still returned as success.
            if (result != null && result.results != null) {
                return Pair.create(null, result);
            }

            // non_field_errors is preferred over detail, and an empty list falls through to detail
            // instead of producing an empty message.
            if (result != null && result.non_field_errors != null && !result.non_field_errors.isEmpty()) {
                requestResult = RequestResult.withMessage(AppUtils.formatLines(result.non_field_errors));
            } else if (result != null && result.detail != null) {
                requestResult = RequestResult.withMessage(result.detail);
            }
        } catch (JsonSyntaxException e) {
            CrashReporter.logJsonParseError(e, httpRequest.second.getBody());
            requestResult = RequestResult.withMessage(FDApplication.getInstance().getString(R.string.error_server_cant_interpret));
        }
        // This point is reached when parsing gave null or a body with neither results nor error
        // text. The body is logged under this call's label before the generic connectivity-based
        // message is returned.
        if (requestResult == null) {
            Logs.logException("performDivisionsCall", (httpRequest.second != null ? httpRequest.second.getBody() : ""), null);
            requestResult = RequestResult.withMessage(networkErrorMessage());
        }

        return Pair.create(requestResult, null);
    }

    /**
     * Same flow as fetchDivisions, but for the species catalogue and with its own log label.
     * Changes to paging or error precedence should be made in both methods.
     */
    public static Pair<RequestResult, SpeciesJSONResponse> fetchSpecies(
            int page,
            int pageSize) {

        String url = ApiUrls.getSpeciesUrl();
        Map<String, String> params = new java.util.HashMap<String, String>();
        params.put("page", Integer.toString(page));
        params.put("page_size", Integer.toString(pageSize));
        Pair<RequestResult, HttpRequests.ResponseBody> httpRequest = HttpRequests.get(url, params);
        if (httpRequest.first != null) {
            return Pair.create(httpRequest.first, null);
        }

        RequestResult requestResult = null;
        try {
            SpeciesJSONResponse result = GsonFactory.parseJson(httpRequest.second.getBody(), SpeciesJSONResponse.class);
            if (result != null && result.results != null) {
                return Pair.create(null, result);
            }

            if (result != null && result.non_field_errors != null && !result.non_field_errors.isEmpty()) {
                requestResult = RequestResult.withMessage(AppUtils.formatLines(result.non_field_errors));
            } else if (result != null && result.detail != null) {
                requestResult = RequestResult.withMessage(result.detail);
            }
        } catch (JsonSyntaxException e) {
            CrashReporter.logJsonParseError(e, httpRequest.second.getBody());
            requestResult = RequestResult.withMessage(FDApplication.getInstance().getString(R.string.error_server_cant_interpret));
        }
        if (requestResult == null) {
            Logs.logException("performSpeciesCall", (httpRequest.second != null ? httpRequest.second.getBody() : ""), null);
            requestResult = RequestResult.withMessage(networkErrorMessage());
        }

        return Pair.create(requestResult, null);
    }

    /**
     * Builds the query for the tournament header list. search is added only when non-null, so an
     * empty string is still sent. The ordering value is lowercased before being sent and before it
     * is compared with the distance option.
     */
    public static Pair<RequestResult, TournamentHeaderListJSONResponse> fetchTournamentHeaders(
            String searchByName, int page, int pageSize, String orderBy, boolean filterByFavorite) {
        Map<String, String> params = new java.util.HashMap<String, String>();

        if (searchByName != null) {
            params.put("search", searchByName);
        }
        params.put("page", Integer.toString(page));
        params.put("page_size", Integer.toString(pageSize));

        if (orderBy != null) {
            params.put("ordering", orderBy.toLowerCase());
            // Distance ordering needs the device position. The lowercased orderBy is compared with
            // the resource string as stored, so only a resource value that is already lowercase
            // can match.
            if (orderBy.toLowerCase().equals(FDApplication.getInstance().getString(R.string.tournament_sort_by_distance_name))) {
                android.location.Location location = FDApplication.getInstance().getLocation();
                // Without a known location the method returns an error before any request is made,
                // rather than sending a distance sort with no reference point.
                if (location == null) {
                    return Pair.create(RequestResult.withMessage(FDApplication.getInstance().getString(R.string.error_location_service_disabled)), null);
                }
                // Longitude comes first; for example, longitude -81.5 and latitude 28.3 produce
                // ordering_point=-81.5,28.3.
                String locationString = location.getLongitude() + "," + location.getLatitude();
                params.put("ordering_point", locationString);
            }
        }

        String url;
        // The favourite filter switches to the home-screen endpoint and sends no date filter. The
        // normal list adds start_date__gt set to the current time, so only tournaments starting
        // after now are requested.
        if (filterByFavorite) {
            url = ApiUrls.getHomeScreenUrl();
        } else {
            url = ApiUrls.getTournamentHeadersUrl();
            String format = DateUtils2.formatNow(new DateFormats());
            params.put("start_date__gt", format);
        }

        Pair<RequestResult, HttpRequests.ResponseBody> httpRequest = HttpRequests.get(url, params);
        if (httpRequest.first != null) {
            return Pair.create(httpRequest.first, null);
        }

        RequestResult requestResult = null;
        try {
            TournamentHeaderListJSONResponse result = GsonFactory.parseJson(httpRequest.second.getBody(), TournamentHeaderListJSONResponse.class);
            if (result != null && result.results != null) {
                return Pair.create(null, result);
            }

            // A page error, such as one for a page past the end, is reported before
            // non_field_errors and detail, so only the first non-empty source appears in the
            // message.
            if (result != null && result.page != null && !result.page.isEmpty()) {
                requestResult = RequestResult.withMessage(AppUtils.formatLines(result.page));
            } else if (result != null && result.non_field_errors != null && !result.non_field_errors.isEmpty()) {
                requestResult = RequestResult.withMessage(AppUtils.formatLines(result.non_field_errors));
            } else if (result != null && result.detail != null) {
                requestResult = RequestResult.withMessage(result.detail);
            }
        } catch (JsonSyntaxException e) {
            CrashReporter.logJsonParseError(e, httpRequest.second.getBody());
            requestResult = RequestResult.withMessage(FDApplication.getInstance().getString(R.string.error_server_cant_interpret));
        }
        // Unlike the catalogue calls, this fallback does not log the body before returning the
        // generic message.
        if (requestResult == null) {
            requestResult = RequestResult.withMessage(networkErrorMessage());
        }

        return Pair.create(requestResult, null);
    }

    /**
     * Mirrors fetchTournamentHeaders parameter for parameter and differs only in the non-favourite
     * URL and the response type. Both methods must be kept in step when filters or ordering
     * change.
     */
    public static Pair<RequestResult, TournamentListJSONResponse> fetchTournaments(String searchByName,
                                                                                   int page, int pageSize,
                                                                                   String orderBy,
                                                                                   boolean filterByFavorite) {
        Map<String, String> params = new java.util.HashMap<String, String>();

        if (searchByName != null) {
            params.put("search", searchByName);
        }
        params.put("page", Integer.toString(page));
        params.put("page_size", Integer.toString(pageSize));

        if (orderBy != null) {
            params.put("ordering", orderBy.toLowerCase());
            if (orderBy.toLowerCase().equals(FDApplication.getInstance().getString(R.string.tournament_sort_by_distance_name))) {
                android.location.Location location = FDApplication.getInstance().getLocation();
                if (location == null) {
                    return Pair.create(RequestResult.withMessage(FDApplication.getInstance().getString(R.string.error_location_service_disabled)), null);
                }
                String locationString = location.getLongitude() + "," + location.getLatitude();
                params.put("ordering_point", locationString);
            }
        }

        String url;
        if (filterByFavorite) {
            url = ApiUrls.getHomeScreenUrl();
        } else {
            url = ApiUrls.getTournamentsUrl();
            String format = DateUtils2.formatNow(new DateFormats());
            params.put("start_date__gt", format);
        }

        Pair<RequestResult, HttpRequests.ResponseBody> httpRequest = HttpRequests.get(url, params);
        if (httpRequest.first != null) {
            return Pair.create(httpRequest.first, null);
        }

        RequestResult requestResult = null;
        try {
            TournamentListJSONResponse result = GsonFactory.parseJson(httpRequest.second.getBody(), TournamentListJSONResponse.class);
            if (result != null && result.results != null) {
                return Pair.create(null, result);
            }

            if (result != null && result.page != null && !result.page.isEmpty()) {
                requestResult = RequestResult.withMessage(AppUtils.formatLines(result.page));
            } else if (result != null && result.non_field_errors != null && !result.non_field_errors.isEmpty()) {
                requestResult = RequestResult.withMessage(AppUtils.formatLines(result.non_field_errors));
            } else if (result != null && result.detail != null) {
                requestResult = RequestResult.withMessage(result.detail);
            }
        } catch (JsonSyntaxException e) {
            CrashReporter.logJsonParseError(e, httpRequest.second.getBody());
            requestResult = RequestResult.withMessage(FDApplication.getInstance().getString(R.string.error_server_cant_interpret));
        }
        if (requestResult == null) {
            requestResult = RequestResult.withMessage(networkErrorMessage());
        }

        return Pair.create(requestResult, null);
    }

    /**
     * GET of one tournament summary with no query parameters. Any body that parses is returned as
     * the tournament: no error fields are inspected, and there is no network-message fallback.
     */
    public static Pair<RequestResult, Tournament> fetchTournament(long id) {
        String url = ApiUrls.getTournamentSummaryUrl(id);
        Pair<RequestResult, HttpRequests.ResponseBody> httpRequest = HttpRequests.get(url, null);
        if (httpRequest.first != null) {
            return Pair.create(httpRequest.first, null);
        }

        try {
            Tournament tournament = GsonFactory.parseJson(httpRequest.second.getBody(), Tournament.class);
            return Pair.create(null, tournament);
        } catch (JsonSyntaxException e) {
            CrashReporter.logJsonParseError(e, httpRequest.second.getBody());
            RequestResult requestResult = RequestResult.withMessage(FDApplication.getInstance().getString(R.string.error_server_cant_interpret));
            return Pair.create(requestResult, null);
        }
    }

    /**
     * Paged GET of a tournament's participations. page and pageSize arrive as strings and are
     * passed through unchanged. The search filter is added only when nameFilter is neither null
     * nor empty, since TextUtils.isEmpty treats both the same.
     */
    public static Pair<RequestResult, ParticipantListJSONResponse> fetchParticipants(String page, String pageSize, long tournamentId, String nameFilter) {
        String url = ApiUrls.getParticipationsUrl(tournamentId);

        Map<String, String> params = new java.util.HashMap<String, String>();
        if (!TextUtils.isEmpty(nameFilter)) {
            params.put("search", nameFilter);
        }
        params.put("page", page);
        params.put("page_size", pageSize);

        Pair<RequestResult, HttpRequests.ResponseBody> httpRequest = HttpRequests.get(url, params);
        if (httpRequest.first != null) {
            return Pair.create(httpRequest.first, null);
        }

        RequestResult requestResult = null;
        try {
            ParticipantListJSONResponse result = GsonFactory.parseJson(httpRequest.second.getBody(), ParticipantListJSONResponse.class);
            if (result != null && result.results != null) {
                return Pair.create(null, result);
            } else {
                if (result != null && result.page != null && !result.page.isEmpty()) {
                    requestResult = RequestResult.withMessage(AppUtils.formatLines(result.page));
                } else if (result != null && result.non_field_errors != null && !result.non_field_errors.isEmpty()) {
                    requestResult = RequestResult.withMessage(AppUtils.formatLines(result.non_field_errors));
                } else if (result != null && result.detail != null) {
                    requestResult = RequestResult.withMessage(result.detail);
                }
            }
        } catch (JsonSyntaxException e) {
            CrashReporter.logJsonParseError(e, httpRequest.second.getBody());
            requestResult = RequestResult.withMessage(FDApplication.getInstance().getString(R.string.error_server_cant_interpret));
        }
        if (requestResult == null) {
            requestResult = RequestResult.withMessage(networkErrorMessage());
        }

        return Pair.create(requestResult, null);
    }

    /**
     * Posts a catch converted from the wrapper into a FishSubmissionRequest JSON body to the
     * tournament's submissions URL. The body is read first as the success type and, only if that
     * parse throws, as the error type. The params map built here is not used by the request.
     */
    public static Pair<RequestResult, FishSubmissionSuccessJSONResponse> submitFish(FishSubmissionWrapper wrapper) {
        String url = ApiUrls.getFishSubmissionsUrl(wrapper.tournamentId);
        Map<String, String> params = new java.util.HashMap<String, String>();
        FishSubmissionRequest req = wrapper.toFishSubmissionRequest();
        String reqJSON = GsonFactory.createGson().toJson(req);

        Pair<RequestResult, HttpRequests.ResponseBody> httpRequest = HttpRequests.post(url, reqJSON);
        if (httpRequest.first != null)
            return Pair.create(httpRequest.first, null);

        RequestResult requestResult = null;
        // Success
        try {
            FishSubmissionSuccessJSONResponse response = GsonFactory.parseJson(httpRequest.second.getBody(), FishSubmissionSuccessJSONResponse.class);
            // A body that parses as the success type is accepted only when the response type is 0.
            // Otherwise the message is the formatted non_field_errors with detail appended
            // directly after it, with no separator added between them.
            if (httpRequest.second.getType().type == 0)		//Success
                return Pair.create(null, response);
            String message = AppUtils.formatLines(response.non_field_errors);
            if (response.detail != null)
                message = message + response.detail;
            return Pair.create(RequestResult.withMessage(message), null);
        } catch (JsonSyntaxException e) {
            // not a success body, parsed as an error body below
        }
        // Error
        try {
            // Read as the error type. A parsed object with every field null is treated as success
            // but carries no payload, so callers get two nulls.
            FishSubmissionErrorJSONResponse response = GsonFactory.parseJson(httpRequest.second.getBody(), FishSubmissionErrorJSONResponse.class);
            if (response != null && (response.measured_value == null && response.unit == null
                    && response.photos == null && response.participation == null
                    && response.species == null && response.non_field_errors == null
                    && response.detail == null)) {
                return Pair.create(null, null);
            }
            // General errors take priority over field errors. If non_field_errors is an empty list
            // and detail is null, requestResult stays null and the generic message is used.
            if (response.non_field_errors != null || response.detail != null) {
                if (response.non_field_errors != null && !response.non_field_errors.isEmpty()) {
                    requestResult = RequestResult.withMessage(AppUtils.formatLines(response.non_field_errors));
                } else if (response.detail != null) {
                    requestResult = RequestResult.withMessage(response.detail);
                }
            } else {
                // Each field's errors are prefixed with the field name and stacked by appendLine.
                // Lists that format to null or blank text add nothing, so a body with only a
                // species error produces a single line.
                String errorString = "";
                errorString = appendLine(errorString, AppUtils.formatPrefixedLines("measured_value", response.measured_value));
                errorString = appendLine(errorString, AppUtils.formatPrefixedLines("participation", response.participation));
                errorString = appendLine(errorString, AppUtils.formatPrefixedLines("photos", response.photos));
                errorString = appendLine(errorString, AppUtils.formatPrefixedLines("unit", response.unit));
                errorString = appendLine(errorString, AppUtils.formatPrefixedLines("species", response.species));
                requestResult = RequestResult.withMessage(errorString);
            }
        } catch (JsonSyntaxException e) {
            CrashReporter.logJsonParseError(e, httpRequest.second.getBody());
            requestResult = RequestResult.withMessage(FDApplication.getInstance().getString(R.string.error_server_cant_interpret));
        }

        // This point is reached when no message could be built. The generic message is returned
        // and the body is logged under the submission label.
        if (requestResult == null) {
            requestResult = RequestResult.withMessage(networkErrorMessage());
            Logs.logException("performFishSubmissionCall", httpRequest.second != null ? httpRequest.second.getBody() : "", null);
        }

        return Pair.create(requestResult, null);
    }

    /**
     * Uploads one photo for an existing catch as a multipart POST. The checksum and modification
     * time are looked up from what was stored earlier for the same media URI, so the hash must
     * have been recorded before this call.
     */
    public static Pair<RequestResult, FishPhotoSubmissionSuccessJSONResponse> submitFishPhoto(long tournamentId, long fishId, FishSubmissionMediaRequest req) {

        String url = ApiUrls.getFishPhotosUrl(tournamentId, fishId);
        Map<String, String> params = new HashMap<>();

        // The first element of the pair is the stored checksum and the second is the modification
        // time in milliseconds; the time is unboxed straight into a long.
        Pair<String, Long> p = FileHashes.loadStoredHash(req.getMediaUriStr());
        String hash = p.first;
        long modDate = p.second;
        params.put("checksum", hash);

        // The file's modification time, not the upload time, is sent as mobile_create_date in ISO
        // form.
        String format = DateUtils2.formatIsoFromMillis(modDate, new DateFormats());
        params.put("mobile_create_date", format);
        // Coordinates of exactly 0 and 0 mean no location, so the location parameter is omitted;
        // any other pair is sent as Location JSON built longitude first.
        if (req.getLatitude() != 0 || req.getLongitude() != 0) {
            Location location = new Location(req.getLongitude(), req.getLatitude());
            params.put("location", GsonFactory.createGson().toJson(location));
        }

        // The file part is named "image" and the other form fields come from params. Any failure
        // is returned before parsing.
        Pair<RequestResult, HttpRequests.ResponseBody> httpRequest = HttpRequests.executeMultipartSafely(url, req.getMediaUriStr(), "image", params, HttpRequests.HttpMethod.POST);
        if (httpRequest.first != null) {
            Log.d(TAG, "photo_ret: " + httpRequest.first);
            return Pair.create(httpRequest.first, null);
        } else {
            Log.d(TAG, "photo_ret: " + httpRequest.second);
        }

        RequestResult requestResult = null;
        // Error
        try {
            // The error type is tried first. A body with no error fields and response type 0
            // counts as success and is parsed again as the success type; if that second parse
            // throws, success is still reported, with a null payload.
            FishPhotoSubmissionErrorJSONResponse response = GsonFactory.parseJson(httpRequest.second.getBody(), FishPhotoSubmissionErrorJSONResponse.class);
            if (response != null && (response.checksum == null && response.image == null
                    && response.non_field_errors == null && response.detail == null
                    && httpRequest.second.getType().type == 0)) // Success
            {
                try {
                    FishPhotoSubmissionSuccessJSONResponse success = GsonFactory.parseJson(httpRequest.second.getBody(), FishPhotoSubmissionSuccessJSONResponse.class);
                    return Pair.create(null, success);
                } catch (JsonSyntaxException e) {
                    return Pair.create(null, null);
                }
            }
            // General errors win over field errors, and the field case labels checksum and image
            // problems separately.
            if (response.non_field_errors != null || response.detail != null) {
                if (response.non_field_errors != null && !response.non_field_errors.isEmpty()) {
                    requestResult = RequestResult.withMessage(AppUtils.formatLines(response.non_field_errors));
                } else if (response.detail != null) {
                    requestResult = RequestResult.withMessage(response.detail);
                }
            } else {
                String errorString = "";
                errorString = appendLine(errorString, AppUtils.formatPrefixedLines("checksum", response.checksum));
                errorString = appendLine(errorString, AppUtils.formatPrefixedLines("image", response.image));
                requestResult = RequestResult.withMessage(errorString);
            }
        } catch (JsonSyntaxException e) {
            // When the body does not fit the error type, it is read as the success type and
            // accepted only if validation_status equals "valid", ignoring case. Any other value
            // becomes a message, so a null status yields "validation status: null".
            try {
                FishPhotoSubmissionSuccessJSONResponse response = GsonFactory.parseJson(httpRequest.second.getBody(), FishPhotoSubmissionSuccessJSONResponse.class);
                if(response.validation_status != null && response.validation_status.equalsIgnoreCase("valid"))
                    return Pair.create(null, response);
                else
                    requestResult = RequestResult.withMessage("validation status: " + response.validation_status);
            } catch (JsonSyntaxException e1) {
                CrashReporter.logJsonParseError(e1, httpRequest.second.getBody());
                requestResult = RequestResult.withMessage(FDApplication.getInstance().getString(R.string.error_server_cant_interpret));
            }
        }
        if (requestResult == null) {
            requestResult = RequestResult.withMessage(networkErrorMessage());
            Logs.logException("performFishSubmissionCall", httpRequest.second != null ? httpRequest.second.getBody() : "", null);
        }

        return Pair.create(requestResult, null);
    }

    /**
     * Same multipart flow as submitFishPhoto, sent to the video URL with the file part named
     * "video_file" and no checksum parameter. The stored hash lookup is used only for its
     * modification time.
     */
    public static Pair<RequestResult, FishPhotoSubmissionSuccessJSONResponse> submitFishVideo(long tournamentId, long fishId, FishSubmissionMediaRequest req) {
        String url = ApiUrls.getFishVideosUrl(tournamentId, fishId);
        Map<String, String> params = new HashMap<>();

        Pair<String, Long> p = FileHashes.loadStoredHash(req.getMediaUriStr());
        long modDate = p.second;

        String format = DateUtils2.formatIsoFromMillis(modDate, new DateFormats());
        params.put("mobile_create_date", format);
        if (req.getLatitude() != 0 || req.getLongitude() != 0) {
            Location location = new Location(req.getLongitude(), req.getLatitude());
            params.put("location", GsonFactory.createGson().toJson(location));
        }

        Pair<RequestResult, HttpRequests.ResponseBody> httpRequest = HttpRequests.executeMultipartSafely(url, req.getMediaUriStr(), "video_file", params, HttpRequests.HttpMethod.POST);
        if (httpRequest.first != null) {
            Log.d(TAG, "video_ret: " + httpRequest.first);
            return Pair.create(httpRequest.first, null);
        } else {
            Log.d(TAG, "video_ret: " + httpRequest.second);
        }

        RequestResult requestResult = null;
        // Error
        try {
            FishPhotoSubmissionErrorJSONResponse response = GsonFactory.parseJson(httpRequest.second.getBody(), FishPhotoSubmissionErrorJSONResponse.class);
            if (response != null && (response.checksum == null && response.image == null
                    && response.non_field_errors == null && response.detail == null
                    && httpRequest.second.getType().type == 0)) // Success
            {
                try {
                    FishPhotoSubmissionSuccessJSONResponse success = GsonFactory.parseJson(httpRequest.second.getBody(), FishPhotoSubmissionSuccessJSONResponse.class);
                    return Pair.create(null, success);
                } catch (JsonSyntaxException e) {
                    return Pair.create(null, null);
                }
            }
            if (response.non_field_errors != null || response.detail != null) {
                if (response.non_field_errors != null && !response.non_field_errors.isEmpty()) {
                    requestResult = RequestResult.withMessage(AppUtils.formatLines(response.non_field_errors));
                } else if (response.detail != null) {
                    requestResult = RequestResult.withMessage(response.detail);
                }
            } else {
                // Field errors for the file still arrive in the error type's image field and are
                // relabelled under "video_file".
                String errorString = appendLine("", AppUtils.formatPrefixedLines("video_file", response.image));
                requestResult = RequestResult.withMessage(errorString);
            }
        } catch (JsonSyntaxException e) {
            // Unlike the photo path, any body that parses as the success type is accepted here,
            // with no check on validation_status.
            try {
                FishPhotoSubmissionSuccessJSONResponse res = GsonFactory.parseJson(httpRequest.second.getBody(), FishPhotoSubmissionSuccessJSONResponse.class);
                return Pair.create(null, res);
            } catch (JsonSyntaxException e1) {
                CrashReporter.logJsonParseError(e1, httpRequest.second.getBody());
                requestResult = RequestResult.withMessage(FDApplication.getInstance().getString(R.string.error_server_cant_interpret));
            }
        }
        if (requestResult == null) {
            requestResult = RequestResult.withMessage(networkErrorMessage());
            Logs.logException("performFishSubmissionCall", httpRequest.second != null ? httpRequest.second.getBody() : "", null);
        }

        return Pair.create(requestResult, null);
    }

    /**
     * GET of an entry's details from a URL the caller already holds in full, so ApiUrls is not
     * consulted.
     */
    public static Pair<RequestResult, EntryDetailsJSONResponse> fetchEntryDetails(String entryDetailsURL) {
        String url = entryDetailsURL;
        Pair<RequestResult, HttpRequests.ResponseBody> httpRequest = HttpRequests.get(url, null);

        if (httpRequest.first != null)
            return Pair.create(httpRequest.first, null);

        RequestResult requestResult = null;
        try {
            EntryDetailsJSONResponse response = GsonFactory.parseJson(httpRequest.second.getBody(), EntryDetailsJSONResponse.class);
            // A null parse result or any error field present means failure. An empty
            // non_field_errors list with a null detail leaves no message, and the generic one is
            // used.
            if (response == null || (response.non_field_errors != null || response.detail != null)) {
                if (response != null && response.non_field_errors != null && !response.non_field_errors.isEmpty()) {
                    requestResult = RequestResult.withMessage(AppUtils.formatLines(response.non_field_errors));
                } else if (response != null && response.detail != null) {
                    requestResult = RequestResult.withMessage(response.detail);
                }
            } else {
                return Pair.create(null, response);
            }
        } catch (JsonSyntaxException e) {
            CrashReporter.logJsonParseError(e, httpRequest.second.getBody());
            requestResult = RequestResult.withMessage(FDApplication.getInstance().getString(R.string.error_server_cant_interpret));
        }
        if (requestResult == null) {
            requestResult = RequestResult.withMessage(networkErrorMessage());
        }

        return Pair.create(requestResult, null);
    }

    /**
     * Posts a join request carrying species id, payment token, total and bump-board quantity to
     * the tournament's participations URL.
     */
    public static Pair<RequestResult, JoinTournamentJSONResponse> joinTournament(long tournamentId, long speciesId, String token, float total, long bumpBoardQuantity) {
        Pair<RequestResult, HttpRequests.ResponseBody> httpRequest;

        String url = ApiUrls.getParticipationsUrl(tournamentId);
        JoinRequest joinRequest = new JoinRequest(speciesId, token, total, bumpBoardQuantity);
        // A dedicated Gson with serializeNulls writes null members as JSON null instead of
        // omitting them from the join body.
        Gson gson = new GsonBuilder().serializeNulls().create();
        String reqJSON = gson.toJson(joinRequest);

        httpRequest = HttpRequests.post(url, reqJSON);
        if (httpRequest.first != null)
            return Pair.create(httpRequest.first, null);

        RequestResult requestResult = null;
        try {
            JoinTournamentJSONResponse response = GsonFactory.parseJson(httpRequest.second.getBody(), JoinTournamentJSONResponse.class);
            // Failure is signalled by general errors, a nested payment error object, or detail,
            // checked in that order. Only the first one that applies shapes the message.
            if (response == null || (response.non_field_errors != null || response.payment != null || response.detail != null)) {
                if (response != null && response.non_field_errors != null && !response.non_field_errors.isEmpty()) {
                    requestResult = RequestResult.withMessage(AppUtils.formatLines(response.non_field_errors));
                } else if (response != null && response.payment != null) {
                    // Payment sub-field errors are concatenated with += rather than appendLine, so
                    // any line breaks come only from the formatter's own output.
                    String errorString = "";
                    errorString += AppUtils.formatPrefixedLines("bumpboard_quantity", response.payment.bumpboard_quantity);
                    errorString += AppUtils.formatPrefixedLines("division", response.payment.division);
                    errorString += AppUtils.formatPrefixedLines("token", response.payment.token);
                    errorString += AppUtils.formatPrefixedLines("total", response.payment.total);
                    errorString += AppUtils.formatPrefixedLines("user", response.payment.user);
                    requestResult = RequestResult.withMessage(errorString);
                } else if (response != null && response.detail != null) {
                    requestResult = RequestResult.withMessage(response.detail);
                }
            } else {
                return Pair.create(null, response);
            }
        } catch (JsonSyntaxException e) {
            // A body that does not fit the success type is tried as the failure type, and its
            // tournament, division, user and id error lists are concatenated in that order.
            try {
                JoinTournamentJSONFailResponse response = GsonFactory.parseJson(httpRequest.second.getBody(), JoinTournamentJSONFailResponse.class);
                String errorString = "";
                errorString += AppUtils.formatLines(response.tournament);
                errorString += AppUtils.formatLines(response.division);
                errorString += AppUtils.formatLines(response.user);
                errorString += AppUtils.formatLines(response.id);
                requestResult = RequestResult.withMessage(errorString);
            } catch (JsonSyntaxException ex) {
                CrashReporter.logJsonParseError(e, httpRequest.second.getBody());
                if (!TextUtils.isEmpty(httpRequest.second.getBody())) {
                    String message = httpRequest.second.getBody();
                    message = message.replace("\"", "");
                    message = message.replace("[", "");
                    message = message.replace("]", "");
                    requestResult = RequestResult.withMessage(message);
                } else {
                    requestResult = RequestResult.withMessage(FDApplication.getInstance().getString(R.string.error_server_cant_interpret));
                }
            }
        }
        if (requestResult == null) {
            requestResult = RequestResult.withMessage(networkErrorMessage());
        }

        return Pair.create(requestResult, null);
    }

    /**
     * GET of every leaderboard of a tournament, parsed into a map keyed by category and division.
     * Only the map is filled from the body; the error fields keep whatever the response
     * constructor leaves in them.
     */
    public static Pair<RequestResult, LeaderboardsJSONResponse> fetchLeaderboards(long tournamentId) {
        String url = ApiUrls.getLeaderboardsUrl(tournamentId);
        Pair<RequestResult, HttpRequests.ResponseBody> httpRequest = HttpRequests.get(url, null);
        if (httpRequest.first != null)
            return Pair.create(httpRequest.first, null);

        RequestResult requestResult = null;
        try {
            LeaderboardsJSONResponse response = new LeaderboardsJSONResponse();
            // The target class is taken from the field's runtime value, so that field must be
            // non-null after construction. Gson receives only the raw class, so nested values take
            // Gson's default untyped forms.
            response.leaderboardsByCategoriesByDivisions = (Map) GsonFactory.parseJson(httpRequest.second.getBody(), response.leaderboardsByCategoriesByDivisions.getClass());

            // With both error fields null, the map is returned as success even if it is empty.
            if (response.non_field_errors == null && response.detail == null) {
                return Pair.create(null, response);
            } else if (response.non_field_errors != null && !response.non_field_errors.isEmpty()) {
                requestResult = RequestResult.withMessage(AppUtils.formatLines(response.non_field_errors));
            } else if (response.detail != null) {
                requestResult = RequestResult.withMessage(response.detail);
            }
        } catch (JsonSyntaxException e) {
            CrashReporter.logJsonParseError(e, httpRequest.second.getBody());
            requestResult = RequestResult.withMessage(FDApplication.getInstance().getString(R.string.error_server_cant_interpret));
        }
        if (requestResult == null) {
            requestResult = RequestResult.withMessage(networkErrorMessage());
        }

        return Pair.create(requestResult, null);
    }

    /**
     * Fetches one page of entries from a leaderboard path the server supplied, with the page size
     * fixed at 32.
     */
    public static Pair<RequestResult, LeaderboardEntriesJSONResponse> fetchLeaderboardEntries(String leaderboardURL, int page) {
        String baseUrl = ApiUrls.getBaseUrl();
        // This avoids doubling the prefix: when the base ends in "/api/" and the path starts with
        // it, every "/api/" in the base is removed. For example, base "x/api/" with path "/api/y"
        // becomes "x" + "/api/y".
        if (baseUrl.endsWith("/api/") && leaderboardURL.startsWith("/api/")) {
            baseUrl = baseUrl.replace("/api/", "");
        }
        String url;
        url = baseUrl + leaderboardURL;
        Map<String, String> params = new java.util.HashMap<>();
        params.put("page", Integer.toString(page));
        params.put("page_size", Integer.toString(32));
        Pair<RequestResult, HttpRequests.ResponseBody> httpRequest = HttpRequests.get(url, params);
        if (httpRequest.first != null)
            return Pair.create(httpRequest.first, null);

        RequestResult requestResult = null;
        try {
            LeaderboardEntriesJSONResponse response = GsonFactory.parseJson(httpRequest.second.getBody(), LeaderboardEntriesJSONResponse.class);
            if (response == null || (response.non_field_errors != null || response.detail != null)) {
                if (response != null && response.non_field_errors != null && !response.non_field_errors.isEmpty()) {
                    requestResult = RequestResult.withMessage(AppUtils.formatLines(response.non_field_errors));
                } else if (response != null && response.detail != null) {
                    requestResult = RequestResult.withMessage(response.detail);
                }
            } else {
                return Pair.create(null, response);
            }
        } catch (JsonSyntaxException e) {
            CrashReporter.logJsonParseError(e, httpRequest.second.getBody());
            requestResult = RequestResult.withMessage(FDApplication.getInstance().getString(R.string.error_server_cant_interpret));
        }
        if (requestResult == null) {
            requestResult = RequestResult.withMessage(networkErrorMessage());
        }

        return Pair.create(requestResult, null);
    }

    /**
     * Paged GET of the current user's own catch submissions. It uses the same null-or-error-fields
     * test as the other detail fetches.
     */
    public static Pair<RequestResult, MySubmissionsJSONResponse> fetchMySubmissions(int page, int pageSize) {
        String url = ApiUrls.getMyFishSubmissionsUrl();
        Map<String, String> params = new java.util.HashMap<String, String>();
        params.put("page_size", Integer.toString(pageSize));
        params.put("page", Integer.toString(page));

        Pair<RequestResult, HttpRequests.ResponseBody> httpRequest = HttpRequests.get(url, params);
        if (httpRequest.first != null)
            return Pair.create(httpRequest.first, null);

        RequestResult requestResult = null;
        try {
            MySubmissionsJSONResponse response = GsonFactory.parseJson(httpRequest.second.getBody(), MySubmissionsJSONResponse.class);
            if (response == null || (response.non_field_errors != null || response.detail != null)) {
                if (response != null && response.non_field_errors != null && !response.non_field_errors.isEmpty()) {
                    requestResult = RequestResult.withMessage(AppUtils.formatLines(response.non_field_errors));
                } else if (response != null && response.detail != null) {
                    requestResult = RequestResult.withMessage(response.detail);
                }
            } else {
                return Pair.create(null, response);
            }
        } catch (JsonSyntaxException e) {
            CrashReporter.logJsonParseError(e, httpRequest.second.getBody());
            requestResult = RequestResult.withMessage(FDApplication.getInstance().getString(R.string.error_server_cant_interpret));
        }
        if (requestResult == null) {
            requestResult = RequestResult.withMessage(networkErrorMessage());
        }

        return Pair.create(requestResult, null);
    }

    /**
     * Sends a PATCH for a submitted entry. The PatchRequest is written by its own registered
     * serializer.
     */
    public static Pair<RequestResult, UpdateEntryDetailsJSONResponse> updateEntryDetails(PatchRequest request, long tournamentId, long entrySubmissionId) {
        String url = ApiUrls.INSTANCE.getFishSubmissionDetailsUrl(tournamentId, entrySubmissionId);
        com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();
        builder.registerTypeAdapter(PatchRequest.class, new GSONUtils.SerializerForPatchRequest());
        // serializeNulls makes any member that the serializer emits as null appear as JSON null
        // instead of being dropped from the PATCH body.
        builder.serializeNulls();
        Gson gson = builder.create();
        String reqJSON = gson.toJson(request);
        Pair<RequestResult, HttpRequests.ResponseBody> httpRequest = HttpRequests.patch(url, reqJSON);
        if (httpRequest.first != null)
            return Pair.create(httpRequest.first, null);

        RequestResult requestResult = null;
        try {
            UpdateEntryDetailsJSONResponse response = GsonFactory.parseJson(httpRequest.second.getBody(), UpdateEntryDetailsJSONResponse.class);
            if (response == null || (response.non_field_errors != null || response.detail != null)) {
                if (response != null && response.non_field_errors != null && !response.non_field_errors.isEmpty()) {
                    requestResult = RequestResult.withMessage(AppUtils.formatLines(response.non_field_errors));
                } else if (response != null && response.detail != null) {
                    requestResult = RequestResult.withMessage(response.detail);
                }
            } else {
                return Pair.create(null, response);
            }
        } catch (JsonSyntaxException e) {
            // A body that does not fit the success type is read as the entry error type. Each
            // field's errors get a readable label, and the general errors and detail are appended
            // after them.
            try {
                UpdateEntryDetailsErrorJSONResponse r = GsonFactory.parseJson(httpRequest.second.getBody(), UpdateEntryDetailsErrorJSONResponse.class);
                String errorString = "";

                errorString += AppUtils.formatPrefixedLines("Create date", r.create_date);
                errorString += AppUtils.formatPrefixedLines("Id", r.id);
                errorString += AppUtils.formatPrefixedLines("Measured value", r.measured_value);
                errorString += AppUtils.formatPrefixedLines("Participation", r.participation);
                errorString += AppUtils.formatPrefixedLines("Photos", r.photos);
                errorString += AppUtils.formatPrefixedLines("Videos", r.videos);
                errorString += AppUtils.formatPrefixedLines("Verified", r.verified);
                errorString += AppUtils.formatPrefixedLines("Species", r.species);
                errorString += AppUtils.formatPrefixedLines("Unit", r.unit);
                errorString += AppUtils.formatLines(r.non_field_errors);
                if (r.detail != null) {
                    errorString += r.detail;
                }
                requestResult = RequestResult.withMessage(errorString);
            } catch (JsonSyntaxException e1) {
                CrashReporter.logJsonParseError(e, httpRequest.second.getBody());
                requestResult = RequestResult.withMessage(FDApplication.getInstance().getString(R.string.error_server_cant_interpret));
            }
        }
        if (requestResult == null) {
            requestResult = RequestResult.withMessage(networkErrorMessage());
        }

        return Pair.create(requestResult, null);
    }

    /**
     * Saves a tournament in one of three ways. An id of 0 or more with the rehost flag POSTs to
     * the rehost URL. An id of 0 or more without it PATCHes the details URL. A negative id, such
     * as -1, POSTs to the collection to create a new tournament.
     */
    public static Pair<RequestResult, Tournament> saveTournament(Tournament myTournament) {
        String url = null;
        Pair<RequestResult, HttpRequests.ResponseBody> httpRequest = null;
        if (myTournament.getId() >= 0) {
            if (myTournament.isToRehost()) {
                url = ApiUrls.getRehostUrl(myTournament.getId());
            } else {
                url = ApiUrls.getTournamentDetailsUrl(myTournament.getId());
            }
        } else {
            url = ApiUrls.getTournamentsUrl();
        }

        NewTournamentRequest req = new NewTournamentRequest(myTournament);
        String reqJSON = GsonFactory.createGson().toJson(req);
        Log.d(TAG, reqJSON);

        // The method choice must follow the same branches as the URL choice above; a mismatch
        // would send, for example, a PATCH to the create URL.
        if (myTournament.getId() >= 0) {
            if (myTournament.isToRehost()) {
                httpRequest = HttpRequests.post(url, reqJSON);
            } else {
                httpRequest = HttpRequests.patch(url, reqJSON);
            }
        } else {
            httpRequest = HttpRequests.post(url, reqJSON);
        }

        if (httpRequest.first != null)
            return Pair.create(httpRequest.first, null);

        RequestResult requestResult = null;
        // Error body first; a body that does not fit it is read as the saved tournament
        try {
            // The body is read as the error type first. A success body that cannot fit that type
            // falls into the catch and is returned as the saved tournament.
            NewTournamentJSONResponse response = GsonFactory.parseJson(httpRequest.second.getBody(), NewTournamentJSONResponse.class);
            // With no field errors, only general errors or detail can produce a message. A parsed
            // body with none of these ends at the generic fallback below.
            if (response.name == null && response.phone == null && response.email == null
                    && response.body_of_water == null && response.zip == null && response.state == null
                    && response.start_date == null && response.end_date == null
                    && response.divisions == null && response.species == null) {
                if (response.non_field_errors != null && !response.non_field_errors.isEmpty()) {
                    requestResult = RequestResult.withMessage(AppUtils.formatLines(response.non_field_errors));
                } else if (response.detail != null) {
                    requestResult = RequestResult.withMessage(response.detail);
                }
            } else {
                String errorString = "";
                errorString = appendLine(errorString, AppUtils.formatPrefixedLines("name", response.name));
                errorString = appendLine(errorString, AppUtils.formatPrefixedLines("phone", response.phone));
                errorString = appendLine(errorString, AppUtils.formatPrefixedLines("email", response.email));
                errorString = appendLine(errorString, AppUtils.formatPrefixedLines("body of water", response.body_of_water));
                errorString = appendLine(errorString, AppUtils.formatPrefixedLines("zip code", response.zip));
                errorString = appendLine(errorString, AppUtils.formatPrefixedLines("state", response.state));
                errorString = appendLine(errorString, AppUtils.formatPrefixedLines("start date", response.start_date));
                errorString = appendLine(errorString, AppUtils.formatPrefixedLines("end date", response.end_date));
                // Divisions and species go through formatErrors instead of formatPrefixedLines,
                // unlike the flat text fields above them.
                errorString = appendLine(errorString, AppUtils.formatErrors("divisions", response.divisions));
                errorString = appendLine(errorString, AppUtils.formatErrors("species", response.species));
                requestResult = RequestResult.withMessage(errorString);
            }
        } catch (JsonSyntaxException e) {
            try {
                Tournament tournament = GsonFactory.parseJson(httpRequest.second.getBody(), Tournament.class);
                return Pair.create(null, tournament);
            } catch (JsonSyntaxException e1) {
                CrashReporter.logJsonParseError(e, httpRequest.second.getBody());
                requestResult = RequestResult.withMessage(FDApplication.getInstance().getString(R.string.error_server_cant_interpret));
            }
        }
        // In the fallback, the request JSON and the response body are logged together so the
        // failing pair can be matched later.
        if (requestResult == null) {
            requestResult = RequestResult.withMessage(networkErrorMessage());
            Logs.logRequestResponse("performNewTournamentCall", reqJSON, httpRequest.second != null ? httpRequest.second.getBody() : "", null);
        }

        return Pair.create(requestResult, null);
    }

    /**
     * Registers a push token by posting a body built by PushNotificationTokenRequest. Note that
     * osType is passed before token in that builder call. Success requires a parsed object with no
     * error fields.
     */
    public static Pair<RequestResult, PushNotificationTokenResponse> registerPushNotificationToken(String token, String osType) {
        Pair<RequestResult, HttpRequests.ResponseBody> httpRequest = HttpRequests.post(
                ApiUrls.getPushTokensUrl(),
                PushNotificationTokenRequest.createRequestString(osType, token));
        if (httpRequest.first != null) {
            return Pair.create(httpRequest.first, null);
        }

        RequestResult requestResult = null;
        try {
            PushNotificationTokenResponse response = GsonFactory.parseJson(httpRequest.second.getBody(), PushNotificationTokenResponse.class);
            if (response == null || (response.non_field_errors != null || response.detail != null)) {
                if (response != null && response.non_field_errors != null && !response.non_field_errors.isEmpty()) {
                    requestResult = RequestResult.withMessage(AppUtils.formatLines(response.non_field_errors));
                } else if (response != null && response.detail != null) {
                    requestResult = RequestResult.withMessage(response.detail);
                }
            } else {
                return Pair.create(null, response);
            }
        } catch (JsonSyntaxException e) {
            CrashReporter.logJsonParseError(e, httpRequest.second.getBody());
            requestResult = RequestResult.withMessage(FDApplication.getInstance().getString(R.string.error_server_cant_interpret));
        }
        if (requestResult == null) {
            requestResult = RequestResult.withMessage(networkErrorMessage());
        }

        return Pair.create(requestResult, null);
    }

    /**
     * Asks the server to send a password-reset email. The address goes as a form parameter through
     * postWithParams, not as a JSON body.
     */
    public static Pair<RequestResult, Object> resetPassword(String email) {
        String url = ApiUrls.getPasswordResetUrl();
        Map<String, String> params = new java.util.HashMap<String, String>();
        params.put("email", email);
        Pair<RequestResult, HttpRequests.ResponseBody> httpRequest = HttpRequests.postWithParams(url, params);
        if (httpRequest.first != null) {
            return Pair.create(httpRequest.first, null);
        }

        RequestResult requestResult = null;
        try {
            ResetPasswordJSONResponse response = GsonFactory.parseJson(httpRequest.second.getBody(), ResetPasswordJSONResponse.class);
            // Success needs both a success value and response type 0; that value is returned as
            // the payload typed only as Object.
            if (response.success != null && httpRequest.second.getType().type == 0)		//Success
            {
                return Pair.create(null, response.success);
            }
            // Error precedence is email field errors, then non_field_errors, then detail.
            if (response.email != null && !response.email.isEmpty()) {
                requestResult = RequestResult.withMessage(AppUtils.formatLines(response.email));
            } else if (response.non_field_errors != null && !response.non_field_errors.isEmpty()) {
                requestResult = RequestResult.withMessage(AppUtils.formatLines(response.non_field_errors));
            } else if (response.detail != null) {
                requestResult = RequestResult.withMessage(response.detail);
            }
        } catch (JsonSyntaxException e) {
            CrashReporter.logJsonParseError(e, httpRequest.second.getBody());
            requestResult = RequestResult.withMessage(FDApplication.getInstance().getString(R.string.error_server_cant_interpret));
        }
        if (requestResult == null) {
            requestResult = RequestResult.withMessage(networkErrorMessage());
        }

        return Pair.create(requestResult, null);
    }

    /**
     * Registers a new account. The single password is sent as both password1 and password2, and
     * tos_acceptance is always sent as "true".
     */
    public static Pair<RequestResult, RegistrationJSONResponse> register(String email,
                                                                         String password,
                                                                         String firstName,
                                                                         String lastName,
                                                                         String phoneNumber) {
        String url = ApiUrls.getRegistrationUrl();
        Map<String, String> params = new java.util.HashMap<String, String>();
        params.put("first_name", firstName);
        params.put("last_name", lastName);
        params.put("phone_number", phoneNumber);
        params.put("email", email);
        params.put("password1", password);
        params.put("password2", password);
        params.put("tos_acceptance", "true");
        Pair<RequestResult, HttpRequests.ResponseBody> httpRequest = HttpRequests.postWithParams(url, params);
        if (httpRequest.first != null) {
            return Pair.create(httpRequest.first, null);
        }
        RequestResult requestResult = null;
        try {
            RegistrationJSONResponse response = GsonFactory.parseJson(httpRequest.second.getBody(), RegistrationJSONResponse.class);
            // Either key or token counts as success. A token-only reply is copied into key so that
            // later steps see one value.
            if (response.key != null || response.token != null) {
                if (response.key == null) {
                    response.key = response.token;
                }
                // The key is stored first, and the submitted profile values are stored after it.
                // The method then returns two nulls, because the caller reads the session from
                // UserManager rather than from the response.
                UserManager.setKeyAndResetCurrentUser(response.key);
                UserManager.setEmail(email);
                UserManager.setFirstName(firstName);
                UserManager.setLastName(lastName);
                UserManager.setPhoneNumber(phoneNumber);
                return Pair.create(null, null);
            }

            // Only the first non-empty error source is shown, in this order: email, password1,
            // password2, tos_acceptance, phone_number, non_field_errors, detail. A reply with both
            // email and password1 errors shows only the email message.
            if (response.email != null && !response.email.isEmpty()) {
                requestResult = RequestResult.withMessage(AppUtils.formatLines(response.email));
            } else if (response.password1 != null && !response.password1.isEmpty()) {
                requestResult = RequestResult.withMessage(AppUtils.formatLines(response.password1));
            } else if (response.password2 != null && !response.password2.isEmpty()) {
                requestResult = RequestResult.withMessage(AppUtils.formatLines(response.password2));
            } else if (response.tos_acceptance != null && !response.tos_acceptance.isEmpty()) {
                requestResult = RequestResult.withMessage(AppUtils.formatLines(response.tos_acceptance));
            } else if (response.phone_number != null && !response.phone_number.isEmpty()) {
                requestResult = RequestResult.withMessage(AppUtils.formatLines(response.phone_number));
            } else if (response.non_field_errors != null && !response.non_field_errors.isEmpty()) {
                requestResult = RequestResult.withMessage(AppUtils.formatLines(response.non_field_errors));
            } else if (response.detail != null) {
                requestResult = RequestResult.withMessage(response.detail);
            }
        } catch (JsonSyntaxException e) {
            CrashReporter.logJsonParseError(e, httpRequest.second.getBody());
            requestResult = RequestResult.withMessage(FDApplication.getInstance().getString(R.string.error_server_cant_interpret));
        }
        if (requestResult == null) {
            requestResult = RequestResult.withMessage(networkErrorMessage());
        }

        return Pair.create(requestResult, null);
    }

    /**
     * Logs in with email and password sent as form parameters. A non-null token means success, and
     * the whole response is returned without being stored here.
     */
    public static Pair<RequestResult, LoginJSONResponse> login(String email, String password) {
        String url = ApiUrls.getObtainTokenUrl();
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        params.put("password", password);
        Pair<RequestResult, HttpRequests.ResponseBody> httpRequest = HttpRequests.postWithParams(url, params);
        if (httpRequest.first != null) {
            return Pair.create(httpRequest.first, null);
        }

        RequestResult requestResult = null;
        try {
            LoginJSONResponse response = GsonFactory.parseJson(httpRequest.second.getBody(), LoginJSONResponse.class);
            // Field errors are checked in the order email, password, non_field_errors, detail.
            if (response.token != null) {
                return Pair.create(null, response);
            }

            if (response.email != null && !response.email.isEmpty()) {
                requestResult = RequestResult.withMessage(AppUtils.formatLines(response.email));
            } else if (response.password != null && !response.password.isEmpty()) {
                requestResult = RequestResult.withMessage(AppUtils.formatLines(response.password));
            } else if (response.non_field_errors != null && !response.non_field_errors.isEmpty()) {
                requestResult = RequestResult.withMessage(AppUtils.formatLines(response.non_field_errors));
            } else if (response.detail != null) {
                requestResult = RequestResult.withMessage(response.detail);
            }
        } catch (JsonSyntaxException e) {
            CrashReporter.logJsonParseError(e, httpRequest.second.getBody());
            requestResult = RequestResult.withMessage(FDApplication.getInstance().getString(R.string.error_server_cant_interpret));
        }
        if (requestResult == null) {
            requestResult = RequestResult.withMessage(networkErrorMessage());
        }

        return Pair.create(requestResult, null);
    }

    /**
     * Pushes the profile edits held as pending values in UserPreferences as one JSON PATCH. When
     * the request reports itself empty, nothing is sent and two nulls are returned as success.
     */
    public static Pair<RequestResult, UserDataJSONResponse> updateUserData() {
        String url = ApiUrls.getUserUrl();

        UserPreferences userPreferences = new UserPreferences();
        UpdateUserPersonalInfoRequest req = new UpdateUserPersonalInfoRequest(
                userPreferences,
                userPreferences.getPendingFirstName(),
                userPreferences.getPendingLastName(),
                userPreferences.getPendingUserTshirt(),
                userPreferences.getPendingUserGender(),
                userPreferences.getPendingPhoneNumber(),
                userPreferences.getPendingUserBirthdate(),
                userPreferences.getPendingUserAddress1(),
                userPreferences.getPendingUserAddress2(),
                userPreferences.getPendingUserCity(),
                userPreferences.getPendingUserState(),
                userPreferences.getPendingUserCountry(),
                userPreferences.getPendingUserZipCode()
        );
        if (req.isEmpty()) {
            return Pair.create(null, null);
        }
        String params = GsonFactory.createGson().toJson(req);

        Pair<RequestResult, HttpRequests.ResponseBody> httpRequest = HttpRequests.patch(url, params);
        if (httpRequest.first != null)
            return Pair.create(httpRequest.first, null);

        RequestResult requestResult = null;
        try {
            UserDataJSONResponse response = GsonFactory.parseJson(httpRequest.second.getBody(), UserDataJSONResponse.class);
            // extractErrorMessage decides the outcome. Only detail or non_field_errors mark
            // failure, so a parsed body without them is returned as the updated user.
            String errorMessage = extractErrorMessage(response);
            if (errorMessage == null) {
                return Pair.create(null, response);
            }
            requestResult = RequestResult.withMessage(errorMessage);
        } catch (JsonSyntaxException e) {
            // A body that does not fit the user type is read as the update error type. Field
            // errors are labelled and stacked one per line, and they take priority over the
            // general errors.
            try {
                UpdateUserDataJSONResponse response = GsonFactory.parseJson(httpRequest.second.getBody(), UpdateUserDataJSONResponse.class);

                String msg = "";
                boolean unknownError = false;
                if (response.first_name != null || response.last_name != null || response.email != null ||
                        response.gender != null || response.avatar != null || response.birth_date != null ||
                        response.phone_number != null || response.tshirt_size != null) {

                    msg = appendLine(msg, AppUtils.formatPrefixedLines("first name", response.first_name));
                    msg = appendLine(msg, AppUtils.formatPrefixedLines("last name", response.last_name));
                    msg = appendLine(msg, AppUtils.formatPrefixedLines("email", response.email));
                    msg = appendLine(msg, AppUtils.formatPrefixedLines("phone", response.phone_number));
                    msg = appendLine(msg, AppUtils.formatPrefixedLines("gender", response.gender));
                    msg = appendLine(msg, AppUtils.formatPrefixedLines("avatar", response.avatar));
                    msg = appendLine(msg, AppUtils.formatPrefixedLines("birth date", response.birth_date));
                    msg = appendLine(msg, AppUtils.formatPrefixedLines("t shirt size", response.tshirt_size));
                } else if (response.non_field_errors != null && !response.non_field_errors.isEmpty()) {
                    msg = AppUtils.formatLines(response.non_field_errors);
                } else if (response.detail != null) {
                    msg = response.detail;
                } else {
                    // A body with no recognised error field leaves requestResult null. The
                    // fallback then logs the sent JSON alongside the response.
                    unknownError = true;
                }

                if (!unknownError) {
                    requestResult = RequestResult.withMessage(msg);
                }

            } catch (JsonSyntaxException ex) {
                CrashReporter.logJsonParseError(ex, httpRequest.second.getBody());
                requestResult = RequestResult.withMessage(FDApplication.getInstance().getString(R.string.error_server_cant_interpret));
            }
        }
        if (requestResult == null) {
            requestResult = RequestResult.withMessage(networkErrorMessage());
            Logs.logRequestResponse("performUpdateUserDataCall", params, httpRequest.second != null ? httpRequest.second.getBody() : "", null);
        }

        return Pair.create(requestResult, null);
    }

    /**
     * GET of the current user's profile; a null parse or any error field counts as failure.
     */
    public static Pair<RequestResult, UserDataJSONResponse> fetchUserData() {
        String url = ApiUrls.getUserUrl();
        Pair<RequestResult, HttpRequests.ResponseBody> httpRequest = HttpRequests.get(url, null);

        if (httpRequest.first != null)
            return Pair.create(httpRequest.first, null);

        RequestResult requestResult = null;
        try {
            UserDataJSONResponse response = GsonFactory.parseJson(httpRequest.second.getBody(), UserDataJSONResponse.class);
            if (response == null || (response.detail != null || response.non_field_errors != null)) {
                if (response != null && response.non_field_errors != null && !response.non_field_errors.isEmpty()) {
                    requestResult = RequestResult.withMessage(AppUtils.formatLines(response.non_field_errors));
                } else if (response != null && response.detail != null) {
                    requestResult = RequestResult.withMessage(response.detail);
                }
            } else {
                return Pair.create(null, response);
            }
        } catch (JsonSyntaxException e) {
            CrashReporter.logJsonParseError(e, httpRequest.second.getBody());
            requestResult = RequestResult.withMessage(FDApplication.getInstance().getString(R.string.error_server_cant_interpret));
        }
        if (requestResult == null) {
            requestResult = RequestResult.withMessage(networkErrorMessage());
            Logs.logException("performUserDataCall", httpRequest.second != null ? httpRequest.second.getBody() : "", null);
        }

        return Pair.create(requestResult, null);
    }

    /**
     * Uploads the pending avatar file from UserPreferences as a multipart PATCH to the user URL,
     * with the file part named "avatar" and no extra form fields.
     */
    public static Pair<RequestResult, UserDataJSONResponse> uploadAvatar() {
        String url = ApiUrls.getUserUrl();
        Map<String, String> params = new java.util.HashMap<String, String>();

        Pair<RequestResult, HttpRequests.ResponseBody> httpRequest = null;
        UserPreferences pref = new UserPreferences();
        httpRequest = HttpRequests.executeMultipartSafely(url, pref.getPendingUserAvatar(), "avatar", null, HttpRequests.HttpMethod.PATCH);

        if (httpRequest.first != null)
            return Pair.create(httpRequest.first, null);

        RequestResult requestResult = null;
        // The raw response body is logged at verbose level before parsing.
        Log.v(TAG, httpRequest.second.getBody());
        try {
            UserDataJSONResponse response = GsonFactory.parseJson(httpRequest.second.getBody(), UserDataJSONResponse.class);
            if (response == null || (response.non_field_errors != null || response.detail != null)) {
                if (response != null && response.non_field_errors != null && !response.non_field_errors.isEmpty()) {
                    requestResult = RequestResult.withMessage(AppUtils.formatLines(response.non_field_errors));
                } else if (response != null && response.detail != null) {
                    requestResult = RequestResult.withMessage(response.detail);
                }
            } else {
                return Pair.create(null, response);
            }
        } catch (JsonSyntaxException e) {
            CrashReporter.logJsonParseError(e, httpRequest.second.getBody());
            requestResult = RequestResult.withMessage(FDApplication.getInstance().getString(R.string.error_server_cant_interpret));
        }
        if (requestResult == null) {
            requestResult = RequestResult.withMessage(networkErrorMessage());
        }

        return Pair.create(requestResult, null);
    }

    /**
     * Removes a participation from a tournament by sending DELETE. The response body is never
     * parsed; any result that HttpRequests does not flag is success with two nulls.
     */
    public static Pair<RequestResult, BaseJSONResponse> deleteParticipant(long tournament, long participation) {
        String url = ApiUrls.getParticipationUrl(tournament, participation);
        // timestamp query argument makes every request URL unique
        url = url + "?arg=" + DateUtils2.toUtcDateTime(new Date()).toDate().getTime();
        Pair<RequestResult, HttpRequests.ResponseBody> httpRequest = HttpRequests.delete(url);
        if (httpRequest.first != null) {
            // The failure is logged with whatever body came back before the HttpRequests result is
            // returned.
            Logs.logException("performDeleteParticipantCall", (httpRequest.second != null ? httpRequest.second.getBody() : ""), null);
            return Pair.create(httpRequest.first, null);
        }

        return Pair.create(null, null);
    }

    /**
     * POSTs with a null body to the lotto-scramble leaderboard URL for one participation and
     * catch. The raw response body is returned unparsed, for the caller to interpret.
     */
    public static Pair<RequestResult, HttpRequests.ResponseBody> fetchEntryRecord(long tournament, long participation, long fish) {
        String url = ApiUrls.getLottoScrambleLeaderboardUrl(tournament, participation, fish);

        Pair<RequestResult, HttpRequests.ResponseBody> httpRequest = HttpRequests.post(url, null);
        if (httpRequest.first != null) {
            return Pair.create(httpRequest.first, null);
        }

        return Pair.create(null, httpRequest.second);
    }

    /**
     * Posts a new password as JSON. A parsed body with neither detail nor non_field_errors is
     * success with two nulls. This method has no generic fallback, so failure results come only
     * from the parsed body or the parse error.
     */
    public static Pair<RequestResult, BaseJSONResponse> changePassword(String newPassword) {
        String url = ApiUrls.getPasswordChangeUrl();

        ChangePasswordRequest req = new ChangePasswordRequest(newPassword);
        String params = GsonFactory.createGson().toJson(req);

        Pair<RequestResult, HttpRequests.ResponseBody> httpRequest = HttpRequests.post(url, params);
        if (httpRequest.first != null) {
            return Pair.create(httpRequest.first, null);
        }

        RequestResult requestResult = null;
        try {
            BaseJSONResponse response = GsonFactory.parseJson(httpRequest.second.getBody(), BaseJSONResponse.class);
            // When both are present, the prefixed non_field_errors line replaces detail, so a
            // reply with both shows only the non_field_errors text.
            if ((response.detail != null || response.non_field_errors != null)) {
                String errorString = response.detail;
                if (response.non_field_errors != null) {
                    errorString = appendLine("", AppUtils.formatPrefixedLines("error", response.non_field_errors));
                }
                requestResult = RequestResult.withMessage(errorString);
            } else {
                return Pair.create(null, null);
            }
        } catch (JsonSyntaxException e) {
            CrashReporter.logJsonParseError(e, httpRequest.second.getBody());
            requestResult = RequestResult.withMessage(FDApplication.getInstance().getString(R.string.error_server_cant_interpret));
        }
        return Pair.create(requestResult, null);
    }

    /**
     * Posts a new category for the tournament. On success, the server-assigned id is copied into
     * the caller's category object as well as being returned in the parsed copy.
     */
    public static Pair<RequestResult, Category> attachCategory(Tournament MyTourn, Category category) {
        String url = ApiUrls.getCategoriesUrl(MyTourn.getId());

        NewCategoryRequest req = category.toCategoryRequest(MyTourn);
        String reqJSON = GsonFactory.createGson().toJson(req);
        Log.d(TAG, reqJSON);

        Pair<RequestResult, HttpRequests.ResponseBody> httpRequest = HttpRequests.post(url, reqJSON);
        if (httpRequest.first != null) {
            return Pair.create(httpRequest.first, null);
        }

        try {
            // A body that fits Category is treated as success without checking any error fields.
            Category response = GsonFactory.parseJson(httpRequest.second.getBody(), Category.class);
            category.setId(response.getId());
            return Pair.create(null, response);
        } catch (JsonSyntaxException e) {
            // The error type is tried next. Field errors for name, type, species and quantity take
            // priority over the general errors.
            String msg = "";
            boolean unknownError = false;
            try {
                NewCategoryJSONResponse response = GsonFactory.parseJson(httpRequest.second.getBody(), NewCategoryJSONResponse.class);

                if (response.name != null || response.type != null || response.species != null || response.quantity != null) {
                    msg = appendLine(msg, AppUtils.formatPrefixedLines("name", response.name));
                    msg = appendLine(msg, AppUtils.formatPrefixedLines("type", response.type));
                    msg = appendLine(msg, AppUtils.formatPrefixedLines("species", response.species));
                    msg = appendLine(msg, AppUtils.formatPrefixedLines("quantity", response.quantity));
                } else if (response.non_field_errors != null && !response.non_field_errors.isEmpty()) {
                    msg = AppUtils.formatLines(response.non_field_errors);
                } else if (response.detail != null) {
                    msg = response.detail;
                } else {
                    unknownError = true;
                }
            } catch (JsonSyntaxException e1) {
                CrashReporter.logJsonParseError(e1, httpRequest.second.getBody());
                msg = FDApplication.getInstance().getString(R.string.error_server_cant_interpret);
            }

            // A parsed error body with no recognised field is logged with the original parse
            // exception, and the message becomes the generic one.
            if (unknownError) {
                Logs.logException("performAttachCategoryCall", httpRequest.second.getBody(), e);
                msg = networkErrorMessage();
            }

            return Pair.create(RequestResult.withMessage(msg), null);
        }
    }

    /**
     * Replaces a category's bracket rounds with a PATCH carrying the rounds serialised as a JSON
     * array. Any reply that parses as a list is returned raw.
     */
    public static Pair<RequestResult, List> updateBracketRounds(Tournament MyTourn, Category category) {
        String url = ApiUrls.getBracketRoundsUrl(MyTourn.getId(), category.getId());

        String reqJSON = GsonFactory.createGson().toJson(category.getBracket_rounds());
        Log.d(TAG, reqJSON);

        Pair<RequestResult, HttpRequests.ResponseBody> httpRequest = HttpRequests.patch(url, reqJSON);
        if (httpRequest.first != null) {
            return Pair.create(httpRequest.first, null);
        }

        try {
            List response = GsonFactory.parseJson(httpRequest.second.getBody(), List.class);
            return Pair.create(null, response);
        } catch (JsonSyntaxException e) {
            // A reply that is not a JSON list is logged and reported with the connectivity-based
            // generic message, not the cannot-interpret text.
            Logs.logException("performUpdateBracketRoundsCall", httpRequest.second.getBody(), e);
            return Pair.create(RequestResult.withMessage(networkErrorMessage()), null);
        }
    }

    /**
     * DELETEs a tournament. The body is parsed the same way as in changePassword: error fields
     * mean failure, otherwise success with two nulls.
     */
    public static Pair<RequestResult, BaseJSONResponse> deleteTournament(Tournament MyTourn) {
        String url = ApiUrls.getTournamentUrl(MyTourn.getId());

        Pair<RequestResult, HttpRequests.ResponseBody> httpRequest = HttpRequests.delete(url);
        if (httpRequest.first != null) {
            return Pair.create(httpRequest.first, null);
        }

        RequestResult requestResult = null;
        try {
            BaseJSONResponse response = GsonFactory.parseJson(httpRequest.second.getBody(), BaseJSONResponse.class);
            if ((response.detail != null || response.non_field_errors != null)) {
                String errorString = response.detail;
                if (response.non_field_errors != null) {
                    errorString = appendLine("", AppUtils.formatPrefixedLines("error", response.non_field_errors));
                }
                requestResult = RequestResult.withMessage(errorString);
            } else {
                return Pair.create(null, null);
            }
        } catch (JsonSyntaxException e) {
            CrashReporter.logJsonParseError(e, httpRequest.second.getBody());
            requestResult = RequestResult.withMessage(FDApplication.getInstance().getString(R.string.error_server_cant_interpret));
        }
        return Pair.create(requestResult, null);
    }

    /**
     * Chooses among three endpoints. When both sms and toAll are set, only the body is posted as a
     * text to everyone. When toAll is set without sms, subject and body go as an email to
     * everyone. When toAll is false, the Clients list is sent to the invitations URL whatever sms
     * says.
     */
    public static Pair<RequestResult, BaseJSONResponse> sendInvites(long id, boolean sms, boolean toAll, List Clients, String subject, String body) {
        String url = null;
        String reqJSON = null;
        if (sms && toAll) {
            url = ApiUrls.getTextAllUrl(id);
            SendSMSInvitesToAllRequest req = new SendSMSInvitesToAllRequest(body);
            reqJSON = GsonFactory.createGson().toJson(req);
        } else if (toAll) {
            url = ApiUrls.getEmailAllUrl(id);
            SendEmailInvitesToAllRequest req = new SendEmailInvitesToAllRequest(subject, body);
            reqJSON = GsonFactory.createGson().toJson(req);
        } else {
            url = ApiUrls.getInvitationsUrl(id);
            SendInvitesRequest req = new SendInvitesRequest(Clients, subject, body);
            reqJSON = GsonFactory.createGson().toJson(req);
        }
        Pair<RequestResult, HttpRequests.ResponseBody> httpRequest = HttpRequests.post(url, reqJSON);
        if (httpRequest.first != null) {
            return Pair.create(httpRequest.first, null);
        }

        RequestResult requestResult = null;
        // A body made only of digits, such as 12, is accepted as success. The emptiness test comes
        // first because TextUtils.isDigitsOnly returns true for an empty string.
        if (!TextUtils.isEmpty(httpRequest.second.getBody()) && TextUtils.isDigitsOnly(httpRequest.second.getBody())) {
            return Pair.create(null, null);
        }
        try {
            EmailInvitesSuccessJSONResponse response = GsonFactory.parseJson(httpRequest.second.getBody(), EmailInvitesSuccessJSONResponse.class);
            // Failure is any error field or a response type other than 0. The prefixed
            // non_field_errors line comes first, then detail with no trailing newline, and the
            // whole message is trimmed.
            if ((response.detail != null || response.non_field_errors != null)
                    || httpRequest.second.getType().type != 0)		//Failure
            {
                String errorString = "";
                errorString = appendLine(errorString, AppUtils.formatPrefixedLines("error", response.non_field_errors));
                errorString = appendMessage(errorString, response.detail, false);
                requestResult = RequestResult.withMessage(errorString.trim());
            } else {
                return Pair.create(null, null);
            }
        } catch (JsonSyntaxException e) {
            // A body that does not fit the success type is read as the invitation error type. Its
            // emails, subject and content errors follow the general ones, and detail is used only
            // when none of those are set.
            try {
                EmailInvitesJSONResponse response = GsonFactory.parseJson(httpRequest.second.getBody(), EmailInvitesJSONResponse.class);

                String msg = "";
                if (response.emails != null || response.subject != null || response.content != null || response.non_field_errors != null) {
                    msg = appendLine(msg, AppUtils.formatPrefixedLines("error", response.non_field_errors));
                    msg = appendLine(msg, AppUtils.formatPrefixedLines("emails", response.emails));
                    msg = appendLine(msg, AppUtils.formatPrefixedLines("subject", response.subject));
                    msg = appendLine(msg, AppUtils.formatPrefixedLines("content", response.content));
                } else if (response.detail != null) {
                    msg = response.detail;
                } else {
                    // With no recognised field, the generic message is set here, and the empty msg
                    // is then not used.
                    requestResult = RequestResult.withMessage(networkErrorMessage());
                }
                if (requestResult == null) {
                    requestResult = RequestResult.withMessage(msg);
                }
            } catch (JsonSyntaxException e1) {
                CrashReporter.logJsonParseError(e, httpRequest.second.getBody());
                requestResult = RequestResult.withMessage(FDApplication.getInstance().getString(R.string.error_server_cant_interpret));
            }
        }

        return Pair.create(requestResult, null);
    }

}
