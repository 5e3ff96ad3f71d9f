/*
 * Fetches the entries of one leaderboard from a given URL and reports them through the callback.
 * The class is open so a subclass can decide whether to run the fetch at all.
 */
package app.tasks

import api.client.TournamentApi
import app.leaderboard.responses.LeaderboardEntriesTask as LeaderboardEntriesInfoTask
import com.lorvebex.android.model.leaderboard.Entry
import com.lorvebex.android.remoteapi.responses.LeaderboardEntriesJSONResponse
import com.lorvebex.android.utils.Logs

open class LeaderboardEntriesTask(
    taskName: String?,
    private val url: String,
    private val leaderboardId: Int
) : BaseAsyncTask(taskName) {

    /**
     * Protected so a subclass can supply its own response without running the fetch here.
     */
    protected var response: LeaderboardEntriesJSONResponse? = null
    private var entry: Entry? = null


    fun getType(): TaskType {
        return TaskType.GetLeaderboardEntries
    }

    override fun getClassName(): String {
        return "GetLeaderboardEntriesAsyncTask"
    }

    override fun doWork(vararg p0: Any?) {
        //GET entries list
        val pair = TournamentApi.fetchLeaderboardEntries(url, leaderboardId)
        succeeded = pair.first == null
        if (!succeeded) {
            error = pair.first
        }
        // The response is kept even when an error came back, so the callback receives both.
        response = pair.second
    }

    override fun dispatchResult() {
        callback.onTaskCompleted(
            LeaderboardEntriesInfoTask(
                taskName,
                className,
                getType(),
                succeeded,
                error,
                response,
                entry
            )
        )
    }

    companion object {
        private val TAG = Logs.tagFor(LeaderboardEntriesTask::class.java)
    }

}
