/*
 * Gathers static helpers used across the app: checks on text and input, formatting of error lists,
 * prices, weights and participant details, MIME type and file URI handling, avatar prefetching
 * through Fresco's image pipeline, and storing a downloaded user profile. Tournament HTML goes
 * through sanitizeTournamentHtml. It strips style blocks and hands the text to the ordered and
 * unordered list converters, which call the item converters to turn each <li> into a numbered or
 * bulleted line ending in <br/>. getImageMimeType and getVideoMimeType both delegate to
 * getMimeTypeOrDefault, which relies on getFileExtension. Several helpers get system services,
 * strings and the content resolver from FDApplication.getInstance(), so they depend on that
 * instance being available.
 */
package com.lorvebex.android.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.lorvebex.android.FDApplication;
import com.lorvebex.android.R;
import com.lorvebex.android.model.Division;
import com.lorvebex.android.model.FishPhoto;
import com.lorvebex.android.model.Location;
import com.lorvebex.android.model.LocationWrapper;
import com.lorvebex.android.model.Specie;
import com.lorvebex.android.model.Tournament;
import com.lorvebex.android.model.TournamentHeader;
import com.lorvebex.android.model.leaderboard.Entry;
import com.lorvebex.android.provider.ProviderContract;
import com.lorvebex.android.remoteapi.responses.EntryDetailsJSONResponse;
import com.lorvebex.android.remoteapi.responses.NewTournamentJSONResponse;
import com.lorvebex.android.remoteapi.responses.UserDataJSONResponse;
import com.lorvebex.android.user.User;
import com.lorvebex.android.user.UserManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.client.ApiUrls;
import app.host.ActivityCallbacks;
import app.dialog.InfoCheckDialog;
import w7.UserPreferences;

/**
 * Declared abstract so it cannot be instantiated; every member shown is static, and the class
 * holds no state besides the log tag.
 */
public abstract class AppUtils {
    /**
     * Log tag built from this class, used by the pending-count queries when their cursor comes
     * back null or empty.
     */
    public static final String TAG = Logs.tagFor(AppUtils.class);

