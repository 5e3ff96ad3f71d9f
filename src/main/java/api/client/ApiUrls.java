/*
 * Builds the REST endpoint URLs the client calls by appending fixed paths and decimal ids to a
 * base URL chosen at each call. getBaseUrl checks, in order, whether an application instance
 * exists, then a base URL from the preferences, then three forced-stage flags, and falls back to
 * the production host. Each API endpoint builder calls it fresh, so a changed flag or preference
 * applies to the next URL built. getTournamentInfoPageUrl instead picks a web page host from the
 * same flags, and getHostOrigin reduces the current base to scheme, host and port.
 */
package api.client;

import android.net.Uri;

import com.lorvebex.android.FDApplication;
import com.lorvebex.android.user.UserManager;

import w7.UserPreferences;

public final class ApiUrls {
    /**
     * Shared instance needed only for getFishSubmissionDetailsUrl, the sole non-static builder;
     * every other member is reached statically.
     */
    public static final ApiUrls INSTANCE = new ApiUrls();

    private ApiUrls() {
    }

    public static final String getMyFishSubmissionsUrl() {
        return getBaseUrl() + "v1/fish-submissions/my/";
    }

    public static final String getFishSubmissionsUrl(long tournamentId) {
        return getBaseUrl() + "v1/tournaments/" + tournamentId + "/fish-submissions/";
    }

    public static final String getFishSubmissionUrl(long tournamentId, long fishSubmissionId) {
        return getBaseUrl() + "v1/tournaments/" + tournamentId + "/fish-submissions/" + fishSubmissionId + "/";
    }

    /**
     * Builds the same string as the static getFishSubmissionUrl for the same ids.
     */
    public final String getFishSubmissionDetailsUrl(long tournamentId, long fishSubmissionId) {
        return getBaseUrl() + "v1/tournaments/" + tournamentId + "/fish-submissions/" + fishSubmissionId + "/";
    }

    public static final String getFishPhotosUrl(long tournamentId, long fishSubmissionId) {
        return getBaseUrl() + "v1/tournaments/" + tournamentId + "/fish-submissions/" + fishSubmissionId + "/photos/";
    }

    public static final String getFishVideosUrl(long tournamentId, long fishSubmissionId) {
        return getBaseUrl() + "v1/tournaments/" + tournamentId + "/fish-submissions/" + fishSubmissionId + "/videos/";
    }

    public static final String getTournamentInfoPageUrl(long tournamentId) {
        // Each flag is read once and tested in the order stage, stage2, stage3, so with several
        // set the first wins; a preference base URL is not consulted here, and with no flag set
        // the production web page is returned.
        boolean isForceStage = UserManager.isForceStage();
        boolean isForceStage2 = UserManager.isForceStage2();
        boolean isForceStage3 = UserManager.isForceStage3();
        if (isForceStage) {
            return "http://web-stage.tournaments.example/#/tournament-info/" + tournamentId + "/details";
        }
        return isForceStage2 ? "http://web-stage1.tournaments.example/#/tournament-info/" + tournamentId + "/details" : isForceStage3 ? "http://203.0.113.10/#/tournament-info/" + tournamentId + "/details" : "https://web.tournaments.example/#/tournament-info/" + tournamentId + "/details";
    }

    public static final String getTournamentsUrl() {
        return getBaseUrl() + "v1/tournaments/";
    }

    public static final String getHomeScreenUrl() {
        return getBaseUrl() + "v1/tournaments/home_screen/";
    }

    /**
     * getTournamentDetailsUrl and getTournamentSummaryUrl build this same string; for id 7 all
     * three give the base followed by v1/tournaments/7/.
     */
    public static final String getTournamentUrl(long id) {
        return getBaseUrl() + "v1/tournaments/" + id + "/";
    }

    public static final String getUserUrl() {
        return getBaseUrl() + "v1/rest-auth/user/";
    }

    public static final String getParticipantsPdfUrl(long tournamentId) {
        return getBaseUrl() + "v1/tournaments/" + tournamentId + "/participants_pdf/";
    }

    public static final String getParticipationsUrl(long tournamentId) {
        return getBaseUrl() + "v1/tournaments/" + tournamentId + "/participations/";
    }

    public static final String getParticipationCheckoutRedirectUrl(long tournamentId, long participationId) {
        return getBaseUrl() + "v1/tournaments/" + tournamentId + "/participation-checkout-redirect/" + participationId + "/";
    }

    public static final String getTextAllUrl(long tournamentId) {
        return getBaseUrl() + "v1/tournaments/" + tournamentId + "/text_all/";
    }

    public static final String getEmailAllUrl(long tournamentId) {
        return getBaseUrl() + "v1/tournaments/" + tournamentId + "/email_all/";
    }

