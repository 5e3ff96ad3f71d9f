/*
 * UserManager keeps one lazily built User in memory and routes every read and most edits through
 * it. The cached user is first built from UserPreferences by getUser, can be replaced by
 * initUserFromDB from the JSON row of the user content provider, and is written back as JSON by
 * saveToDB. Most profile fields have two setters: the plain one writes the committed preference,
 * while the "New" one writes a pending preference and leaves the committed value unchanged.
 * invalidateUser only drops the cache, so the next read rebuilds it from committed preferences.
 * hardInvalidateUser also clears preferences and several stored tables.
 */
package com.lorvebex.android.user

import android.content.ContentValues
import android.database.Cursor
import android.text.TextUtils
import android.util.Log
import com.lorvebex.android.FDApplication
import com.lorvebex.android.model.Tournament
import com.lorvebex.android.provider.ProviderContract
import com.lorvebex.android.room.FDRoomDatabase
import com.lorvebex.android.utils.AppSettings
import com.lorvebex.android.utils.AppUtils
import com.lorvebex.android.utils.GsonFactory
import com.lorvebex.android.utils.Logs
import com.lorvebex.android.utils.SyncUtils
import w7.UserPreferences

object UserManager {

    private val LOG_TAG: String = Logs.tagFor(UserManager::class.java)

    /**
     * In-memory cache; null means "not loaded", and getUser fills it on the next access.
     */
    private var user: User? = null
    /**
     * Shared preferences wrapper used for the reload in getUser and for every setter write;
     * saveUserToPreferences uses its own instance instead.
     */
    private val pman = UserPreferences()

    @JvmStatic
    val currentUserCopyAsOtherUser: OtherUser
        get() = OtherUser(getUser())

    // Falls back to the database and then to the stored preferences when the cached user has no name
    @JvmStatic
    val isForceStage: Boolean
        get() {
            // The name check can call initUserFromDB, which replaces the cache as a side effect.
            // Example: the cached user has firstName "A" and lastName null; the DB row, if one is
            // found, becomes the cache and supplies the flag. If no row is found, the cache keeps
            // "A" as its first name, so that user's own flag is returned.
            val user = getUser()
            return if (getUser() == null || getUser().firstName == null || getUser().lastName == null) {
                initUserFromDB()
                if (UserManager.user?.firstName == null)
                    UserPreferences().isForceStage
                else
                    UserManager.user?.isForceStage ?: false
            } else user.isForceStage
        }

    @JvmStatic
    val isForceStage2: Boolean
        get() {
            // Same fallback order as isForceStage, for the second flag.
            val user = getUser()
            return if (getUser() == null || getUser().firstName == null || getUser().lastName == null) {
                initUserFromDB()
                if (UserManager.user?.firstName == null)
                    UserPreferences().isForceStage2
                else
                    UserManager.user?.isForceStage2 ?: false
            } else user.isForceStage2
        }

    @JvmStatic
    val isForceStage3: Boolean
        get() {
            // Same fallback order as isForceStage, for the third flag.
            val user = getUser()
            return if (getUser() == null || getUser().firstName == null || getUser().lastName == null) {
                initUserFromDB()
                if (UserManager.user?.firstName == null)
                    UserPreferences().isForceStage3
                else
                    UserManager.user?.isForceStage3 ?: false
            } else user.isForceStage3
        }

    /**
     * Any non-null token counts, including one only restored from the userKey preference by
     * getUser.
     */
    @JvmStatic
    val isUserLoggedIn: Boolean
        get() = getUser().token != null

    /**
     * Constant result; no user state is consulted.
     */
    @JvmStatic
    val isFromFacebook: Boolean
        get() = false

    /**
     * This getter and those below read the cached user, so the first call after invalidateUser
     * rebuilds it from committed preferences.
     */
    @JvmStatic
    val tshirtSize: String?
        get() = getUser().tshirtSize

    @JvmStatic
    val firstName: String?
        get() = getUser().firstName

    @JvmStatic
    val lastName: String?
        get() = getUser().lastName

    @JvmStatic
    val state: String?
        get() = getUser().state

    @JvmStatic
    val email: String?
        get() = getUser().email

    @JvmStatic
    val token: String?
        get() = getUser().token

    @JvmStatic
    val gender: String?
        get() = getUser().gender

    @JvmStatic
    val birthdate: String?
        get() = getUser().birthdate

    @JvmStatic
    val fullName: String?
        get() = getUser().fullName

    @JvmStatic
    val phoneNumber: String?
        get() = getUser().phoneNumber