    /**
     * Null-safe: a null activity, no focused view or a missing input manager each make this a
     * no-op.
     */
    public static void hideKeyboard(Activity activity) {

        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            //Find the currently focused view, so we can grab the correct window token from it.
            View view = activity.getCurrentFocus();
            // The window token comes from the focused view, so without one there is no window to
            // hide the keyboard from.
            if (view == null) {
                return;
            }
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }

    }

    public static void setSoftInputHidden(Activity activity) {
        // Changes the soft input mode of this activity's window only; a null activity throws here
        // because, unlike hideKeyboard, there is no null check.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public static boolean isNonEmpty(String string) {
        // True for any string of one or more characters, including whitespace only such as " "; a
        // null argument throws NullPointerException.
        return string.length() >= 1;
    }

    public static boolean isAccepted(String string) {
        // Returns true for every input, null included, because the argument is never read.
        return true;
    }

    public static boolean hasContent(String line) {
        return line.length() >= 1;
    }

    public static boolean hasCharacters(String s) {
        return s.length() >= 1;
    }

    /**
     * True when the text holds at least one letter, so a name is not only digits or symbols.
     */
    public static boolean hasLetters(String s) {
        // Returns at the first letter found, so "123a" stops at index 3; an empty string skips the
        // loop and yields false.
        for (int i = 0; i < s.length(); i++) {
            if (Character.isLetter(s.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isValidEmail(String target) {
        // A null address fails at once instead of reaching the regex matcher.
        if (target == null) {
            return false;
        }
        String string = target;
        // The marker strings are removed longest first, because removing "##STG" first would leave
        // the trailing "3" or "2" of the longer markers in the address.
        string = string.replace("##STG3", "");
        string = string.replace("##STG2", "");
        string = string.replace("##STG", "");
        // Patterns.EMAIL_ADDRESS must match the whole remaining string; a match anywhere inside it
        // is not enough.
        return Patterns.EMAIL_ADDRESS.matcher(string).matches();
    }

    public static boolean isFilled(String what) {
        return what.length() >= 1;
    }

    public static boolean isJson(String string) {
        // Accepts text that parses as a JSON object and, failing that, as a JSON array, so "{}"
        // and "[]" are both true while a bare value such as "42" fails both parses and gives
        // false.
        try {
            new JSONObject(string);
        }
        catch (JSONException ex) {
            try {
                new JSONArray(string);
            }
            catch (JSONException ex1) {
                return false;
            }
        }

        return true;
    }

    public static boolean isTextPresent(String str) {
        // Same as isFilled: any non-empty string passes, and null throws.
        return AppUtils.isFilled(str);
    }

    public static boolean isNetworkAvailable() {

        // Uses the application context, so no activity is needed; the connectivity manager is
        // assumed to be non-null.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) FDApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

        // A device with no active network returns false here before the info is fetched a second
        // time below.
        if (connectivityManager.getActiveNetworkInfo() == null) {
            return false;
        }

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetworkInfo != null) {
            // Counts a connection that is still being set up as available, not only a fully
            // connected one.
            return activeNetworkInfo.isConnectedOrConnecting();
        }

        return false;
    }

    public static boolean isPasswordLengthValid(String password) {
        // Counts characters only: any 8 or more pass, so "aaaaaaaa" is valid, and null throws.
        return password.length() >= 8;
    }

    public static boolean isValidPhone(String phone) {
        if (phone == null) {
            return false;
        }
        // Spaces and hyphens are stripped before the length check, so "+1 555-010-0199" becomes
        // "+15550100199", 12 characters, which is inside the allowed 10 to 13.
        phone = phone.trim();
        phone = phone.replace(" ", "");
        phone = phone.replace("-", "");
        if (phone.length() < 10 || phone.length() > 13) return false;
        // The final check still uses Android's phone pattern on the stripped string, so a string
        // of letters that has the right length still fails.
        return Patterns.PHONE.matcher(phone).matches();
    }

    public static boolean isImageUri(Uri o) {

        if (o == null) {
            // A null URI counts as an image, matching isImagePath's treatment of a null path.
            return true;
        }

        return isImagePath(o.toString());
    }

    // True for a null path or one whose MIME type is an image type.
    public static boolean isImagePath(String path) {

        if (path == null) {
            return true;
        }

        String mimeType = getImageMimeType(path);

        if (mimeType == null) {
            return true;
        }

        return mimeType.contains("image");
    }

    public static boolean isNonNegativeInteger(String value) {
        try {
            // Integer.parseInt also throws NumberFormatException for null, so a null value returns
            // false instead of crashing; "-0" parses to 0 and passes.
            int input = Integer.parseInt(value);
            return input > -1;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean hasAnyText(String text) {
        // Non-empty check like the others: null throws, and whitespace alone passes.
        return text.length() >= 1;
    }

    public static boolean hasLength(String title) {
        return title.length() >= 1;
    }

    public static boolean hasValue(String id) {
        return id.length() >= 1;
    }

    public static String formatErrors(String theMessage, List<? extends NewTournamentJSONResponse.ErrorReadable> errors) {
        // A null list returns "" even when a message is given, so the message is dropped too.
        if (errors == null) {
            return "";
        }
        int c = 0;
        StringBuilder lines = new StringBuilder();
        for (NewTournamentJSONResponse.ErrorReadable readable : errors) {
            // Each error object merges its own messages; a newline is added only between items, so
            // three errors give "a\nb\nc" without a trailing newline.
            lines.append(readable.mergeErrors());
            c++;
            if (c < errors.size()) {
                lines.append("\n");
            }
        }

        if (theMessage != null) {
            // With message "Error" and the errors above, the result is "Error: a\nb\nc".
            return theMessage + ": " + lines.toString();
        }
        return lines.toString();
    }

    public static String formatPrefixedLines(String theMessage, List<String> lines) {
        // Same joining as formatErrors, but for plain strings; a null list gives "" and the
        // message is dropped.
        if (lines == null) {
            return "";
        }
        int c = 0;
        StringBuilder resultString = new StringBuilder();
        for (String remark : lines) {
            resultString.append(remark);
            c++;
            // The counter compares against the list size so the last line gets no newline; an
            // empty list gives "" or "message: ".
            if (c < lines.size()) {
                resultString.append("\n");
            }
        }
        if (theMessage != null) {
            return theMessage + ": " + resultString.toString();
        }
        return resultString.toString();
    }

    public static String formatLines(List<String> lines) {
        // Passing a null message means the lines come back joined with no prefix.
        return formatPrefixedLines(null, lines);
    }

    /**
     * Warms Fresco's bitmap cache with the thumbnail when present, otherwise the full avatar; with
     * neither, nothing is requested.
     */
    private static void prefetchAvatar(UserDataJSONResponse userdata) {
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        ImageRequest imageRequest;
        Uri avatarUri;
        if (userdata.avatar_thumbnail != null || userdata.avatar != null) {
            // The thumbnail is preferred because it is checked first; the full avatar is used only
            // when the thumbnail is null.
            avatarUri = userdata.avatar_thumbnail != null ? Uri.parse(userdata.avatar_thumbnail) : Uri.parse(userdata.avatar);
            imageRequest = ImageRequest.fromUri(avatarUri);
            imagePipeline.prefetchToBitmapCache(imageRequest,
                    null);
        }
    }

    public static void prefetchUserAvatar(User user) {
        // Same preference order as prefetchAvatar, but reads from a User instead of the server
        // response.
        Uri avatarUri = null;
        if (user.getAvatarThumbnail() != null) {
            avatarUri = Uri.parse(user.getAvatarThumbnail());
        } else if (user.getAvatar() != null) {
            avatarUri = Uri.parse(user.getAvatar());
        }
        if (avatarUri != null) {
            // The null callback context means the prefetch runs without the caller being told when
            // it finishes.
            Fresco.getImagePipeline().prefetchToBitmapCache(ImageRequest.fromUri(avatarUri), null);
        }
    }

    public static void cleanTournament(Tournament tournament) {
        // Null tournaments are skipped, so a list containing nulls can be passed to
        // cleanTournaments safely.
        if (tournament == null) {
            return;
        }
        sanitizeTournamentHtml(tournament);
    }

    public static void cleanTournaments(List<Tournament> tournaments) {
        if (tournaments == null) {
            return;
        }
        for (Tournament tournament : tournaments) {
            // Each tournament is changed in place; nothing new is returned.
            cleanTournament(tournament);
        }
    }

    public static String getFileChecksum(String resource) {
        Uri uri = Uri.parse(resource);
        File file = new File(uri.getPath());
        return FileHashes.sha256Hex(file);
    }

    /*
    This will save userdata retrieved from the server to a local preferences file and the database.
     */
    public static void saveUserData(UserDataJSONResponse userDataJSONResponse) {

        if (userDataJSONResponse == null) {
            return;
        }

        // An empty response is ignored, so the previously stored profile stays in place.
        if (userDataJSONResponse.isEmpty()) {
            return;
        }

        prefetchAvatar(userDataJSONResponse);

        // The cached user is invalidated before the preferences change, so the user objects that
        // follow are rebuilt from the new values.
        UserManager.invalidateUser();

        UserPreferences userPreferences = new UserPreferences();

        // Pending user data is cleared before the new fields are written, so those writes are not
        // mixed with leftover pending values.
        userPreferences.clearPendingUserData();

        userPreferences.setUserId(userDataJSONResponse.id);
        userPreferences.setUsername(userDataJSONResponse.username);
        userPreferences.setEmail(userDataJSONResponse.email);
        userPreferences.setFirstName(userDataJSONResponse.first_name);
        userPreferences.setLastName(userDataJSONResponse.last_name);
        userPreferences.setUserBirthdate(userDataJSONResponse.birth_date);
        userPreferences.setPhoneNumber(userDataJSONResponse.phone_number);

        userPreferences.setUserGender(userDataJSONResponse.gender);
        userPreferences.setUserTshirt(userDataJSONResponse.tshirt_size);

        userPreferences.setUserAvatar(userDataJSONResponse.avatar);
        userPreferences.setUserAvatarThumbnail(userDataJSONResponse.avatar_thumbnail);

        userPreferences.setUserAddress1(userDataJSONResponse.address_1);
        userPreferences.setUserAddress2(userDataJSONResponse.address_2);

        userPreferences.setUserCity(userDataJSONResponse.city);
        userPreferences.setUserState(userDataJSONResponse.state);
        userPreferences.setUserCountry(userDataJSONResponse.country);
        userPreferences.setUserZipCode(userDataJSONResponse.zip_code);

        userPreferences.setUserParticipations(userDataJSONResponse.participations);

        userPreferences.setUserApprovalStatus(userDataJSONResponse.approval_status);

        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();

        // Concatenating "" turns a null email, country or state into the text "null" for
        // Crashlytics instead of passing null.
        firebaseCrashlytics.setUserId(userDataJSONResponse.email + "");

        firebaseCrashlytics.setCustomKey("email", userDataJSONResponse.email + "");
        firebaseCrashlytics.setCustomKey("country", userDataJSONResponse.country + "");
        firebaseCrashlytics.setCustomKey("state", userDataJSONResponse.state + "");

        // Runs last, after every preference field above has been written and the cached user
        // invalidated.
        UserManager.saveToDB();
    }

    public static List<String> extractUrls(String input) {
        List<String> result = new ArrayList<>();
        // Null or empty input gives an empty list that the caller can modify.
        if (TextUtils.isEmpty(input)) {
            return result;
        }
        Matcher matcher = Patterns.WEB_URL.matcher(input);
        // Each match is added in the order it appears, and duplicates are kept.
        while (matcher.find()) {
            result.add(matcher.group());
        }
        return result;
    }

    private static String convertOrderedListItems(String listText) {

        StringBuffer result = new StringBuffer();

        // The lazy quantifiers match each <li> only up to its own closing tag, and (?s) lets item
        // text span lines.
        Pattern liTagPattern = Pattern.compile("(?s)<li.*?>(.*?)</li>");
        Matcher liTagMatcher = liTagPattern.matcher(listText);

        // Numbering starts at 1 for every list passed in, so two separate lists each count from
        // "1. ".
        int c = 1;
        while (liTagMatcher.find()) {
            if (liTagMatcher.groupCount() > 0) {
                // Each item becomes "n. text<br/>"; for example <li>Bass</li><li>Trout</li>
                // becomes "1. Bass<br/>2. Trout<br/>".
                result.append(c++ + ". ");
                result.append(liTagMatcher.group(1));
                result.append("<br/>");
            }
        }

        return result.toString();
    }

    public static int getSpeciesNumber(Tournament tournament, String fishName) {
        // One-based shortcut: for species [Bass, Trout], "Trout" gives 2.
        return findSpeciesIndex(tournament, fishName, true);
    }

    private static String convertOrderedLists(String tournamentInfo) {

        // The lazy match stops at the first </ol>, so an ordered list nested inside another ends
        // at the inner list's closing tag.
        Pattern ulTagPattern = Pattern.compile("(?s)<ol.*?>(.*?)</ol>");
        Matcher ulTagMatcher = ulTagPattern.matcher(tournamentInfo);

        while (ulTagMatcher.find()) {
            if (ulTagMatcher.groupCount() > 0) {
                String formatted = convertOrderedListItems(ulTagMatcher.group(1));
                // The matcher keeps scanning the original text while the replacements build the
                // new string, and String.replace swaps every identical copy of the matched list at
                // once.
                tournamentInfo = tournamentInfo.replace(ulTagMatcher.group(0), formatted);
            }
        }

        return tournamentInfo;
    }

    public static int findSpeciesIndex(Tournament tournament, String fishName, boolean oneBasedIndex) {
        // A null name or a missing species list returns 0 whichever indexing is asked for.
        if (fishName == null) {
            return 0;
        }
        if (tournament.getSpecies() == null) {
            return 0;
        }
        boolean found = false;
        int index = 0;
        // The loop stops at the first matching name, so with duplicate names the earliest index
        // wins.
        for (int i = 0; i < tournament.getSpecies().size() && !found; i++) {
            if (fishName.equals(tournament.getSpecies().get(i).getName())) {
                found = true;
                index = i;
            }
        }
        // When no name matches, index stays 0, so the result is the same as for the first species:
        // 0, or 1 when one-based.
        if (oneBasedIndex) {
            index++;
        }
        return index;
    }

    private static String convertUnorderedListItems(String listText) {

        StringBuffer result = new StringBuffer();

        // Same item pattern as the ordered version, but each item gets a bullet instead of a
        // number.
        Pattern liTagPattern = Pattern.compile("(?s)<li.*?>(.*?)</li>");
        Matcher liTagMatcher = liTagPattern.matcher(listText);

        while (liTagMatcher.find()) {
            if (liTagMatcher.groupCount() > 0) {
                // For example, <li>Hooks</li> becomes "• Hooks<br/>".
                result.append("\u2022 "); //bullet
                result.append(liTagMatcher.group(1));
                result.append("<br/>");
            }
        }

        return result.toString();
    }

    public static String getAppVersionLabel() {
        String appver = "";
        Context context = FDApplication.getInstance();
        String appName = "";
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A label resource id of 0 means the app name is a plain string, so the non-localized
        // label is used instead of a resource lookup.
        appName = stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            // The version text has the form "versionName build versionCode"; if the package lookup
            // fails it stays empty and the label ends with "Version ".
            appver = info.versionName + " build " + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            appver = "";
        }
        String staging = "";
        String baseUrl = ApiUrls.getBaseUrl();
        // Only the three staging URLs numbered 1 to 3 are compared, ignoring case; a match adds "
        // STAGED" to the end of the label.
        if (baseUrl.equalsIgnoreCase(ApiUrls.getStageBaseUrl(1)) || baseUrl.equalsIgnoreCase(ApiUrls.getStageBaseUrl(2)) || baseUrl.equalsIgnoreCase(ApiUrls.getStageBaseUrl(3))) {
            staging = " STAGED";
        }
        return appName + " Version " + appver + staging;
    }

    private static String convertUnorderedLists(String tournamentInfo) {

        // The lazy pattern ends each unordered list at its first </ul>, as with ordered lists.
        Pattern ulTagPattern = Pattern.compile("(?s)<ul.*?>(.*?)</ul>");
        Matcher ulTagMatcher = ulTagPattern.matcher(tournamentInfo);

        while (ulTagMatcher.find()) {
            if (ulTagMatcher.groupCount() > 0) {
                String formatted = convertUnorderedListItems(ulTagMatcher.group(1));
                // As in convertOrderedLists, the replacement changes every identical copy of the
                // matched block in the text.
                tournamentInfo = tournamentInfo.replace(ulTagMatcher.group(0), formatted);
            }
        }

        return tournamentInfo;
    }

    public static String formatEntryInfo(Entry entry, boolean contact) {
        // Returns null for a null entry, unlike formatParticipantInfo, which returns "" when its
        // data is missing.
        if (entry == null) return null;

        StringBuilder line = new StringBuilder();
        line.append(entry.getName());
        // With contact set, the email and phone are added on their own lines; a null value is
        // appended as the text "null".
        if (contact) {
            line.append("\n");
            line.append(entry.getEmail());
            line.append("\n");
            line.append(entry.getPhone());
        }
        // City and state are shown only for entries that have a participation; the state suffix
        // goes on the same line as the city, for example "Austin, Texas".
        if (entry.getParticipation() != null) {
            if (entry.getCity() != null) {
                line.append("\n");
                line.append(entry.getCity() + "");
            }
            if (entry.getState() != null) {
                line.append(formatStateSuffix(entry.getState()));
            }
        }
        return line.toString();
    }

    public static AlertDialog requestPermissionWithRationale(final Activity activity, final String permission, String rationale, final int requestCode) {

        // should we show an explanation?
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            // Show an expanation to the user *asynchronously* -- don't block
            // this thread waiting for the user's response! After the user
            // sees the explanation, try again to request the permission.

            return showAlertDialog(activity, activity.getString(R.string.permission_title_rationale), rationale, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Asks again with the same request code, so the activity's permission result
                    // callback handles both paths the same way.
                    ActivityCompat.requestPermissions(activity,
                            new String[]{permission},
                            requestCode);
                }
            }, activity.getString(R.string.label_ok), null, activity.getString(R.string.label_cancel));

        } else {

            // No explanation needed, we can request the permission.

            ActivityCompat.requestPermissions(activity,
                    new String[]{permission},
                    requestCode);
        }

        // Null tells the caller the permission was requested directly and no dialog was shown.
        return null;
    }

    public static String formatParticipantInfo(EntryDetailsJSONResponse entryDetailsJSONResponse, boolean contact) {
        if (entryDetailsJSONResponse == null) return null;

        StringBuilder line = new StringBuilder();
        // When the participation or its user is missing, the result is "" instead of null.
        if (entryDetailsJSONResponse.participation != null
                && entryDetailsJSONResponse.participation.user != null) {
            line.append(entryDetailsJSONResponse.participation.user.getFullName());
            if (contact) {
                line.append("\n");
                line.append(entryDetailsJSONResponse.participation.user.getEmail());
                line.append("\n");
                line.append(entryDetailsJSONResponse.participation.user.getPhoneNumber());
            }
            // TextUtils.isEmpty skips both null and empty city or state, unlike formatEntryInfo,
            // which checks only for null.
            if (!TextUtils.isEmpty(entryDetailsJSONResponse.participation.user.getCity())) {
                line.append("\n");
                line.append(entryDetailsJSONResponse.participation.user.getCity() + "");
            }
            if (!TextUtils.isEmpty(entryDetailsJSONResponse.participation.user.getState())) {
                line.append(formatStateSuffix(entryDetailsJSONResponse.participation.user.getState()));
            }
        }

        return line.toString();
    }

    public static Uri resourceUri(Context context, int resourceId) {
        // The context argument is not read; the URI is built from the "res" scheme and the numeric
        // resource id alone.
        return new Uri.Builder().scheme("res")
                .path(String.valueOf(resourceId))
                .build();
    }

    public static String getFileExtension(String mediaUri) {
        if (mediaUri == null) {
            return null;
        }
        // The last dot in the whole string is used and the dot is kept, so "photo.jpg" gives
        // ".jpg" and "/a.b/c" gives ".b/c".
        int dot = mediaUri.lastIndexOf(".");
        String extension = null;
        if (dot > -1) {
            extension = mediaUri.substring(dot);
        }
        return extension;
    }

    public static void formatTournamentDates(List<TournamentHeader> tournaments) {
        if (tournaments == null) return;
        for (TournamentHeader tournament : tournaments) {
            // Each header computes and stores its own formatted start and end day; a null list is
            // ignored.
            tournament.setStartDayFormatted();
            tournament.setEndDayFormatted();
        }
    }

    public static float parseCurrency(String currency) {
        // Dollar signs and spaces are removed before parsing, so "$ 12.50" gives 12.5; text that
        // still fails to parse gives 0.
        currency = currency.replace("$", "");
        currency = currency.replace(" ", "");
        try {
            return Float.valueOf(currency).floatValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void sanitizeTournamentHtml(Tournament tournament) {
        if (tournament == null) return;
        if (tournament.getOverview() != null) {
            String tournamentInfo = tournament.getOverview();
            // The greedy pattern removes everything from the first <style to the last </style>,
            // including any content between two separate style blocks.
            tournamentInfo = tournamentInfo.replaceAll("(?s)<style.*</style>", "");
            tournamentInfo = convertUnorderedLists(tournamentInfo);
            // The overview converts unordered lists first, while the rules below convert ordered
            // lists first; the order matters only when one kind of list is nested in the other.
            tournamentInfo = convertOrderedLists(tournamentInfo);
            tournament.setOverview(tournamentInfo);
        }
        if (tournament.getRules() != null) {
            String rules = tournament.getRules();
            rules = rules.replaceAll("(?s)<style.*</style>", "");
            rules = convertOrderedLists(rules);
            rules = convertUnorderedLists(rules);
            tournament.setRules(rules);
        }
    }

    public static float parseFloatAfterSpace(String input) {
        // Parses only what follows the first space, so "Weight 4.5" gives 4.5; with no space,
        // indexOf gives -1 and the whole string is parsed. Bad input throws NumberFormatException,
        // which is not caught here.
        input = input.substring(input.indexOf(" ") + 1);
        return Float.parseFloat(input);
    }

    public static void shareTournament(Activity activity, long tournamentId) {
        if (activity == null) return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String share = getAppString(R.string.share_msg);
        // A negative id shares only the message text, without a link to the tournament page.
        if (tournamentId >= 0) {
            share += "\n\n" + ApiUrls.getTournamentInfoPageUrl(tournamentId);
        }
        intent.putExtra(Intent.EXTRA_TEXT, share);
        // The chooser is started through the toolbar helper instead of calling startActivity
        // directly.
        ToolbarHelper.startActivitySafely(activity, Intent.createChooser(intent, getAppString(R.string.share_via)));
    }

    public static String formatCurrency(String price) {
        // Prices that already contain "$" are returned unchanged; others are parsed and shown with
        // two decimals, so "12.5" becomes "$ 12.50" and unparseable text becomes "$ 0.00".
        if (!price.contains("$")) {
            float fprice = parseCurrency(price);
            // Locale.US keeps the decimal separator a dot whatever the device locale is.
            String fpricerepresentaion = String.format(Locale.US, "%.2f", fprice);
            price = "$ " + fpricerepresentaion;
        }
        return price;
    }

    public static AlertDialog showAlertDialog(Activity activity, String title, String message, DialogInterface.OnClickListener positiveButtonClickListener,
                                              String positiveButtonTitle, DialogInterface.OnClickListener negativeButtonClickListener, String negativeButtonTitle) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveButtonTitle, positiveButtonClickListener);
        builder.setNegativeButton(negativeButtonTitle, negativeButtonClickListener);
        // show() creates the dialog and displays it immediately, and the shown dialog is returned
        // so the caller can dismiss it.
        return builder.show();
    }

    public static String formatDecimalPlaces(String weight) {
        if (weight == null) return null;
        // Only a value ending in ".0" is padded, so "4.0" becomes "4.00" while "4.5" stays as it
        // is.
        if (weight.endsWith(".0")) {
            weight = weight.replace(".0", ".00");
        }
        return weight;
    }

    public static void showDivisionsHint(ActivityCallbacks activityCallbacks) {
        // Shows the hint only while the user preference allows it, never forcing it.
        showDivisionsHintIfNeeded(activityCallbacks, false);
    }

    public static String getTournamentLocationText(Context context, Tournament tournament) {

        // The state name is the fallback used whenever a better address cannot be found.
        String address = tournament.getStateObjName();
        LocationWrapper locationWrapper = tournament.getLocationWrapper();

        if (locationWrapper == null) {
            return address;
        }

        // A stored address is returned directly, so the geocoder runs only until an address has
        // been saved on the tournament.
        if (locationWrapper.address != null) {
            return locationWrapper.address;
        }

        Location location = locationWrapper.location;

        if (location == null) {
            return address;
        }

        // Geocoding is skipped offline and the state name is returned.
        if (!isNetworkAvailable()) {
            return address;
        }

        Geocoder geocoder = new Geocoder(context, Locale.getDefault());

        List<Address> addresses;

        try {

            // Asks for at most one address for the coordinates; the call may block on network
            // input and output.
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

            if (addresses == null || addresses.size() == 0) {
                // With no results the state name is saved as the address, so later calls return it
                // without geocoding again.
                tournament.setLocationAddress(address);
                return address;
            }

        } catch (Exception e) {
            // On any failure the state name is returned but not saved, so the lookup is tried
            // again next time.
            return address;
        }

        String locality = addresses.get(0).getLocality();
        String adminArea = addresses.get(0).getAdminArea();
        String country = addresses.get(0).getCountryName();

        // Non-null parts are joined with ", ", so locality "Austin", admin area "Texas" and
        // country "United States" give "Austin, Texas, United States"; if all three are null the
        // saved address is "".
        StringBuilder addressBuilder = new StringBuilder();
        if (locality != null) {
            addressBuilder.append(locality);
        }
        if (adminArea != null) {
            if (addressBuilder.length() > 0) {
                addressBuilder.append(", ");
            }
            addressBuilder.append(adminArea);
        }
        if (country != null) {
            if (addressBuilder.length() > 0) {
                addressBuilder.append(", ");
            }
            addressBuilder.append(country);
        }

        address = addressBuilder.toString();

        tournament.setLocationAddress(address);

        return address;
    }

    public static void showDivisionsHintIfNeeded(ActivityCallbacks activityCallbacks, boolean force) {
        UserPreferences userPreferences = new UserPreferences();
        // Passing force shows the dialog even after the user preference has turned the hint off.
        if (force || userPreferences.shouldContinueToShowDivisionsHint()) {
            // The dialog receives the key string "continue_to_show_divisions_hint" along with the
            // title and message text.
            activityCallbacks.showInfoDialog(InfoCheckDialog.newInstance(activityCallbacks.activity().getString(R.string.setup_tournament_divisions), activityCallbacks.activity().getString(R.string.setup_tournament_questionmark), "continue_to_show_divisions_hint"));
        }
    }

    public static int countPendingSubmissions() {
        ContentResolver contentResolver = FDApplication.getInstance().getContentResolver();
        // A single count(*) column is requested, so the cursor holds one row whose first column is
        // the count.
        String[] countProjection = new String[]{" count(*) "};
        Cursor query = null;
        try {
            // Counts file rows marked as submitted but not yet uploaded.
            query = contentResolver.query(ProviderContract.FileColumns.CONTENT_URI, countProjection, "submitted = 1 AND uploaded = 0 ", null, null);
            if (query != null && query.getCount() >= 1) {
                int count = 0;
                if (query.moveToFirst()) {
                    count = query.getInt(0);
                }
                return count;
            }
            // A null or empty cursor logs a warning and counts as 0.
            Logs.warning(TAG, "Warning: failed to load submission count from db. ");
            return 0;
        } finally {
            // The cursor is closed in finally, so it is released on the early returns and on
            // exceptions.
            if (query != null) {
                query.close();
            }
        }
    }

    public static void sortDivisionsByName(List<Division> divisions) {
        Collections.sort(divisions, new Comparator<Division>() {
            @Override
            public int compare(Division d1, Division d2) {
                // Compares names by String.compareTo, which is case-sensitive, so uppercase names
                // sort before lowercase ones; a null name throws NullPointerException.
                return d1.getName().compareTo(d2.getName());
            }
        });
    }

    public static String getImageMimeType(String resource) {
        return getMimeTypeOrDefault(resource, "image/*");
    }

    public static String toSqlInList(List<String> list) {
        // Null and empty lists both give "()".
        if (list == null) return "()";
        if (list.size() == 0) return "()";
        String result = "(";
        for (int i = 0; i < list.size() - 1; i++) {
            // Each value is quoted and escaped by DatabaseUtils, so ["a", "b'c"] gives "('a',
            // 'b''c')".
            result += DatabaseUtils.sqlEscapeString(list.get(i)) + ", ";
        }
        // The last element is added after the loop so it gets the closing parenthesis instead of a
        // trailing ", ".
        result += DatabaseUtils.sqlEscapeString(list.get(list.size() - 1)) + ")";
        return result;
    }

    public static String getMimeTypeOrDefault(String resource, String fallback) {
        if (resource == null) {
            return fallback;
        }
        String extension = getFileExtension(resource);
        if (extension == null) {
            return fallback;
        }
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // Removes the leading dot kept by getFileExtension before the MIME map lookup, so ".jpg"
        // becomes "jpg".
        extension = extension.replace(".", "");
        String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
        if (mimeType == null) {
            // When the map has no entry, JPG, PNG and mp4 in any case map to fixed types, so
            // "IMG.JPG" gives "image/jpg"; other unknown extensions get the fallback.
            if (extension.equalsIgnoreCase("JPG")) {
                return "image/jpg";
            }
            if (extension.equalsIgnoreCase("PNG")) {
                return "image/png";
            }
            if (extension.equalsIgnoreCase("mp4")) {
                return "video/mp4";
            }
            return fallback;
        }
        return mimeType;
    }

    public static String collapseSpaces(String name) {
        String trimmed = name.trim();
        // Repeats until no double space remains, because one pass leaves pairs behind: four spaces
        // become two, then one. For example "  a    b " becomes "a b". Tabs are not touched.
        while (trimmed.contains("  ")) {
            trimmed = trimmed.replace("  ", " ");
        }
        return trimmed;
    }

    public static String getVideoMimeType(String resource) {
        return getMimeTypeOrDefault(resource, "video/*");
    }

    public static int countPendingUploads() {
        ContentResolver contentResolver = FDApplication.getInstance().getContentResolver();
        String[] countProjection = new String[]{" count(*) "};
        Cursor query = null;
        try {
            // Same count as countPendingSubmissions, but taken from the submission wrapper table.
            query = contentResolver.query(ProviderContract.SubmissionWrapperColumns.CONTENT_URI, countProjection, "submitted = 1 AND uploaded = 0 ", null, null);
            if (query != null && query.getCount() >= 1) {
                int count = 0;
                if (query.moveToFirst()) {
                    count = query.getInt(0);
                }
                return count;
            }
            // The warning text is the same as in countPendingSubmissions, so the log line alone
            // does not show which table failed.
            Logs.warning(TAG, "Warning: failed to load submission count from db. ");
            return 0;
        } finally {
            if (query != null) {
                query.close();
            }
        }
    }

    /**
     * Same cleanup as parseCurrency, but unparseable text gives -1, so a real 0 can be told apart
     * from a failed parse.
     */
    public static float parseMoneyOrNegative(String place_value) {
        place_value = place_value.replace("$", "");
        place_value = place_value.replace(" ", "");
        try {
            return Float.parseFloat(place_value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static Specie findSpeciesByName(String specie_name, Specie[] specie_list) {
        if (specie_list == null) {
            return null;
        }
        // Lowercasing does not change the result because the comparison below ignores case;
        // collapsing spaces does, so "Large  Mouth" matches "large mouth". A null name throws.
        specie_name = specie_name.toLowerCase();
        specie_name = collapseSpaces(specie_name);
        for (Specie specie : specie_list) {
            // Species with null names are skipped, and the first match in array order is returned.
            if (specie.getName() != null && specie.getName().equalsIgnoreCase(specie_name)) {
                return specie;
            }
        }
        return null;
    }

    public static String formatStateSuffix(String stateCode) {
        RegionUtils.State state = null;
        // The code is looked up for the USA, then Canada, then other regions, and the first match
        // wins; for example "TX" gives ", Texas".
        state = RegionUtils.getStateByCode(stateCode, RegionUtils.CountryCode.USA.code);
        if (state == null) {
            state = RegionUtils.getStateByCode(stateCode, RegionUtils.CountryCode.CANADA.code);
        }
        if (state == null) {
            state = RegionUtils.getStateByCode(stateCode, RegionUtils.CountryCode.OTHER.code);
        }
        if (state != null) {
            return ", " + state.getName();
        }
        // An unknown code adds nothing, so the city is shown alone.
        return "";
    }

    public static String getAppString(int stringId) {
        // Resolved through the application context, so the string follows the app's current
        // locale.
        return FDApplication.getInstance().getString(stringId);
    }

    public static String getJsonField(String field_name, String string) {
        try {
            JSONObject jsonObject = new JSONObject(string);
            // A missing field, a null value or text that is not a JSON object throws
            // JSONException, which is turned into null; a number field comes back as its text.
            return jsonObject.getString(field_name);
        } catch (JSONException e) {
            return null;
        }
    }

    public static Uri getFileUri(Context context, File file) {
        // FileProvider throws IllegalArgumentException if no provider is declared for this
        // authority or the file is outside its configured paths.
        return FileProvider.getUriForFile(context, "com.lorvebex.android.fileprovider", file);
    }

    public static Uri toShareableUri(Context context, Uri uri) {
        if (uri == null) return null;
        // A URI missing either its scheme or its path returns null.
        if (uri.getScheme() == null) return null;
        if (uri.getPath() == null) return null;
        // Any scheme containing "http" (both http and https) is returned unchanged; every other
        // scheme is treated as a local file path and turned into a FileProvider URI.
        if (uri.getScheme().contains("http")) {
            return uri;
        } else {
            return getFileUri(context, new File(uri.getPath()));
        }
    }

    public static List<String> getPhotoUris(List<FishPhoto> photos) {
        // The list is sized to the photo count up front, and order is kept; a photo with a null
        // URI throws.
        List<String> urls = new ArrayList<>(photos.size());
        for (FishPhoto photo : photos) {
            urls.add(photo.getUri().toString());
        }
        return urls;
    }
}
