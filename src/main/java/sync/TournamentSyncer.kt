/*
 * Pulls tournaments from the remote API page by page into the local Room database, and on a
 * separate call deletes expired rows. syncMyTournaments first checks connectivity. It then repeats
 * four steps until its running total reaches the count the server reports: fetch a page, clean it,
 * write the joined ids through getDao, and write the full records through getSecondaryDao. Both
 * entry points are static for Java callers and report success as a Boolean.
 */
package sync

import android.util.Log

import api.client.TournamentApi

import com.lorvebex.android.model.JoinedTournamentId
import com.lorvebex.android.model.Tournament
import com.lorvebex.android.remoteapi.responses.TournamentListJSONResponse
import com.lorvebex.android.room.FDRoomDatabase
import com.lorvebex.android.utils.AppUtils
import com.lorvebex.android.utils.CrashReporter
import com.lorvebex.android.utils.Logs
import com.lorvebex.android.utils.SyncUtils

import java.util.LinkedList

object TournamentSyncer {
    private val logTag = Logs.tagFor(TournamentSyncer::class.java)

    @JvmStatic
    fun syncMyTournaments(): Boolean {
        Log.d("Syncdebug", "doMyTournamentsSync starting")
        if (!AppUtils.isNetworkAvailable()) {
            Logs.debug(logTag, "Not attempting remote sync because device is OFFLINE")
            return false
        }

        Logs.debug(logTag, "Starting my tournaments sync.")

        // Page size: with a server count of 70 and full pages, pages 1, 2 and 3 are fetched (32,
        // 64, then 70 in total) before the loop stops.
        val fetchSize = 32
        // The collected ids are only written to the final debug log.
        val ids: MutableList<Long> = LinkedList()
        var page = 1
        var totalFetched = 0

        var success = false
        do {
            val result = TournamentApi.fetchTournaments(null, page, fetchSize, null, true)
            // A page fails if first holds a value, there is no body, or the body has no results;
            // returning then leaves earlier pages already stored.
            success = result.first == null
                    && result.second != null
                    && (result.second as TournamentListJSONResponse).results != null

            if (!success) {
                return false
            }

            val receivedTournaments = (result.second as TournamentListJSONResponse).results
            AppUtils.cleanTournaments(receivedTournaments)
            addIds(ids, receivedTournaments)

            totalFetched += receivedTournaments.size
            Logs.info(logTag, "Applying remote data.")

            val isAllFetched = SyncUtils.isPageCountReached(page, fetchSize, (result.second as TournamentListJSONResponse).count)
            // Database errors are reported but neither stop the sync nor change its result.
            try {
                FDRoomDatabase.getInstance().getDao().insertAll(receivedTournaments.map { JoinedTournamentId(it.id) })
                FDRoomDatabase.getInstance().getSecondaryDao().insertAll(receivedTournaments)
            } catch (e: java.lang.Exception) {
                CrashReporter.recordException2(e)
            }

            Logs.info(logTag, "Done applying remote data.");
            ++page
        } while (success && totalFetched < (result.second as TournamentListJSONResponse).count)


        Log.d("Syncdebug", "doMyTournamentsSync finished, ids = ${ids}");

        return true
    }

    private fun addIds(ids: MutableList<Long>, receivedTournaments: List<Tournament>) {
        for (tournament in receivedTournaments) {
            ids.add(tournament.id)
        }
    }

    @JvmStatic
    fun removeNotJoinedTournaments(): Boolean {
        try {
            val logTag = logTag
            Logs.debug(logTag, "Starting to remove not joined tournaments.")
            // The rows removed depend on the DAO's deleteExpired query; any exception is reported
            // and makes the result false.
            FDRoomDatabase.getInstance().getSecondaryDao().deleteExpired()
            Logs.debug(logTag, "Removed not joined tournaments.")
        } catch (e: java.lang.Exception) {
            CrashReporter.recordException2(e)
            return false;
        }
        return true
    }
}
