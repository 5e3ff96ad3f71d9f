/*
 * Result of a remote task that pairs a participant-list response with a Tournament. Both are set
 * once in the constructor, next to the base RemoteTask fields, and each is read back unchanged
 * through its own getter.
 */
package app.leaderboard.responses;

import com.lorvebex.android.model.Tournament;
import com.lorvebex.android.remoteapi.responses.ParticipantListJSONResponse;

import api.client.RequestResult;
import app.tasks.TaskType;

public class ParticipantListTask extends RemoteTask {

	private ParticipantListJSONResponse participants;
	private Tournament tournament;

	public ParticipantListTask(String receiver, String taskName, TaskType type, boolean success, RequestResult error,
			ParticipantListJSONResponse participants, Tournament tournament) {
		super(receiver, taskName, type, success, error);
		this.participants = participants;
		this.tournament = tournament;
	}

	public ParticipantListJSONResponse getParticipants() {
		return participants;
	}

	public Tournament getTournament() {
		return tournament;
	}

}
