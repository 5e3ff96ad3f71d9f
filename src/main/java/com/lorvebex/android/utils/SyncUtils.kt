/*
 * Pulls divisions, species and user data from TournamentApi and stores them locally, and handles
 * logout and first sign-in. Each sync method returns null on success and a RequestResult
 * describing the failure otherwise. Divisions and species are fetched page by page, 32 at a time,
 * until the server's reported count is reached, and are saved only after every page has arrived.
 * firstTimeEnter runs the user-data sync first and then starts an asynchronous push-token
 * registration through TokenSendCallback.
 */
package com.lorvebex.android.utils

import android.content.ContentResolver
import android.content.Context
import android.util.Log
import com.lorvebex.android.model.Division
import com.lorvebex.android.model.Specie
import com.lorvebex.android.remoteapi.responses.DivisionsJSONResponse
import com.lorvebex.android.remoteapi.responses.SpeciesJSONResponse
import com.lorvebex.android.remoteapi.responses.UserDataJSONResponse
import com.lorvebex.android.user.UserManager
import com.google.firebase.messaging.FirebaseMessaging
import com.orhanobut.logger.Logger
import app.account.AccountSetup
import api.client.RequestResult
import api.client.HttpRequests.ResponseType
import api.client.TournamentApi
import w7.UserPreferences
import push.PushHandler
import java.util.LinkedList

object SyncUtils {
    val logTag: String = Logs.tagFor(SyncUtils::class.java)

    @JvmStatic
    fun logOut(context: Context) {
        // cancel sync
        val account = AccountSetup.getAccount(context)
        // A null authority cancels syncs for every authority of this account, and this happens
        // before the user is logged out.
        ContentResolver.cancelSync(account, null)
        // invalidate user
        UserManager.logUserOut()
    }

    @JvmStatic
    fun syncDivisions(): RequestResult? {
        if (!AppUtils.isNetworkAvailable()) {
            Logs.debug(logTag, "Not attempting remote sync because device is OFFLINE")
            // Offline is reported as a RequestResult built from response type 3 with no payload,
            // so callers get a non-null failure.
            return RequestResult.of(null, ResponseType.fromType(3))
        }
        var pageNo = 1
        val limit = 32
        var accumulatedItems = 0
        val divs: MutableList<Division> = LinkedList<Division>()
        var divJson: DivisionsJSONResponse?
        do {
            val divReturn = TournamentApi.fetchDivisions(pageNo, limit)
            // A page counts only when the API pair has no error and a non-null results list;
            // otherwise the early return below ends the loop.
            val hasResults = divReturn.first == null && (divReturn.second as DivisionsJSONResponse?)?.results != null
            if (!hasResults) {
                // Returning here discards pages already collected; with no error but a null
                // results list, null is returned and nothing is saved.
                return divReturn.first as RequestResult?
            }
            divJson = divReturn.second as DivisionsJSONResponse
            val divsInJson = divJson.results!!
            divs.addAll(divsInJson)
            accumulatedItems += divsInJson.size
            pageNo = pageNo + 1
        } while (hasResults && accumulatedItems < (divJson?.count ?: 0L))

        // An empty download leaves the stored divisions untouched.
        if (divs.isNotEmpty()) {
            saveDivisions(divs)
        }
        return null
    }

    @JvmStatic
    fun syncSpecies(): RequestResult? {
        if (!AppUtils.isNetworkAvailable()) {
            Logs.debug(logTag, "Not attempting remote sync because device is OFFLINE")
            return RequestResult.of(null, ResponseType.fromType(3))
        }
        val species: MutableList<Specie> = LinkedList<Specie>()
        var page = 1
        val pageLimit = 32
        var countRows = 0
        var resJson: SpeciesJSONResponse?
        do {
            val result = TournamentApi.fetchSpecies(page, pageLimit)
            val hasResults = result.first == null && (result.second as SpeciesJSONResponse?)?.results != null
            if (!hasResults) {
                return result.first as RequestResult?
            }
            resJson = result.second as SpeciesJSONResponse
            val speciesJson = resJson.results!!
            species.addAll(speciesJson)
            countRows += speciesJson.size
            page++ // next page
        } while (hasResults && countRows < (resJson?.count ?: 0L))

        if (species.size > 0) {
            saveSpecies(species)
        }
        return null
    }

    @JvmStatic
    fun firstTimeEnter(): RequestResult? {
        Log.d(logTag, "firstTimeEnter")
        // On failure the user is hard-invalidated and the error is returned without requesting a
        // push token.
        val requestResult = syncUserData()
        if (requestResult != null) {
            UserManager.hardInvalidateUser()
            return requestResult
        }
        // The token arrives asynchronously, so the method returns null before TokenSendCallback
        // runs; a token failure is only logged and reported.
        FirebaseMessaging.getInstance().getToken()
            .addOnSuccessListener(TokenSendCallback)
            .addOnFailureListener { ex: Exception ->
                val exMsg = "GCM token listener FAILED: $ex"
                Log.w(logTag, exMsg)
                Logger.w(exMsg)
                CrashReporter.recordException2(ex)
                ex.printStackTrace()
            }
        return null
    }

    @JvmStatic
    fun isPageCountReached(page: Int, pageLimit: Int, count: Long): Boolean {
        if (count == 0L && page == 1) {
            return true
        }
        val pages = if (count % pageLimit == 0L) count / pageLimit else count / pageLimit + 1L
        return pages == page.toLong()
    }

    private fun saveDivisions(divisions: List<Division>?) {
        val preferences = UserPreferences()
        if (divisions != null) {
            // The list goes through AppUtils.sortDivisionsByName before it is stored; a null list
            // is stored without sorting.
            AppUtils.sortDivisionsByName(divisions)
        }
        preferences.setDivisions(divisions)
    }

    fun saveSpecies(species: List<Specie>?) {
        val preferences = UserPreferences()
        preferences.setSpecies(species)
    }

    @JvmStatic
    fun setUserKey(userKey: String?) {
        UserManager.setKeyAndResetCurrentUser(userKey)
    }

    @JvmStatic
    fun syncUserData(): RequestResult? {
        val pair = TournamentApi.fetchUserData()
        // A non-null first element means failure; user data is saved only when it is null.
        val result = pair.first as RequestResult?
        if (result != null) {
            // did not get valid output
            return result
        }
        val userData = pair.second as UserDataJSONResponse?
        AppUtils.saveUserData(userData)
        return null
    }

    /**
     * Casts the token-success value to String and registers it with PushHandler; any exception is
     * logged and reported to CrashReporter instead of propagating.
     */
    private object TokenSendCallback: Function1<Any?, Unit> {
        override fun invoke(logMessage: Any?) {
            sendToken(logMessage as String?)
        }
        private fun sendToken(notificationToken: String?) {
            try {
                Log.d(logTag, "Sending GCM firebase token to the server")
                PushHandler.registerToken(notificationToken)
                Log.d(logTag, "GCM sent successfully")
            } catch (ex: Exception) {
                val exMsg = "GCM token listener EXC: " + ex.message
                Log.e(logTag, exMsg)
                Logger.d(ex.toString())
                CrashReporter.recordException2(ex)
                ex.printStackTrace()
            }
        }
    }
}