    @JvmStatic
    val address1: String?
        get() = getUser().address1

    @JvmStatic
    val address2: String?
        get() = getUser().address2

    @JvmStatic
    val city: String?
        get() = getUser().city

    @JvmStatic
    val zipCode: String?
        get() = getUser().zipCode

    @JvmStatic
    val userId: Long
        get() = getUser().id

    @JvmStatic
    val country: String?
        get() = getUser().country

    val userAvatar: String?
        get() = getUser().getAvatar()

    @JvmStatic
    val userApprovalStatus: String?
        get() = getUser().approval_status

    /**
     * Get the user avatar
     *
     * @return the pending user avatar in the pman, if it exists,
     * If not, the user avatar in memory, if it's not null
     * If not, the user avatar_thumbnail in memory
     */
    val userAvatarPhoto: String?
        get() {

            // The pending value is read from preferences rather than from memory because a reload
            // from preferences takes only the committed avatar, which would hide a setNewAvatar
            // choice.
            val pendingUserAvatar = pman.pendingUserAvatar
            if (pendingUserAvatar != null) {
                return pendingUserAvatar
            }

            val avatar = getUser().getAvatar()
            return if (avatar != null) avatar else getUser().getAvatarThumbnail()
        }

    val userAvatarThumbnail: String
        get() = getUser().getAvatarThumbnail()

    /**
     * Builds a new list instead of mutating the old one, then stores it both in memory and in
     * preferences. No duplicate check is made: adding a second entry for the same tournament
     * leaves two, and the lookups below return the first.
     */
    @JvmStatic
    fun addParticipation(participation: User.Participation?) {
        val user = getUser()
        val oldParticipations = user.participations
        val newParticipations = if (oldParticipations == null) ArrayList()
        else ArrayList(oldParticipations)

        newParticipations.add(participation)
        user.setParticipations(newParticipations)

        pman.setUserParticipations(newParticipations)
    }

    /**
     * Linear scan returning the first entry for the tournament; null when the list is null or
     * holds no match.
     */
    @JvmStatic
    fun getParticipation(tourneyId: Long): User.Participation? {
        for (p in getUser().participations ?: ArrayList()) {
            if (p.tournament == tourneyId) {
                return p
            }
        }
        return null
    }

    /**
     * Returns -1 as the "not participating" value when no entry matches or the list is null.
     */
    @JvmStatic
    fun getParticipationId(tourneyId: Long): Long {
        if (getUser().participations != null) {
            for (p in getUser().participations!!) {
                if (p.tournament == tourneyId) {
                    return p.id
                }
            }
        }

        return -1
    }

    /**
     * Reads only the first row of the user provider. Returns true only when the parsed user has
     * both an email and a token; a null cursor or an empty result returns false and leaves the
     * cache as it was.
     */
    @JvmStatic
    fun initUserFromDB(): Boolean {
        var cursor: Cursor? = null
        var ret = false

        try {
            cursor = FDApplication.context.getContentResolver().query(ProviderContract.UserColumns.CONTENT_URI, null, null, null, null)
            if (cursor == null) {
                Log.d(LOG_TAG, "cursor == null when retrieving User from db")
                return false
            }
            if (cursor.moveToFirst()) {
                // The cache is replaced even when the result will be false, so a row without a
                // token still becomes the in-memory user.
                this.user = GsonFactory.parseJson(
                        cursor.getString(cursor.getColumnIndex("json_body")),
                        User::class.java)
                ret = this.user?.email != null && this.user?.token != null
            } else {
                Log.d(LOG_TAG, "cursor.moveToFirst() == false when retrieving User from db")
            }
        } finally {
            cursor?.close()
        }

        return ret
    }

    /**
     * loadAllPreferences runs first so that the getters below return stored values. Only committed
     * values are read, never pending ones, and participations are not passed to the constructor.
     */
    @JvmStatic
    fun initUserFromSharePrefs(): User {

        pman.loadAllPreferences()

        val userId = pman.userId
        val username = pman.username
        val firstname = pman.firstName
        val lastname = pman.lastName
        val email = pman.email
        val phone = pman.phoneNumber
        val key = pman.userKey
        val address1 = pman.userAddress1
        val address2 = pman.userAddress2
        val city = pman.userCity
        val country = pman.userCountry
        val state = pman.userState
        val zipCode = pman.userZipCode
        val birthdate = pman.userBirthdate
        val tshirt = pman.userTshirt
        val gender = pman.userGender
        val avatar = pman.userAvatar
        val avatarThumbnail = pman.userAvatarThumbnail
        val approvalStatus = pman.userApprovalStatus

        return User(userId, firstname, lastname, username, email, phone, key, address1, address2, city, country, state, zipCode, birthdate, tshirt, gender, avatar, avatarThumbnail, approvalStatus)
    }

