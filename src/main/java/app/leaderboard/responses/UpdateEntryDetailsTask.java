/*
 * Result of a remote task that adds an update-entry-details response to the base RemoteTask
 * fields. It is set once in the constructor and read through getUpdateDetails.
 */
package app.leaderboard.responses;

import com.lorvebex.android.remoteapi.responses.UpdateEntryDetailsJSONResponse;

import api.client.RequestResult;
import app.tasks.TaskType;

public class UpdateEntryDetailsTask extends RemoteTask {

    private UpdateEntryDetailsJSONResponse updateDetails;

    public UpdateEntryDetailsTask(String receiver, String taskName, TaskType type, boolean success, RequestResult error,
            UpdateEntryDetailsJSONResponse updateDetails) {
        super(receiver, taskName, type, success, error);
        this.updateDetails = updateDetails;
    }

    public UpdateEntryDetailsJSONResponse getUpdateDetails() {
        return updateDetails;
    }

}
