/*
 * Logs the user in with email and password. It first calls hardInvalidateUser, then
 * TournamentApi.login. On success it stores the returned token with SyncUtils.setUserKey and runs
 * SyncUtils.firstTimeEnter, whose error decides the final outcome. The result is a PlainTask of
 * type Login.
 */
package app.tasks;

import android.util.Pair;

import com.lorvebex.android.R;
import com.lorvebex.android.remoteapi.responses.LoginJSONResponse;
import com.lorvebex.android.utils.Logs;
import com.lorvebex.android.utils.SyncUtils;
import com.lorvebex.android.user.UserManager;

import api.client.RequestResult;
import api.client.TournamentApi;
import app.leaderboard.responses.PlainTask;

public class LoginUserTask extends BaseAsyncTask {
    private static final String logTag5 = Logs.tagFor(LoginUserTask.class);
    private String email;
    private String password;

    public LoginUserTask(String taskName,String email, String password) {
        super(taskName);
        this.email = email;
        this.password = password;
    }

    public static String getTag() {
        return "LoginUserAsyncTask";
    }

    @Override
    protected void dispatchResult() {
        callback.onTaskCompleted(new PlainTask(taskName, getClassName() ,
                getRequestType(), succeeded, error));
    }

    @Override
    public String getClassName() {
        return "LoginUserAsyncTask";
    }

    @Override
    protected void doWork(Object... vars) {

        // This runs before the request, so whatever it clears stays cleared even when the login
        // fails.
        UserManager.hardInvalidateUser();

        Pair<RequestResult, LoginJSONResponse> res = TournamentApi.login(email, password);

        Object request = res.first;
        succeeded = request == null;
        if (!succeeded) {
            error = (RequestResult) request;
            // A request error ends the work here, before any token is stored.
            return;
        }

        // If the response or its token is missing, succeeded is set to false and error carries
        // login_error.
        LoginJSONResponse response = (LoginJSONResponse) res.second;


        //Login should receive an access token.
        if (response == null || response.token == null) {
            //Cannot work without an access token
            succeeded = false;
            error = RequestResult.withMessage(getString2(R.string.login_error));
        } else {
            // The token is stored before firstTimeEnter runs. It stays set even if firstTimeEnter
            // then returns an error.
            SyncUtils.setUserKey(response.token);

            error = SyncUtils.firstTimeEnter();

            // Success means both the login and firstTimeEnter passed, for example a valid token
            // but a failing firstTimeEnter ends with succeeded false.
            succeeded = (error == null);
        }
    }

    public TaskType getRequestType() {
        return TaskType.Login;
    }

}