    @JvmStatic
    fun setAddress1(address: String?) {
        // TextUtils.equals treats two nulls as equal, so a write happens only on a real change;
        // the committed preference is updated.
        if (!TextUtils.equals(getUser().address1, address)) {
            getUser().address1 = address
            pman.setUserAddress1(address)
        }
    }

    @JvmStatic
    fun setNewAddress1(address: String?) {
        // Compared against the in-memory value. If setAddress1 already put the same text in
        // memory, no pending entry is written. After invalidateUser, the reload shows the
        // committed address, not this one.
        if (!TextUtils.equals(getUser().address1, address)) {
            getUser().address1 = address
            pman.pendingUserAddress1 = address
        }
    }

    @JvmStatic
    fun setAddress2(address: String?) {
        // Same committed-write pattern as setAddress1.
        if (!TextUtils.equals(getUser().address2, address)) {
            getUser().address2 = address
            pman.setUserAddress2(address)
        }
    }

    @JvmStatic
    fun setNewAddress2(address: String?) {

        // Same pending-write pattern as setNewAddress1.
        if (!TextUtils.equals(getUser().address2, address)) {
            getUser().address2 = address
            pman.pendingUserAddress2 = address
        }
    }

    @JvmStatic
    fun setCity(city: String?) {
        // The committed/pending split continues for city, t-shirt size, gender, birthdate, names
        // and state.
        if (!TextUtils.equals(getUser().city, city)) {
            getUser().city = city
            pman.setUserCity(city)
        }
    }

    @JvmStatic
    fun setNewCity(city: String?) {

        if (!TextUtils.equals(getUser().city, city)) {
            getUser().city = city
            pman.pendingUserCity = city
        }
    }

    @JvmStatic
    fun setTshirtSize(tshirt: String?) {
        if (!TextUtils.equals(getUser().tshirtSize, tshirt)) {
            getUser().tshirtSize = tshirt
            pman.setUserTshirt(tshirt)
        }
    }

    @JvmStatic
    fun setNewTshirtSize(tshirt: String?) {
        if (!TextUtils.equals(getUser().tshirtSize, tshirt)) {
            getUser().tshirtSize = tshirt
            pman.pendingUserTshirt = tshirt
        }
    }

    @JvmStatic
    fun setGender(gender: String?) {
        if (!TextUtils.equals(getUser().gender, gender)) {
            getUser().gender = gender
            pman.setUserGender(gender)
        }
    }

    @JvmStatic
    fun setNewGender(gender: String?) {
        if (!TextUtils.equals(getUser().gender, gender)) {
            getUser().gender = gender
            pman.pendingUserGender = gender
        }
    }

    @JvmStatic
    fun setBirthdate(birthdate: String?) {
        if (!TextUtils.equals(getUser().birthdate, birthdate)) {
            getUser().birthdate = birthdate
            pman.setUserBirthdate(birthdate)
        }
    }

    @JvmStatic
    fun setNewBirthdate(birthdate: String?) {
        if (!TextUtils.equals(getUser().birthdate, birthdate)) {
            getUser().birthdate = birthdate
            pman.pendingUserBirthdate = birthdate
        }
    }

    @JvmStatic
    fun setFirstName(firstName: String?) {
        if (!TextUtils.equals(getUser().firstName, firstName)) {
            getUser().firstName = firstName
            pman.setFirstName(firstName)
        }
    }

    fun setNewFirstName(firstName: String?) {
        if (!TextUtils.equals(getUser().firstName, firstName)) {
            getUser().firstName = firstName
            pman.pendingFirstName = firstName
        }
    }

    @JvmStatic
    fun setLastName(lastName: String?) {
        if (!TextUtils.equals(getUser().lastName, lastName)) {
            getUser().lastName = lastName
            pman.setLastName(lastName)
        }
    }

    fun setNewLastName(lastName: String?) {
        if (!TextUtils.equals(getUser().lastName, lastName)) {
            getUser().lastName = lastName
            pman.pendingLastName = lastName
        }
    }

    @JvmStatic
    fun setState(state: String?) {
        if (!TextUtils.equals(getUser().state, state)) {
            getUser().state = state
            pman.setUserState(state)
        }
    }

