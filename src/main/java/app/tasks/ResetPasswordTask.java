/*
 * Background task that asks the server to reset the password for an email address. doWork records
 * any failure and the returned string, and dispatchResult posts them in a StringTask on TaskBus.
 */
package app.tasks;

import android.util.Pair;

import api.client.RequestResult;
import api.client.TournamentApi;
import app.leaderboard.responses.StringTask;

public class ResetPasswordTask extends BaseAsyncTask {

    public static String tag() {
        return "ResetPasswordAsyncTask";
    }

    private String email;
    private String newPassword;

    public ResetPasswordTask(String identifier, String email)
    {
        super(identifier);
        this.email = email;
    }

    public TaskType getRequestType() {
        return TaskType.ResetPassword;
    }

    @Override
    protected void doWork(Object... args) {
        Pair<RequestResult, Object> result = TournamentApi.resetPassword(email);
        succeeded = (result.first == null);
        if (!succeeded) {
            error = result.first;
        }
        // result.second is cast to String and stored whether or not the call failed, so the posted
        // StringTask carries whatever the pair held.
        newPassword = (String) result.second;
    }

    @Override
    protected void dispatchResult() {
        TaskBus.post(new StringTask(taskName, getClassName(), getRequestType(), succeeded, error, newPassword));
    }

    @Override
    public String getClassName() {
        return "ResetPasswordAsyncTask";
    }
}
