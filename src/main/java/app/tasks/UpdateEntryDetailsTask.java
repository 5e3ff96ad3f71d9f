/*
 * Background task that sends a PatchRequest for one entry, tagged with a version, and keeps the
 * server's parsed response. dispatchResult posts it in the responses-package
 * UpdateEntryDetailsTask, which has the same simple name as this class and so is written fully
 * qualified.
 */
package app.tasks;

import android.util.Pair;

import api.client.RequestResult;
import api.client.TournamentApi;
import com.lorvebex.android.remoteapi.requests.PatchRequest;
import com.lorvebex.android.remoteapi.responses.UpdateEntryDetailsJSONResponse;

public class UpdateEntryDetailsTask extends BaseAsyncTask {

    private PatchRequest patch;
    private long version;
    private long entryId;
    private UpdateEntryDetailsJSONResponse response;

    public UpdateEntryDetailsTask(String identifier, PatchRequest patch, long version, long entryId)
    {
        super(identifier);
        this.patch = patch;
        this.entryId = entryId;
        this.version = version;
    }

    public TaskType getRequestType() {
        return TaskType.UpdateSubmission;
    }

    @Override
    protected void doWork(Object... args) {
        Pair<RequestResult, UpdateEntryDetailsJSONResponse> result =
                TournamentApi.updateEntryDetails(patch, version, entryId);
        succeeded = (result.first == null);
        if (!succeeded) {
            error = result.first;
        }
        // The response is stored whether or not the call failed, and succeeded and error travel
        // beside it in the posted event.
        response = result.second;
    }

    @Override
    protected void dispatchResult() {
        TaskBus.post(new app.leaderboard.responses.UpdateEntryDetailsTask(
                taskName, getClassName(), getRequestType(), succeeded, error, response));
    }

    @Override
    public String getClassName() {
        return "UpdateEntryDetailsAsyncTask";
    }
}
