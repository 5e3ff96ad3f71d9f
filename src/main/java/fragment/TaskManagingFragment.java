/*
 * Tracks which tasks are running and holds back their results until an activity host can take
 * them. executeTask and executeTaskOnPool mark a task as running, then start it with this fragment
 * as its callback; they refuse any task already marked. onTaskCompleted clears the mark, then
 * either hands the result to the host or stores it in the ResultStore under its receiver and task
 * name. deliverPendingResults later offers the stored results for one name again. Launches,
 * completions and replays share one lock, so none of them can interleave with another.
 */
package fragment;

import android.os.AsyncTask;
import android.util.Log;

import contracts.TaskCallback;
import contracts.TaskController;
import app.host.ActivityHost;
import app.leaderboard.responses.RemoteTask;
import taskstate.ResultStore;
import taskstate.TaskRegistry;
import app.tasks.BaseAsyncTask;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class TaskManagingFragment extends ControllerFragment implements TaskController, TaskCallback {
    /**
     * Running state per task, looked up by task name and class name.
     */
    private TaskRegistry runningTasks = new TaskRegistry();
    /**
     * Results that could not be delivered yet, stored under receiver and task name.
     */
    private ResultStore pendingResults = new ResultStore();
    private final Object lock = new Object();

    @Override
    public void deliverPendingResults(String className) {
        synchronized (lock) {
            // Results stay stored while no controller is set.
            Map tasks = pendingResults.getResults(className);
            if (tasks != null && tasks.size() > 0 && controller != null) {
                // Each result is removed from the map once the controller accepts it, so none is
                // delivered twice and declined ones stay stored.
                for (Iterator<String> it = ((Set<String>) tasks.keySet()).iterator(); it.hasNext(); ) {
                    String key = it.next();
                    if (controller.deliverTaskResult((RemoteTask) tasks.get(key))) {
                        Log.v("StateAndTaskMgr", "Receiver is docked to Controller and ready to receive task result");
                        it.remove();
                    }
                }
            }
        }
    }

    @Override
    public void onTaskCompleted(RemoteTask remoteTask) {
        synchronized (lock) {
            runningTasks.removeState(remoteTask.getReceiver(), remoteTask.getTaskName());
            if (remoteTask.getReceiver() != null) {
                ActivityHost activityHost = controller;
                // With no host, or one not ready for results, the result is stored, not dropped.
                if (activityHost == null || !activityHost.isReadyForResults()) {
                    Log.v("StateAndTaskMgr", "Task finished but controller is not ready to receive results. Adding to base");
                    pendingResults.addResult(remoteTask.getReceiver(), remoteTask.getTaskName(), remoteTask);
                } else {
                    Log.v("StateAndTaskMgr", "Task " + remoteTask.getTaskName() + " finished supplying result to " + remoteTask.getReceiver());
                    // A false return means the host declined this result, so it is stored and
                    // deliverPendingResults can offer it again.
                    if (!controller.deliverTaskResult(remoteTask)) {
                        Log.v("StateAndTaskMgr", "Task finished but ContentFragment is not its receiver. Adding result to base");
                        pendingResults.addResult(remoteTask.getReceiver(), remoteTask.getTaskName(), remoteTask);
                    }
                }
            } else {
                Log.v("StateAndTaskMgr", "Task " + remoteTask.getTaskName() + " finished with receiver = null");
            }
        }
    }

    @Override
    public void executeTask(BaseAsyncTask task) {
        if (task != null) {
            synchronized (lock) {
                Boolean isRunning = (Boolean) runningTasks.getState(task.getTaskName(), task.getClassName());
                // A null state means the task was never launched or its state was removed, and
                // both cases count as not running.
                if (isRunning == null || !isRunning) {
                    // Marking the task before execute means a second call, which must wait for the
                    // same lock, sees it as running and does not launch a duplicate.
                    runningTasks.setState(task.getTaskName(), task.getClassName(), Boolean.valueOf(true));
                    Log.v("StateAndTaskMgr", "Launching task " + task.getClassName());
                    task.setCallback(this);
                    // Uses AsyncTask's default executor, which runs tasks one after another,
                    // unlike executeTaskOnPool.
                    task.execute(new Object[]{null});
                    return;
                }
                Log.v("StateAndTaskMgr", "Did not launch task " + task.getClassName() + " as it is already running");
            }
        }
    }

    @Override
    public void executeTaskOnPool(BaseAsyncTask task) {
        if (task != null) {
            synchronized (lock) {
                Boolean isRunning = (Boolean) runningTasks.getState(task.getTaskName(), task.getClassName());
                if (isRunning == null || !isRunning) {
                    runningTasks.setState(task.getTaskName(), task.getClassName(), Boolean.valueOf(true));
                    Log.v("StateAndTaskMgr", "Launching task " + task.getClassName());
                    task.setCallback(this);
                    // The thread pool executor lets this task run in parallel with other tasks.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[]{null});
                    return;
                }
                Log.v("StateAndTaskMgr", "Did not launch task " + task.getClassName() + " as it is already running");
            }
        }
    }

    @Override
    public boolean isTaskRunning(String taskName, String className) {
        // Reads without taking the lock, and treats a null state as not running.
        Boolean isRunning = (Boolean) runningTasks.getState(taskName, className);
        return isRunning != null && isRunning.booleanValue();
    }
}
