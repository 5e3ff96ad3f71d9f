/*
 * Fetches the leaderboard list for one id and passes the raw response, with the error if any, to
 * the callback as a LeaderboardsTask.
 */
package app.tasks

import api.client.TournamentApi
import app.leaderboard.responses.LeaderboardsTask
import com.lorvebex.android.remoteapi.responses.LeaderboardsJSONResponse
import com.lorvebex.android.utils.Logs

class TournamentsListTask(taskName: String?, private val leaderboardId: Long) : BaseAsyncTask(
    taskName
) {

    private var response: LeaderboardsJSONResponse? = null

    fun getType(): TaskType {
        return TaskType.GetLeaderboards
    }

    override fun getClassName(): String {
        // The class name reported to the callback is the fixed TASK_NAME constant, not the task
        // name given to the constructor.
        return TASK_NAME
    }

    override fun doWork(vararg p0: Any?) {
        //GET leaderboards list
        val pair = TournamentApi.fetchLeaderboards(leaderboardId)
        // Success means the pair carried no error; the response is stored either way.
        succeeded = pair.first == null
        if (!succeeded) {
            error = pair.first
        }
        response = pair.second
    }

    override fun dispatchResult() {
        callback.onTaskCompleted(
            LeaderboardsTask(
                taskName,
                className,
                getType(),
                succeeded,
                error,
                response
            )
        )
    }

    companion object {
        private val TAG = Logs.tagFor(TournamentsListTask::class.java)
        private const val TASK_NAME = "GetTournamentsListAsyncTask"
    }

}