    public static final String getInvitationsUrl(long tournamentId) {
        return getBaseUrl() + "v1/tournaments/" + tournamentId + "/invitations/";
    }

    public static final String getPasswordChangeUrl() {
        return getBaseUrl() + "v1/rest-auth/password/change/";
    }

    public static final String getPasswordResetUrl() {
        return getBaseUrl() + "v1/rest-auth/password/reset/";
    }

    public static final String getLeaderboardsUrl(long tournamentId) {
        return getBaseUrl() + "v1/tournaments/" + tournamentId + "/leaderboards_endpoints/";
    }

    /**
     * Path segments follow the argument order; for tournament 7, division 2 and category 9 this
     * appends v1/tournaments/7/divisions/2/category/9/lotto-leaderboard/scramble/.
     */
    public static final String getLottoScrambleLeaderboardUrl(long tournamentId, long divisionId, long categoryId) {
        return getBaseUrl() + "v1/tournaments/" + tournamentId + "/divisions/" + divisionId + "/category/" + categoryId + "/lotto-leaderboard/scramble/";
    }

    public static final String getRegistrationUrl() {
        return getBaseUrl() + "v1/rest-auth/registration/";
    }

    public static final String getPushTokensUrl() {
        return getBaseUrl() + "v1/push-notification-tokens/";
    }

    public static final String getObtainTokenUrl() {
        return getBaseUrl() + "v1/rest-auth/obtain-token/";
    }

    public static final String getCategoriesUrl(long tournamentId) {
        return getBaseUrl() + "v1/tournaments/" + tournamentId + "/categories/";
    }

    public static final String getSpeciesUrl() {
        return getBaseUrl() + "v1/species/";
    }

    public static final String getTournamentDetailsUrl(long tournamentId) {
        return getBaseUrl() + "v1/tournaments/" + tournamentId + "/";
    }

    public static final String getTournamentHeadersUrl() {
        return getBaseUrl() + "v1/tournaments/headers/";
    }

    public static final String getTournamentSummaryUrl(long tournamentId) {
        return getBaseUrl() + "v1/tournaments/" + tournamentId + "/";
    }

    public static final String getBracketRoundsUrl(long tournamentId, long categoryId) {
        return getBaseUrl() + "v1/tournaments/" + tournamentId + "/categories/" + categoryId + "/bracket-rounds/";
    }

    public static final String getParticipationUrl(long tournamentId, long participationId) {
        return getBaseUrl() + "v1/tournaments/" + tournamentId + "/participations/" + participationId + "/";
    }

    public static final String getDivisionsUrl() {
        return getBaseUrl() + "v1/divisions/";
    }

    public static final String getRehostUrl(long tournamentId) {
        return getBaseUrl() + "v1/tournaments/" + tournamentId + "/rehost/";
    }

    /**
     * Every fixed base ends in a slash, which is why endpoint paths are appended without a leading
     * one; a preference base URL is returned exactly as getApiBaseUrl gives it.
     */
    public static final String getBaseUrl() {
        FDApplication application = FDApplication.Companion.getInstanceOrNull();
        // With no application instance, neither preferences nor flags are read and the production
        // base is returned.
        if (application == null) {
            return "https://api.tournaments.example/api/";
        }
        // A base URL set in the preferences comes before every fixed host (see
        // UserPreferences.getApiBaseUrl).
        String configuredBaseUrl = new UserPreferences().getApiBaseUrl();
        if (configuredBaseUrl != null) {
            return configuredBaseUrl;
        }
        boolean isForceStage = UserManager.isForceStage();
        boolean isForceStage2 = UserManager.isForceStage2();
        boolean isForceStage3 = UserManager.isForceStage3();
        // The flags map to stages 1, 2 and 3 in that priority, so only the first set flag counts.
        return isForceStage ? getStageBaseUrl(1) : isForceStage2 ? getStageBaseUrl(2) : isForceStage3 ? getStageBaseUrl(3) : "https://api.tournaments.example/api/";
    }

    /**
     * Stages 2 and 3 each have their own host; any other value, 1 included, falls to the default
     * stage host. Stage bases use plain http while the production base uses https.
     */
    public static final String getStageBaseUrl(int stage) {
        return stage != 2 ? stage != 3 ? "http://stage.tournaments.example/api/" : "http://203.0.113.10/api/" : "http://stage1.tournaments.example/api/";
    }

    public static final String getHostOrigin() {
        String origin = "";
        String baseUrl = getBaseUrl();
        try {
            Uri uri = Uri.parse(baseUrl);
            if (uri != null) {
                String scheme = uri.getScheme();
                String host = uri.getHost();
                origin = uri.getPort() > 80 ? scheme + "://" + host + ":" + uri.getPort() : scheme + "://" + host;
            }
        } catch (Exception e) {
            // an unparsable base URL leaves the origin empty
        }
        return origin;
    }
}
