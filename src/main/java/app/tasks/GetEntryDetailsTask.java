/*
 * Fetches the details of one entry by id and returns an EntryDetailsTask carrying succeeded, error
 * and the parsed response.
 */
package app.tasks;

import android.util.Pair;

import com.lorvebex.android.remoteapi.responses.EntryDetailsJSONResponse;

import api.client.RequestResult;
import api.client.TournamentApi;
import app.leaderboard.responses.EntryDetailsTask;

public class GetEntryDetailsTask extends BaseAsyncTask {

    private EntryDetailsJSONResponse entryDetails;
    private String entryId;

    public GetEntryDetailsTask(String taskName, String id) {
        super(taskName);
        this.entryId = id;
    }

    @Override
    protected void dispatchResult() {
        callback.onTaskCompleted(new EntryDetailsTask(taskName, getClassName() ,
                getRequestType(), succeeded, error, entryDetails));
    }

    @Override
    protected void doWork(Object ... vars) {

        Pair<RequestResult, EntryDetailsJSONResponse> initialResult = TournamentApi.fetchEntryDetails(entryId);
        Object request = initialResult.first;
        succeeded = request == null;
        if (!succeeded) {
            error = (RequestResult) request;
        }
        // The second element is taken whether or not the call failed, so a failed result can still
        // carry whatever details the API returned.
        entryDetails = (EntryDetailsJSONResponse) initialResult.second;
    }

    /**
     * The fixed name replaces the Java simple name in both the TaskBus registration and the
     * result.
     */
    @Override
    public String getClassName() {
        return "GetEntryDetailsAsyncTask";
    }

    public TaskType getRequestType() {
        return TaskType.GetEntryDetails;
    }

}
