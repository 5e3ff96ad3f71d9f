/*
 * Result of a remote task that adds an entry-details response to the base RemoteTask fields. The
 * response is set once in the constructor and read back through getEntryDetails.
 */
package app.leaderboard.responses;

import com.lorvebex.android.remoteapi.responses.EntryDetailsJSONResponse;

import api.client.RequestResult;
import app.tasks.TaskType;

public class EntryDetailsTask extends RemoteTask {

    private EntryDetailsJSONResponse details;

    public EntryDetailsTask(String receiver, String taskName, TaskType type, boolean success, RequestResult error,
            EntryDetailsJSONResponse details) {
        super(receiver, taskName, type, success, error);
        this.details = details;
    }

    public EntryDetailsJSONResponse getEntryDetails() {
        return details;
    }
}
