/*
 * Result of a remote task for a list of tournament headers. It holds the response together with
 * paging data, namely an offset, a cursor and a has-more flag, plus whether the result came from a
 * cache. Every value is set once in the constructor; the cursor, headers and cached flag have
 * getters.
 */
package app.leaderboard.responses;

import com.lorvebex.android.remoteapi.responses.TournamentHeaderListJSONResponse;

import api.client.RequestResult;
import app.tasks.TaskType;

public class TournamentHeaderListTask extends RemoteTask {
	private int offset;
	private TournamentHeaderListJSONResponse headers;
	private String cursor;
	private boolean cached;
	private boolean hasMore;

	public TournamentHeaderListTask(String receiver, String taskName, TaskType type, boolean success, RequestResult error,
			int offset, TournamentHeaderListJSONResponse headers, String cursor, boolean cached, boolean hasMore) {
		super(receiver, taskName, type, success, error);
		this.offset = offset;
		this.headers = headers;
		this.cursor = cursor;
		this.cached = cached;
		this.hasMore = hasMore;
	}

	public String getCursor() {
		return cursor;
	}

	public TournamentHeaderListJSONResponse getHeaders() {
		return headers;
	}

	public boolean isCached() {
		return cached;
	}
}
