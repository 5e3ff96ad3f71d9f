/*
 * Keeps the signed-in user's profile, app flags and JSON-encoded lists in one SharedPreferences
 * file, through typed private read and write helpers that the public methods call. Most profile
 * fields have a confirmed key and a tmp_ twin that the setPending* methods write. The plain
 * getters prefer the tmp_ value, and getPending* return it only when it differs from the confirmed
 * one. Reads use the snapshot from loadAllPreferences() while it exists; the writes shown here
 * drop it and commit. All state is static and shared by every instance. Until the constructor has
 * run, the typed helpers return defaults and skip writes.
 */
package w7;

import android.content.SharedPreferences;
import android.util.Log;

import com.lorvebex.android.FDApplication;
import com.lorvebex.android.model.Division;
import com.lorvebex.android.model.Host;
import com.lorvebex.android.model.Specie;
import com.lorvebex.android.model.Tournament;
import com.lorvebex.android.user.User;
import com.lorvebex.android.utils.GsonFactory;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UserPreferences {
    private static final Object lock;
    /**
     * Guards preferences and cachedValues in every typed read and write, so a write cannot
     * interleave with a snapshot being taken or read.
     */
    private static final Object cacheLock;
    /**
     * Static, and replaced by each constructor call, so all instances share one handle. It stays
     * null until the first instance is built.
     */
    private static SharedPreferences preferences;
    // Snapshot from loadAllPreferences(); reads use it while set, every write drops it.
    private static Map cachedValues;
    /**
     * Shared SimpleDateFormat patterns in US locale: month/day/four-digit year with 12-hour time,
     * month/day/year, and year-month-day.
     */
    public static final SimpleDateFormat dateTimeFormat;
    public static final SimpleDateFormat dateFormat;
    public static final SimpleDateFormat isoDateFormat;

    static {
        lock = new Object();
        cacheLock = new Object();
        dateTimeFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
        dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    public UserPreferences() {
        // Mode 0 is Context.MODE_PRIVATE. Building another instance re-fetches the same file and
        // leaves cachedValues as it is.
        UserPreferences.preferences = FDApplication.getInstance().getSharedPreferences("LorveBexPrefs", 0);
    }

    /**
     * With a snapshot, a missing key gives defaultValue and a stored value is cast to Boolean, so
     * a key holding another type throws ClassCastException. Without a snapshot, the file is read
     * directly with the same default.
     */
    private Boolean getBooleanPref(String preferenceKey, Boolean defaultValue) {
        Object cachedValue;
        synchronized (cacheLock) {
            if (UserPreferences.preferences == null) {
                return defaultValue;
            }
            SharedPreferences prefs = UserPreferences.preferences;
            Map cache = UserPreferences.cachedValues;
            if (cache != null) {
                cachedValue = cache.get(preferenceKey);
                if (cachedValue == null) {
                    return defaultValue;
                }
            } else {
                return prefs.getBoolean(preferenceKey, defaultValue);
            }
        }
        return (Boolean) cachedValue;
    }

    /**
     * A missing key gives -1.0 when the file is read directly but null when a snapshot exists.
     * getLastChosenLength treats both as unset.
     */
    private Float getFloatPref(String preferenceKey) {
        synchronized (cacheLock) {
            if (UserPreferences.preferences == null) {
                return null;
            }
            SharedPreferences prefs = UserPreferences.preferences;
            Map cache = UserPreferences.cachedValues;
            if (cache != null) {
                return (Float) cache.get(preferenceKey);
            } else {
                return Float.valueOf(prefs.getFloat(preferenceKey, -1.0F));
            }
        }
    }

    /**
     * A missing key gives -1 when the file is read directly but null when a snapshot exists.
     * getUserId maps both, and any other negative value, to null.
     */
    private Long getLongPref(String preferenceKey) {
        synchronized (cacheLock) {
            if (UserPreferences.preferences == null) {
                return null;
            }
            SharedPreferences prefs = UserPreferences.preferences;
            Map cache = UserPreferences.cachedValues;
            if (cache != null) {
                return (Long) cache.get(preferenceKey);
            }
            return prefs.getLong(preferenceKey, -1L);
        }
    }

    /**
     * Gives null for a missing key on both paths and when no instance has been built yet.
     */
    private String getStringPref(String preferenceKey) {
        synchronized (cacheLock) {
            if (UserPreferences.preferences == null) {
                return null;
            }
            SharedPreferences prefs = UserPreferences.preferences;
            Map cache = UserPreferences.cachedValues;
            if (cache != null) {
                return (String) cache.get(preferenceKey);
            }
            return prefs.getString(preferenceKey, null);
        }
    }

    /**
     * tempKey is tried first even though it is the second parameter. Example: with tmp_user_city
     * "Austin" and user_city "Boston" the result is "Austin"; with no tmp_user_city it is
     * "Boston". Calling getStringPref while holding cacheLock works because Java monitors are
     * reentrant.
     */
    private String getStringPrefWithFallback(String nonTempKey, String tempKey) {
        synchronized (cacheLock) {
            Map cache = UserPreferences.cachedValues;
            if (cache == null) {
                final String userKey = getStringPref(tempKey);
                if (userKey != null) {
                    return userKey;
                }
                return getStringPref(nonTempKey);
            }
            final String someVal = (String) cache.get(tempKey);
            if (someVal == null) {
                return (String) UserPreferences.cachedValues.get(nonTempKey);
            }
            return someVal;
        }
    }

    /**
     * Example: tmp_first_name "Ann" with first_name "Ann" returns null, while first_name "Anna"
     * returns "Ann". The comparison is String.equals, so it is case-sensitive, and a missing tmp_
     * value gives null.
     */
    private synchronized String getPendingValue(String tempKey, String serverKey) {
        String NonTempVal = getStringPref(serverKey);
        String TempKeyVal = getStringPref(tempKey);
        if (TempKeyVal == null) {
            return null;
        }
        if (TempKeyVal.equals(NonTempVal)) {
            return null;
        }
        return TempKeyVal;
    }

    /**
     * The snapshot is dropped before writing, so later reads go to the file until
     * loadAllPreferences() runs again. commit() writes synchronously on the calling thread.
     */
    private void setBooleanPref(String key, boolean value) {
        synchronized (cacheLock) {
            if (UserPreferences.preferences == null) {
                return;
            }
            SharedPreferences prefs = UserPreferences.preferences;
            UserPreferences.cachedValues = null;
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    private void setFloatPref(String key, float value) {
        synchronized (cacheLock) {
            if (UserPreferences.preferences == null) {
                return;
            }
            SharedPreferences prefs = UserPreferences.preferences;
            UserPreferences.cachedValues = null;
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat(key, value);
            editor.commit();
        }
    }

    private void setLongPref(String key, long value) {
        synchronized (cacheLock) {
            if (UserPreferences.preferences == null) {
                return;
            }
            SharedPreferences prefs = UserPreferences.preferences;
            UserPreferences.cachedValues = null;
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }

    /**
     * SharedPreferences treats putString with a null value as a remove, so the null branches of
     * the JSON setters delete their key.
     */
    private void setStringPref(String key, String value) {
        synchronized (cacheLock) {
            if (UserPreferences.preferences == null) {
                return;
            }
            SharedPreferences prefs = UserPreferences.preferences;
            UserPreferences.cachedValues = null;
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.commit();

        }
    }

    public String getPendingUserCity() {
        return getPendingValue("tmp_user_city", "user_city");
    }

    public void setLastChosenLength(float lastChosenLength) {
        setFloatPref("last_chosen_length", lastChosenLength);
    }

    public String getPendingUserCountry() {
        return getPendingValue("tmp_user_country", "user_country");
    }

    public void setNewTournament(Tournament newTournament) {
        if (newTournament == null) {
            setStringPref("new_tournament", null);
            return;
        }
        // Stored as Gson JSON text, and read back by getNewTournament.
        setStringPref("new_tournament", GsonFactory.createGson().toJson(newTournament));
    }

    public String getPendingFirstName() {
        return getPendingValue("tmp_first_name", "first_name");
    }

    public void setPendingUserAddress1(String pendingUserAddress) {
        setStringPref("tmp_user_address1", pendingUserAddress);
    }

    /**
     * Only "male" or "female", in any case, pass; the result is the capitalised first letter, for
     * example "female" gives "F". Any other value, including null, gives null, because
     * equalsIgnoreCase returns false for a null argument.
     */
    public String getPendingUserGender() {
        final String pendingUserGender = getPendingValue("tmp_user_gender", "user_gender");
        if (!"male".equalsIgnoreCase(pendingUserGender) && !"female".equalsIgnoreCase(pendingUserGender)) {
            return null;
        }
        return pendingUserGender.substring(0, 1).toUpperCase();

    }

    public void setPendingUserAddress2(String pendingUserAddress2) {
        setStringPref("tmp_user_address2", pendingUserAddress2);
    }

    public String getPendingLastName() {
        return getPendingValue("tmp_last_name", "last_name");
    }

    /**
     * Both thumbnail keys are cleared as well, so getUserAvatarThumbnail returns null until a new
     * thumbnail is stored. These are three separate commits.
     */
    public void setPendingUserAvatar(String pendingUserAvatar) {
        setStringPref("tmp_user_avatar", pendingUserAvatar);
        setStringPref("user_avatar_thumbnail", null);
        setStringPref("tmp_user_avatar_thumbnail", null);
    }

    public String getPendingPhoneNumber() {
        return getPendingValue("tmp_phone_number", "phone_number");
    }

    public void setPendingUserBirthdate(String pendingUserBirthdate) {
        setStringPref("tmp_user_birthdate", pendingUserBirthdate);
    }

    public String getPendingUserState() {
        return getPendingValue("tmp_user_state", "user_state");
    }

    public void setPendingUserCity(String pendingUserCity) {
        setStringPref("tmp_user_city", pendingUserCity);
    }

    public String getPendingUserTshirt() {
        return getPendingValue("tmp_user_tshirt", "user_tshirt");
    }

    public void setPendingUserCountry(String pendingUserCountry) {
        setStringPref("tmp_user_country", pendingUserCountry);
    }

    public String getPendingUserZipCode() {
        return getPendingValue("tmp_user_zip_code", "user_zip_code");
    }

    public void setPendingEmail(String pendingEmail) {
        setStringPref("tmp_email", pendingEmail);
    }

    public String getUserAddress1() {
        return getStringPrefWithFallback("user_address1", "tmp_user_address1");
    }

    public void setPendingFirstName(String pendingFirstName) {
        setStringPref("tmp_first_name", pendingFirstName);
    }

    public String getUserAddress2() {
        return getStringPrefWithFallback("user_address2", "tmp_user_address2");
    }

    public void setPendingUserGender(String pendingUserGender) {
        setStringPref("tmp_user_gender", pendingUserGender);
    }

    public String getUserApprovalStatus() {
        return getStringPrefWithFallback("user_approval_status", "user_approval_status");
    }

    public void setPendingLastName(String pendingLastName) {
        setStringPref("tmp_last_name", pendingLastName);
    }

    public String getUserAvatar() {
        return getStringPrefWithFallback("user_avatar", "tmp_user_avatar");
    }

    public void setPendingPhoneNumber(String pendingPhoneNumber) {
        setStringPref("tmp_phone_number", pendingPhoneNumber);
    }

    public String getUserAvatarThumbnail() {
        return getStringPrefWithFallback("user_avatar_thumbnail", "tmp_user_avatar_thumbnail");
    }

    public void setPendingUserState(String pendingUserState) {
        setStringPref("tmp_user_state", pendingUserState);
    }

    public String getUserBirthdate() {
        return getStringPrefWithFallback("user_birthdate", "tmp_user_birthdate");
    }

    public void setPendingUserTshirt(String pendingUserTshirt) {
        setStringPref("tmp_user_tshirt", pendingUserTshirt);
    }

    public String getUserCity() {
        return getStringPrefWithFallback("user_city", "tmp_user_city");
    }

    public void setPendingUserZipCode(String pendingUserZipCode) {
        setStringPref("tmp_user_zip_code", pendingUserZipCode);
    }

    /**
     * An empty array, not null, when the key is missing; otherwise the JSON is parsed into Host[].
     */
    public Host[] getPrefetchedUserContacts() {
        final String fMyHosts = getStringPref("prefetched_user_contacts");
        if (fMyHosts == null) {
            return new Host[0];

        }
        return (Host[]) GsonFactory.parseJson(fMyHosts, Host[].class);
    }

    public void setPendingLogout(boolean pendingLogout) {
        setBooleanPref("pending_logout", pendingLogout);
    }

    public String getUserCountry() {
        return getStringPrefWithFallback("user_country", "tmp_user_country");
    }

    public void setPhotoWarningDialog(boolean photoWarningDialog) {
        setBooleanPref("photo_warning_dialog", photoWarningDialog);
    }

    public String getEmail() {
        return getStringPrefWithFallback("email", "tmp_email");
    }

    /**
     * Writes any key as a boolean; getBooleanPrefOrDefault reads it back.
     */
    public void setBooleanPrefByKey(String name, boolean val) {
        setBooleanPref(name, val);
    }

    public String getFirstName() {
        return getStringPrefWithFallback("first_name", "tmp_first_name");
    }

    public void setFirstPhotoEntrance(boolean firstPhotoEntrance) {
        setBooleanPref("first_photo_entrance", firstPhotoEntrance);
    }

    public String getUserGender() {
        return getStringPrefWithFallback("user_gender", "tmp_user_gender");
    }

    public void setShouldShowContactsPermRequest(boolean contactsPermissionDialog) {
        setBooleanPref("should_show_conacts_perm_request", contactsPermissionDialog);
    }

    /**
     * setUserId(null) stores -1, which the negative check below turns back into null.
     */
    public Long getUserId() {
        final Long userID = getLongPref("user_id");
        if (userID == null) {
            return null;
        }
        if (userID < 0) {
            return null;
        }
        return userID;
    }

    public void setShowPhotoInstructions(boolean photoInstructionsDialog) {
        setBooleanPref("show_photo_instructions", photoInstructionsDialog);
    }

    public String getUserKey() {
        return getStringPref("user_key");
    }

    public void setShowTournamentJoinMedia(boolean val) {
        setBooleanPref("show_tournamentjoin_media", val);
    }

    public String getLastName() {
        return getStringPrefWithFallback("last_name", "tmp_last_name");
    }

    public void setShowTutorialMedia(boolean val) {
        setBooleanPref("show_tutorial_media", val);
    }

    /**
     * Returns null rather than an empty list when nothing is stored. Arrays.asList gives a
     * fixed-size list backed by the array, so add and remove throw UnsupportedOperationException.
     */
    public List getUserParticipations() {
        final String userParticipations = getStringPref("user_participations");
        if (userParticipations == null) {
            return null;
        }
        final User.Participation[] participationsArr = (User.Participation[]) GsonFactory.parseJson(userParticipations, User.Participation[].class);
        if (participationsArr == null) {
            return null;
        }
        return Arrays.asList(participationsArr);
    }

    public void setSpecies(List species) {
        if (species == null) {
            setStringPref("species", null);
            return;
        }
        setStringPref("species", GsonFactory.createGson().toJson(species));
    }

    public String getPhoneNumber() {
        return getStringPrefWithFallback("phone_number", "tmp_phone_number");
    }

    public void setTriedToDownloadApiSubmissions(boolean val) {
        setBooleanPref("tried_to_download_api_submissions", val);
    }

    /**
     * The key starts with a capital D; setDenyEntryDialog and clearUserData use the same spelling.
     */
    public boolean isDenyEntryDialog() {
        return getBooleanPref("Deny_entry_dialog", Boolean.FALSE);
    }

    public String getUserState() {
        return getStringPrefWithFallback("user_state", "tmp_user_state");
    }

    public void setTriedToDownloadTournaments(boolean val) {
        setBooleanPref("tried_to_download_tournaments", val);
    }

    /**
     * An empty array when the key is missing. setDivisions stores a list as a JSON array, which is
     * read back here as Division[].
     */
    public Division[] getDivisions() {
        final String divisions = getStringPref("divisions");
        if (divisions == null) {
            return new Division[0];
        }
        return (Division[]) GsonFactory.parseJson(divisions, Division[].class);
    }

    public String getUserTshirt() {
        return getStringPrefWithFallback("user_tshirt", "tmp_user_tshirt");
    }

    public void setUserAddress1(String userAddress) {
        setStringPref("user_address1", userAddress);
    }

    public String getGcmToken() {
        return getStringPref("gcm_token");
    }

    public String getUserZipCode() {
        return getStringPrefWithFallback("user_zip_code", "tmp_user_zip_code");
    }

    public void setUserAddress2(String userAddress2) {
        setStringPref("user_address2", userAddress2);
    }

    public boolean isGcmTokenSentToServer() {
        return getBooleanPref("gcm_token_sent_to_server", Boolean.FALSE);
    }

    public String getUsername() {
        return getStringPref("username");
    }

    public void setUserApprovalStatus(String approvalStatus) {
        setStringPref("user_approval_status", approvalStatus);
    }

    /**
     * When getLongPref returns null, the current time in epoch milliseconds is returned instead.
     */
    public long getInAppUpdateCheckDate() {
        final Long checkInAppDate = getLongPref("in_app_update_check_date");
        if (checkInAppDate == null) {
            Date now = new Date();
            return now.getTime();
        }
        return checkInAppDate;
    }

    public boolean isUserPhotoToUpload() {
        return getBooleanPref("user_photo_to_upload", Boolean.FALSE);
    }

    public void setUserAvatar(String avatar) {
        setStringPref("user_avatar", avatar);
    }

    /**
     * Defaults to true. clearUserData removes this key, so after a clear it reads as true again.
     */
    public boolean shouldContinueToShowDivisionsHint() {
        return getBooleanPref("continue_to_show_divisions_hint", Boolean.TRUE);
    }


    public void setUserAvatarThumbnail(String thumbnail) {
        setStringPref("user_avatar_thumbnail", thumbnail);
    }

    public boolean isForceStage() {
        return getBooleanPref("force_stage", Boolean.FALSE);
    }

    public void setUserBirthdate(String birthdate) {
        setStringPref("user_birthdate", birthdate);
    }

    public boolean isForceStage2() {
        return getBooleanPref("force_stage_2", Boolean.FALSE);
    }

    public void setUserCity(String city) {
        setStringPref("user_city", city);
    }

    public boolean isForceStage3() {
        return getBooleanPref("force_stage_3", Boolean.FALSE);
    }

    public void setUserCountry(String country) {
        setStringPref("user_country", country);
    }

    /**
     * Both null and the -1.0 sentinel give 20.0, so storing -1.0 through setLastChosenLength also
     * reads back as 20.0.
     */
    public float getLastChosenLength() {
        final Float lastChosenLength = getFloatPref("last_chosen_length");
        if (lastChosenLength == null || lastChosenLength == -1.0f) {
            return 20.0f;
        }
        return lastChosenLength;
    }

    public boolean isPendingLogout() {
        return getBooleanPref("pending_logout", Boolean.FALSE);
    }

    public void setEmail(String email) {
        setStringPref("email", email);
    }

    /**
     * The literal text "null", in any case, is treated as absent, just like a missing key.
     */
    public Tournament getNewTournament() {
        final String newTournament = getStringPref("new_tournament");
        if (newTournament != null && !"null".equalsIgnoreCase(newTournament)) {
            return GsonFactory.parseJson(newTournament, Tournament.class);
        }
        return null;
    }

    public boolean isFeatureDisabled() {
        return false;
    }

    public void setFirstName(String firstName) {
        setStringPref("first_name", firstName);
    }

    /**
     * Stores the time as epoch milliseconds; the log line shows only the day, formatted with
     * dateFormat.
     */
    public void saveCheckInUpdateDate() {
        Date d = new Date();
        Log.d("", "Setting check in update date as now: " + dateFormat.format(d));
        setLongPref("in_app_update_check_date", d.getTime());
    }

    /**
     * "m" and "f", in any case, are expanded to "Male" and "Female"; every other value, including
     * null, is stored unchanged.
     */
    public void setUserGender(String gender) {
        if ("m".equalsIgnoreCase(gender)) {
            gender = "Male";
        } else if ("f".equalsIgnoreCase(gender)) {
            gender = "Female";
        }
        setStringPref("user_gender", gender);
    }

    /**
     * The server the app talks to, when set: key api_base_url, a URL ending in "/api/". Unset, the
     * app uses its fixed hosts.
     */
    public String getApiBaseUrl() {
        return getStringPref("api_base_url");
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * True when the push token has reached the server and no profile photo waits for upload;
     * otherwise CheckAndUpdateIntentService has work to do.
     */
    public boolean isUpToDate() {
        return isGcmTokenSentToServer() && !isUserPhotoToUpload();
    }

    /** Tournament lists start sorted ascending on getStartDateKey(). */
    public boolean getDefaultSortOrder() {
        return true;
    }

    public void setSubmissionPending(boolean val) {
        setBooleanPref("submission_pending", val);
    }

    public void setUserRegistered(boolean val) {
        setBooleanPref("user_registered", val);
    }

    /**
     * The snapshot holds each value with its stored type; the typed readers cast to the type they
     * expect. preferences is used without a null check, so an instance must have been built first.
     */
    public void loadAllPreferences() {
        synchronized (cacheLock) {
            UserPreferences.cachedValues = preferences.getAll();
        }
    }

    public void setUserPhotoToUpload(boolean val) {
        setBooleanPref("user_photo_to_upload", val);
    }

    public String getStartDateKey() {
        return "start_date";
    }

    /**
     * Removes the confirmed and tmp_ profile keys and several dialog and download flags in one
     * commit. Keys such as gcm_token, gcm_token_sent_to_server, species, divisions,
     * new_tournament, last_chosen_length, pending_logout and the force_stage keys are kept.
     * preferences is used without a null check.
     */
    public void clearUserData() {
        final Object lock = cacheLock;
        synchronized (lock) {
            UserPreferences.cachedValues = null;
            final SharedPreferences.Editor edit = UserPreferences.preferences.edit();
            edit.remove("user_id");
            edit.remove("user_avatar");
            edit.remove("user_avatar_thumbnail");
            edit.remove("first_name");
            edit.remove("last_name");
            edit.remove("username");
            edit.remove("email");
            edit.remove("phone_number");
            edit.remove("user_key");
            edit.remove("user_address1");
            edit.remove("user_address2");
            edit.remove("user_city");
            edit.remove("user_country");
            edit.remove("user_state");
            edit.remove("user_zip_code");
            edit.remove("user_gender");
            edit.remove("user_birthdate");
            edit.remove("user_tshirt");
            edit.remove("user_participations");
            edit.remove("user_approval_status");
            edit.remove("tmp_user_avatar");
            edit.remove("tmp_user_avatar_thumbnail");
            edit.remove("tmp_first_name");
            edit.remove("tmp_last_name");
            edit.remove("tmp_email");
            edit.remove("tmp_phone_number");
            edit.remove("tmp_user_address1");
            edit.remove("tmp_user_address2");
            edit.remove("tmp_user_city");
            edit.remove("tmp_user_country");
            edit.remove("tmp_user_state");
            edit.remove("tmp_user_zip_code");
            edit.remove("tmp_user_gender");
            edit.remove("tmp_user_birthdate");
            edit.remove("tmp_user_tshirt");
            edit.remove("continue_to_show_divisions_hint");
            edit.remove("show_photo_instructions");
            edit.remove("fish_submissions");
            edit.remove("fish_temp_submissions");
            edit.remove("tried_to_download_api_submissions");
            edit.remove("tried_to_download_tournaments");
            edit.remove("photo_warning_dialog");
            edit.remove("Deny_entry_dialog");
            edit.remove("show_tutorial_media");
            edit.remove("show_tournamentjoin_media");
            edit.commit();
        }
    }

    /**
     * A long preference cannot hold null, so null is stored as the -1 sentinel that getUserId
     * reads as absent.
     */
    public void setUserId(Long userId) {
        if (userId == null) {
            setLongPref("user_id", -1L);
        } else {
            setLongPref("user_id", userId.longValue());
        }
    }

    public int getMaxParticipations() {
        return 20;
    }

    /**
     * After this, the plain getters fall back to the confirmed keys and the matching getPending*
     * methods return null. preferences is used without a null check.
     */
    public void clearPendingUserData() {
        synchronized (cacheLock) {
            UserPreferences.cachedValues = null;
            final SharedPreferences.Editor edit = preferences.edit();
            edit.remove("tmp_user_avatar");
            edit.remove("tmp_first_name");
            edit.remove("tmp_last_name");
            edit.remove("tmp_email");
            edit.remove("tmp_phone_number");
            edit.remove("tmp_user_address1");
            edit.remove("tmp_user_address2");
            edit.remove("tmp_user_city");
            edit.remove("tmp_user_country");
            edit.remove("tmp_user_state");
            edit.remove("tmp_user_zip_code");
            edit.remove("tmp_user_gender");
            edit.remove("tmp_user_birthdate");
            edit.remove("tmp_user_tshirt");
            edit.commit();
        }
    }

    public void setLastName(String lastName) {
        setStringPref("last_name", lastName);
    }

    public int getMinParticipations() {
        return 1;
    }

    public void setDenyEntryDialog(boolean denyEntryDialog) {
        setBooleanPref("Deny_entry_dialog", denyEntryDialog);
    }

    /**
     * Unlike setDivisions and setSpecies, there is no null branch; the list is always passed to
     * Gson.
     */
    public void setUserParticipations(List participations) {
        setStringPref("user_participations", GsonFactory.createGson().toJson(participations));
    }

    public boolean isPhotoWarningDialog() {
        return getBooleanPref("photo_warning_dialog", Boolean.FALSE);
    }

    public void setDivisions(List divisions) {
        if (divisions == null) {
            setStringPref("divisions", null);
            return;
        }
        setStringPref("divisions", GsonFactory.createGson().toJson(divisions));
    }

    public void setPhoneNumber(String phoneNumber) {
        setStringPref("phone_number", phoneNumber);
    }

    /**
     * The default is boxed before the call, so the unboxed result is never null.
     */
    public boolean getBooleanPrefOrDefault(final String name, final boolean defVal) {
        return getBooleanPref(name, defVal);
    }

    public void setForceStage(boolean forceStage) {
        setBooleanPref("force_stage", forceStage);
    }

    public void setUserState(String state) {
        setStringPref("user_state", state);
    }

    public boolean isShowTournamentJoinMedia() {
        return getBooleanPref("show_tournamentjoin_media", Boolean.FALSE);
    }

    public void setForceStage2(boolean forceStage) {
        setBooleanPref("force_stage_2", forceStage);
    }

    public void setUserTshirt(String tshirt) {
        setStringPref("user_tshirt", tshirt);
    }

    public boolean isShowTutorialMedia() {
        return getBooleanPref("show_tutorial_media", Boolean.FALSE);
    }

    public void setForceStage3(boolean forceStage) {
        setBooleanPref("force_stage_3", forceStage);
    }

    public void setUserKey(String key) {
        setStringPref("user_key", key);
    }

    /**
     * An empty array when the key is missing; otherwise the JSON written by setSpecies is parsed
     * into Specie[].
     */
    public Specie[] getSpecies() {
        final String sp = getStringPref("species");
        if (sp == null) {
            return new Specie[0];
        }
        return (Specie[]) GsonFactory.parseJson(sp, Specie[].class);
    }

    public void setGcmToken(String gcmToken) {
        setStringPref("gcm_token", gcmToken);
    }

    public void setUserZipCode(String userZipCode) {
        setStringPref("user_zip_code", userZipCode);
    }

    public void setGcmTokenSentToServer(boolean gcmTokenSentToServer) {
        setBooleanPref("gcm_token_sent_to_server", gcmTokenSentToServer);
    }

    public void setUsername(String username) {
        setStringPref("username", username);
    }

    public String getPendingUserAddress1() {
        return getPendingValue("tmp_user_address1", "user_address1");
    }

    public boolean isTriedToDownloadApiSubmissions() {
        return getBooleanPref("tried_to_download_api_submissions", Boolean.FALSE);
    }

    public String getPendingUserAddress2() {
        return getPendingValue("tmp_user_address2", "user_address2");
    }


    public boolean isTriedToDownloadTournaments() {
        return getBooleanPref("tried_to_download_tournaments", Boolean.FALSE);
    }

    public String getPendingUserAvatar() {
        return getPendingValue("tmp_user_avatar", "user_avatar");
    }


    public String getPendingUserBirthdate() {
        return getPendingValue("tmp_user_birthdate", "user_birthdate");
    }
}