    @JvmStatic
    fun setNewState(state: String?) {
        if (!TextUtils.equals(getUser().state, state)) {
            getUser().state = state
            pman.pendingUserState = state
        }
    }

    /**
     * Username has only a committed setter.
     */
    fun setUsername(username: String?) {
        if (!TextUtils.equals(getUser().username, username)) {
            getUser().username = username
            pman.username = username
        }
    }

    @JvmStatic
    fun setEmail(email: String?) {
        if (!TextUtils.equals(getUser().email, email)) {
            getUser().email = email
            pman.email = email
        }
    }

    @JvmStatic
    fun setNewEmail(email: String?) {
        // Pending email goes through setPendingEmail, so userAvatarPhoto-style pending reads do
        // not apply here.
        if (!TextUtils.equals(getUser().email, email)) {
            getUser().email = email
            pman.setPendingEmail(email)
        }
    }

    @JvmStatic
    fun setPhoneNumber(phone: String?) {
        if (!TextUtils.equals(getUser().phoneNumber, phone)) {
            getUser().phoneNumber = phone
            pman.phoneNumber = phone
        }
    }

    @JvmStatic
    fun setNewPhoneNumber(phone: String?) {
        if (!TextUtils.equals(getUser().phoneNumber, phone)) {
            getUser().phoneNumber = phone
            pman.pendingPhoneNumber = phone
        }
    }

    @JvmStatic
    fun setNewZipCode(zipCode: String?) {
        // Zip code and country have only pending setters in this object.
        if (!TextUtils.equals(getUser().zipCode, zipCode)) {
            getUser().zipCode = zipCode
            pman.pendingUserZipCode = zipCode
        }
    }

    @JvmStatic
    fun setNewCountry(country: String?) {
        if (!TextUtils.equals(getUser().country, country)) {
            getUser().country = country
            pman.pendingUserCountry = country
        }
    }

    @JvmStatic
    fun setKeyAndResetCurrentUser(key: String?) {
        // Invalidating first discards every in-memory edit. Storing the key before getUser means
        // the reload already reads it as the token; the assignment that follows only confirms it.
        invalidateUser()
        pman.userKey = key
        getUser().token = key
    }

    @JvmStatic
    fun setToken(key: String?) {
        // Unlike setKeyAndResetCurrentUser, this keeps the cached user and its unsaved edits.
        getUser().token = key
        pman.userKey = key
    }

    fun setId(userId: Long) {
        getUser().id = userId
        pman.userId = userId
    }

    fun setAvatar(uri: String?) {
        getUser().setAvatar(uri)
        pman.userAvatar = uri
    }

    fun setNewAvatar(avatar: String) {
        // Unlike the field setters, this writes without an equality check.
        getUser().setAvatar(avatar)
        pman.pendingUserAvatar = avatar
    }

    fun setNewAvatarAndClearThumbnail(uri: String?) {
        getUser().setAvatar(uri)
        // The thumbnail is cleared in memory only; the thumbnail preference is untouched, so a
        // reload restores it.
        getUser().setAvatarThumbnai(null)
        pman.pendingUserAvatar = uri
    }

    @JvmStatic
    fun invalidateUser() {
        // Preferences and stored tables are left as they are.
        user = null
    }

    @JvmStatic
    fun hardInvalidateUser() {
        // Clears memory, then preferences, then the user provider rows, the Room secondary table
        // and four more provider tables, each deleted with no selection, and finally the settings
        // cache.
        invalidateUser()

        pman.clearUserData()

        val context = FDApplication.context
        context.getContentResolver().delete(ProviderContract.UserColumns.CONTENT_URI, null, null)

        FDRoomDatabase.getInstance().getSecondaryDao().deleteAll()

        context.getContentResolver().delete(ProviderContract.MpSettingsColumns.CONTENT_URI, null, null)
        context.getContentResolver().delete(ProviderContract.SubmissionWrapperColumns.CONTENT_URI, null, null)
        context.getContentResolver().delete(ProviderContract.ApiSubmissionColumns.CONTENT_URI, null, null)
        context.getContentResolver().delete(ProviderContract.FileColumns.CONTENT_URI, null, null)

        AppSettings.invalidateCache()
    }

    @JvmStatic
    fun hardInvalidateUserNoDB() {
        // The provider user row survives, so initUserFromDB, which the isForceStage getters call,
        // can still restore that user.
        pman.clearUserData()
        invalidateUser()
    }

    fun logUserOut() {
        hardInvalidateUser()
        // Written after the wipe, so after logout the isForceStage fallback finds no DB row and
        // reads this false from a fresh UserPreferences.
        pman.setForceStage(false)
    }

