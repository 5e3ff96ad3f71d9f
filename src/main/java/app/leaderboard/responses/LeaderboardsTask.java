/*
 * Result of a remote task that adds a leaderboards response to the base RemoteTask fields, set
 * once at construction and returned by getLeaderboards.
 */
package app.leaderboard.responses;

import com.lorvebex.android.remoteapi.responses.LeaderboardsJSONResponse;

import api.client.RequestResult;
import app.tasks.TaskType;

public class LeaderboardsTask extends RemoteTask {

    private LeaderboardsJSONResponse leaderboards;

    public LeaderboardsTask(String receiver, String taskName, TaskType type, boolean success, RequestResult error,
            LeaderboardsJSONResponse entries) {
        super(receiver, taskName, type, success, error);
        // The constructor's entries argument is the leaderboards response and is stored under this
        // field.
        this.leaderboards = entries;
    }

    public LeaderboardsJSONResponse getLeaderboards() {
        return leaderboards;
    }

}
