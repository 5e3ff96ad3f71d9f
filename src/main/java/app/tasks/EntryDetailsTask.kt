/*
 * Fetches the details of each submission of one tournament, one request per id, and hands the
 * collected map to the callback as a MapTask.
 */
package app.tasks

import api.client.ApiUrls
import api.client.TournamentApi
import app.leaderboard.responses.MapTask
import com.lorvebex.android.remoteapi.responses.EntryDetailsJSONResponse

class EntryDetailsTask(
    taskName: String?,
    private val tournamentId: Long,
    private val submissionIds: List<Long>
) : BaseAsyncTask(
    taskName
) {

    private var details: MutableMap<Long, EntryDetailsJSONResponse> = LinkedHashMap()

    fun getType(): TaskType {
        return TaskType.GetSubmissionsDetails
    }

    override fun getClassName(): String {
        return "GetEntryDetailsAsyncTask"
    }

    override fun doWork(vararg p0: Any?) {
        //GET submission details
        details = HashMap()
        // A failed id is left out of the map and its error is kept, so a later failure overwrites
        // an earlier one. succeeded is true when at least one fetch worked; for example, two of
        // three ids succeeding gives succeeded true with the third's error set.
        for (id in submissionIds) {
            val pair = TournamentApi.fetchEntryDetails(ApiUrls.getFishSubmissionUrl(tournamentId, id))
            if (pair.first != null) {
                error = pair.first
            } else {
                details[id] = pair.second!!
            }
        }
        succeeded = details.isNotEmpty()
    }

    override fun dispatchResult() {
        callback.onTaskCompleted(
            MapTask(
                taskName,
                className,
                getType(),
                succeeded,
                error,
                details
            )
        )
    }

    companion object
}
