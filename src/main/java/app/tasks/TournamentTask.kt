/*
 * Fetches one tournament by id and, when that works, cleans it, stores it in the Room database and
 * syncs user data before the callback gets it in a TournamentInfoTask.
 */
package app.tasks

import api.client.TournamentApi
import app.leaderboard.responses.TournamentInfoTask
import com.lorvebex.android.model.Tournament
import com.lorvebex.android.room.FDRoomDatabase
import com.lorvebex.android.utils.AppUtils
import com.lorvebex.android.utils.CrashReporter
import com.lorvebex.android.utils.Logs
import com.lorvebex.android.utils.SyncUtils

class TournamentTask(
    taskName: String?,
    private val tournamentId: Long
) : BaseAsyncTask(taskName) {

    private var tournament: Tournament? = null

    fun getType(): TaskType {
        return TaskType.GetTournament
    }

    override fun getClassName(): String {
        return "GetTournamentAsyncTask"
    }

    override fun doWork(vararg p0: Any?) {
        val pair = TournamentApi.fetchTournament(tournamentId)
        // A local copy keeps the fetch outcome for the branch below, while the field is later
        // reassigned from the sync result.
        val succeeded = pair.first == null
        this.succeeded = succeeded
        if (!succeeded) {
            error = pair.first
        }
        this.tournament = pair.second
        if (succeeded) {
            AppUtils.cleanTournament(this.tournament)
            if (this.tournament != null) {
                // A failed database insert is only reported and does not change succeeded.
                try {
                    FDRoomDatabase.database.getSecondaryDao().insert(this.tournament!!)
                } catch (e: Exception) {
                    CrashReporter.recordException2(e)
                }
            }
            // The sync's error replaces the fetch result, so a fetched tournament can still be
            // dispatched with succeeded false.
            error = SyncUtils.syncUserData()
            this.succeeded = error == null
        }
    }

    override fun dispatchResult() {
        callback.onTaskCompleted(
            TournamentInfoTask(
                taskName,
                className,
                getType(),
                succeeded,
                error,
                tournament
            )
        )
    }

    companion object {
        private val TAG = Logs.tagFor(TournamentTask::class.java)
    }
}
