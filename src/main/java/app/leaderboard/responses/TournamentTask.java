/*
 * Result of a remote task holding a single Tournament, stored at construction and returned
 * unchanged by getTournament.
 */
package app.leaderboard.responses;

import com.lorvebex.android.model.Tournament;

import api.client.RequestResult;
import app.tasks.TaskType;

public class TournamentTask extends RemoteTask {

    private Tournament tournament;

    public TournamentTask(String receiver, String taskName, TaskType type, boolean success, RequestResult error,
            Tournament tournament) {
        super(receiver, taskName, type, success, error);
        this.tournament = tournament;
    }

    public Tournament getTournament() {
        return tournament;
    }

}
