/*
 * Background task that syncs user data, divisions and species in that order. It stops at the first
 * SyncUtils call that returns a non-null error, then posts the outcome as a RemoteTask on TaskBus.
 */
package app.tasks;

import app.leaderboard.responses.RemoteTask;
import com.lorvebex.android.utils.SyncUtils;

public class UpdateSetUpAssetsTask extends BaseAsyncTask {

    public UpdateSetUpAssetsTask(String identifier)
    {
        super(identifier);
    }

    public TaskType getRequestType() {
        return TaskType.UpdateAssets;
    }

    @Override
    protected void doWork(Object... args) {
        // Each step overwrites error and succeeded, so after a full run they reflect only the
        // species sync.
        error = SyncUtils.syncUserData();
        succeeded = (error == null);
        if (!succeeded) {
            return;
        }
        error = SyncUtils.syncDivisions();
        succeeded = (error == null);
        if (!succeeded) {
            return;
        }
        error = SyncUtils.syncSpecies();
        succeeded = (error == null);
    }

    @Override
    protected void dispatchResult() {
        TaskBus.post(new RemoteTask(taskName, getClassName(), getRequestType(), succeeded, error));
    }

    @Override
    public String getClassName() {
        return "UpdateSetUpAssetsAsyncTask";
    }
}
