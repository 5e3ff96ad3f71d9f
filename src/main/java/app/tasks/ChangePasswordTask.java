/*
 * Sends passwordToken to TournamentApi.changePassword in the background and reports a plain
 * RemoteTask of type ChangePassword. A null first element in the returned pair means success;
 * otherwise that element becomes error. The response in the second element is not used.
 */
package app.tasks;

import android.util.Pair;

import api.client.RequestResult;
import com.lorvebex.android.remoteapi.responses.BaseJSONResponse;
import api.client.TournamentApi;
import app.leaderboard.responses.RemoteTask;

public class ChangePasswordTask extends BaseAsyncTask {

    private String passwordToken;

    public ChangePasswordTask(String taskName, String passwordToken) {
        super(taskName);
        this.passwordToken = passwordToken;
    }

    @Override
    protected void dispatchResult() {
        callback.onTaskCompleted(new RemoteTask(taskName, getClassName() ,
                getRequestType(), succeeded, error));
    }

    @Override
    protected void doWork(Object... vars) {
        Pair<RequestResult, BaseJSONResponse> result = TournamentApi.changePassword(passwordToken);
        succeeded = result.first == null;
        if (!succeeded) {
            this.error = (RequestResult) result.first;
        }
    }

    public TaskType getRequestType() {
        return TaskType.ChangePassword;
    }

    public static String getTag() {
        return "ChangePasswordAsyncTask";
    }
}
