package contracts;

import android.content.Context;
import android.os.Bundle;

import app.tasks.BaseAsyncTask;

/**
 * The retained fragment that runs an activity's tasks and services and keeps their results until a
 * host is ready for them.
 */
public interface TaskController extends ActivityPresenter {
    void executeTask(BaseAsyncTask task);

    void executeTaskOnPool(BaseAsyncTask task);

    boolean isTaskRunning(String taskName, String className);

    /** Hands the results kept for the named receiver to the host. */
    void deliverPendingResults(String receiver);

    void launchService(Class serviceClass, Bundle bundle, Context context, String intentName);
}
