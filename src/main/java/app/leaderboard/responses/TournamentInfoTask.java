/*
 * Result of a remote task that carries one Tournament, set in the constructor, beside the base
 * RemoteTask fields.
 */
package app.leaderboard.responses;

import com.lorvebex.android.model.Tournament;

import api.client.RequestResult;
import app.tasks.TaskType;

public class TournamentInfoTask extends RemoteTask {

	private Tournament tournament;

	public TournamentInfoTask(String receiver, String taskName, TaskType type, boolean success, RequestResult error,
			Tournament tournament) {
		super(receiver, taskName, type, success, error);
		this.tournament = tournament;
	}

	public Tournament getTournament() {
		return tournament;
	}

}
