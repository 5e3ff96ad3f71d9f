/*
 * Result of a remote task that carries a leaderboard-entries response together with an Entry, both
 * stored at construction on top of the base RemoteTask fields. The response is returned as is by
 * getEntries.
 */
package app.leaderboard.responses;

import com.lorvebex.android.model.leaderboard.Entry;
import com.lorvebex.android.remoteapi.responses.LeaderboardEntriesJSONResponse;

import api.client.RequestResult;
import app.tasks.TaskType;

public class LeaderboardEntriesTask extends RemoteTask {

	private LeaderboardEntriesJSONResponse entries;
	private Entry entry;

	public LeaderboardEntriesTask(String receiver, String taskName, TaskType type, boolean success, RequestResult error,
			LeaderboardEntriesJSONResponse entries, Entry entry) {
		super(receiver, taskName, type, success, error);
		this.entries = entries;
		this.entry = entry;
	}

	public LeaderboardEntriesJSONResponse getEntries() {
		return entries;
	}

}
