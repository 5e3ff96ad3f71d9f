/*
 * Background task that fetches an entry record for three seed values and posts success or failure
 * as a RemoteTask on TaskBus.
 */
package app.tasks;

import android.util.Pair;

import api.client.HttpRequests;
import api.client.RequestResult;
import api.client.TournamentApi;
import app.leaderboard.responses.RemoteTask;

public class WildCardShuffleTask extends BaseAsyncTask {

    private long seedA;
    private long seedB;
    private long seedC;

    public WildCardShuffleTask(String identifier, long seedA, long seedB, long seedC)
    {
        super(identifier);
        this.seedA = seedA;
        this.seedB = seedB;
        this.seedC = seedC;
    }

    public TaskType getRequestType() {
        return TaskType.WildCardShuffle;
    }

    @Override
    protected void doWork(Object... args) {
        Pair<RequestResult, HttpRequests.ResponseBody> result = TournamentApi.fetchEntryRecord(seedA, seedB, seedC);
        // Success needs a null transport result and a response whose type field is 0. With any
        // other type, the response body text becomes the error through RequestResult.withMessage;
        // otherwise result.first is the error.
        succeeded = (result.first == null && result.second.getType().type == 0);
        if (!succeeded) {
            if (result.first == null) {
                String msg = result.second.getBody();
                error = RequestResult.withMessage(msg);
            } else {
                error = result.first;
            }
        }
    }

    @Override
    protected void dispatchResult() {
        TaskBus.post(new RemoteTask(taskName, getClassName(), getRequestType(), succeeded, error));
    }
}