    /**
     * True on the first matching entry; a null or empty list gives false.
     */
    fun isUserParticipant(tournament: Long): Boolean {
        // Reads the participations from the cached user, keeping in-memory edits.
        val participations = getUser().participations
        participations?.let {
            for (p in it) {
                if (p.tournament == tournament) {
                    return true
                }
            }
        }

        return false
    }

    fun isUserHostOrParticipant(tournament: Tournament?): Boolean {
        if (tournament == null) return false

        val tournamentId = tournament.id
        // The host check runs first and short-circuits the participation scan.
        return isUserHost(tournament) || isUserParticipant(tournamentId)
    }

    @JvmStatic
    fun isUserHost(tournament: Tournament?): Boolean {
        // The host's member list is compared against userId, which loads the cached user if
        // needed.
        if (tournament == null) return false

        val host = tournament.host
        val membersList = host?.members
        // Get list from saved Host object in this tournament
        return membersList != null && membersList.contains(userId)
    }

    @JvmStatic
    @JvmOverloads
    fun saveToDB(forSignIn: Boolean = true) {
        // Serializes the whole cached user into json_body, the column initUserFromDB parses back.
        // last_login is added only for sign-in saves, which is the default; @JvmOverloads also
        // gives Java callers a no-argument form.
        val values = ContentValues()
        val gson = GsonFactory.createGson()
        values.put("json_body", gson.toJson(getUser()))
        if (forSignIn) {
            values.put("last_login", System.currentTimeMillis())
        }
        FDApplication.context.getContentResolver().insert(ProviderContract.UserColumns.CONTENT_URI, values)
    }

    @JvmStatic
    fun saveUserToPreferences(user: User?) {
        val upman = UserPreferences()
        // Pending data is cleared before the null check, so a null call still discards pending
        // edits.
        upman.clearPendingUserData()

        if (user == null) return

        AppUtils.prefetchUserAvatar(user)

        // The id is written only when it is present. The in-memory cache is not touched, so
        // getUser keeps returning the old user until invalidateUser.
        if (user.getId() != null) {
            upman.setUserId(user.getId())
        }
        upman.setUsername(user.username)
        upman.setEmail(user.email)
        upman.setFirstName(user.getFirstName())
        upman.setLastName(user.getLastName())
        upman.setUserBirthdate(user.getBirthdate())
        upman.setPhoneNumber(user.getPhoneNumber())
        upman.setUserGender(user.getGender())
        upman.setUserTshirt(user.getTshirtSize())
        upman.setUserAvatar(user.getAvatar())
        upman.setUserAvatarThumbnail(user.getAvatarThumbnail())
        upman.setUserAddress1(user.getAddress1())
        upman.setUserAddress2(user.getAddress2())
        upman.setUserCity(user.getCity())
        upman.setUserState(user.getState())
        upman.setUserCountry(user.getCountry())
        upman.setUserZipCode(user.getZipCode())
        upman.setUserParticipations(user.getParticipations())
        upman.setUserApprovalStatus(user.getApproval_status())

        // The token goes to SyncUtils, not to the userKey preference, so a reload from preferences
        // keeps the earlier key.
        SyncUtils.setUserKey(user.getToken())
    }

    fun getDivisionId(tournament: Tournament?): Long {
        val participations = getUser().participations

        if (participations != null) {
            for (p in participations) {
                // A match with a null division does not stop the loop. Example: entries (t5, null)
                // and (t5, 3) give 3; with no usable entry, or a null tournament, the result is
                // -1.
                if (tournament != null && p.tournament == tournament.id) {
                    val division = p.division
                    if (division != null) {
                        return division.toLong()
                    }
                }
            }
        }

        return -1
    }

    @JvmStatic
    fun getDivisionId(tourneyId: Long): Long {
        val participations = getUser().participations

        if (participations != null) {
            for (p in participations) {
                // Same search as the Tournament overload, keyed by id.
                if (p.tournament == tourneyId) {
                    val division = p.division
                    if (division != null) {
                        return division.toLong()
                    }
                }
            }
        }

        return -1
    }

    // Returns the cached user, loading it from the preferences when missing or when a reload is forced
    private fun getUser(forceReload: Boolean = false): User {
        // Every accessor passes through here. A reload discards in-memory values that never
        // reached committed preferences. Example: after setNewCity("X") and then invalidateUser,
        // city returns the committed value again.
        if (user == null || forceReload) {
            user = initUserFromSharePrefs()
        }
        return user!!
    }
}
