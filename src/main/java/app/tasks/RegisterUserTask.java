/*
 * Background task that registers a new account and then runs first-time sync. doWork runs the two
 * steps in order and records succeeded and error, and dispatchResult then posts them as a
 * DefaultTask on TaskBus.
 */
package app.tasks;

import android.util.Pair;

import api.client.RequestResult;
import api.client.TournamentApi;
import app.leaderboard.responses.DefaultTask;
import com.lorvebex.android.user.UserManager;
import com.lorvebex.android.utils.SyncUtils;

public class RegisterUserTask extends BaseAsyncTask {

    public static String tag() {
        return "RegisterUserAsyncTask";
    }

    private String email;
    private String password;
    private String firstName;
    private String lastName;
    private String locale;

    public RegisterUserTask(String identifier,
                            String email,
                            String paw,
                            String firstName,
                            String lastName,
                            String locale)
    {
        super(identifier);
        this.email = email;
        this.password = paw;
        this.firstName = firstName;
        this.lastName = lastName;
        this.locale = locale;
    }

    public TaskType getRequestType() {
        return TaskType.Register;
    }

    @Override
    protected void doWork(Object... args) {
        // The local user is invalidated before registering. A non-null result.first is the failure
        // and ends the work here, so first-time sync runs only after a successful registration.
        UserManager.hardInvalidateUser();
        Pair<RequestResult, ?> result = TournamentApi.register(email, password, firstName, lastName, locale);
        succeeded = (result.first == null);
        if (!succeeded) {
            error = result.first;
            return;
        }
        // firstTimeEnter returns null on success, so its result is both the error and the success
        // flag, and a sync failure is reported as a failed registration.
        error = SyncUtils.firstTimeEnter();
        succeeded = (error == null);
    }

    @Override
    protected void dispatchResult() {
        TaskBus.post(new DefaultTask(taskName, getClassName(), getRequestType(), succeeded, error));
    }

    @Override
    public String getClassName() {
        return "RegisterUserAsyncTask";
    }
}
