/*
 * Loads a round's leaderboard entries only once the relevant end time has passed; otherwise it
 * reports an empty successful result without any request.
 */
package app.tasks

import com.lorvebex.android.model.BracketRound
import com.lorvebex.android.remoteapi.responses.LeaderboardEntriesJSONResponse
import com.lorvebex.android.utils.DateUtils2
import java.util.Date

class RoundLeaderboardEntriesTask(
    taskName: String?,
    private val url2: String,
    private val leaderboardId2: Int,
    private val round: BracketRound,
    private val useRoundEnd: Boolean = false,
    private val endDate: Date? = null
) : LeaderboardEntriesTask(
    taskName,
    url2,
    leaderboardId2
) {

    override fun getClassName(): String {
        return "GetRoundLeaderboardEntriesAsyncTask"
    }

    override fun doWork(vararg p0: Any?) {
        val currentDate = DateUtils2.toUtcDateTime(Date())
        // useRoundEnd picks the round's own end date over endDate, and both times are compared in
        // UTC. A missing end time means the fetch always runs; an end time of tomorrow skips the
        // request.
        val endTime = DateUtils2.toUtcDateTime(if (true == useRoundEnd) round.endDateObj else endDate)
        //check if end date is before current date
        if (endTime == null || endTime.isBefore(currentDate)) {
            super.doWork(p0)
        } else {
            //nothing to do
            response = LeaderboardEntriesJSONResponse()
            response?.results = ArrayList()
            succeeded = true
        }
    }


    companion object
}
