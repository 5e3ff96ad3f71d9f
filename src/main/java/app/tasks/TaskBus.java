package app.tasks;

import java.util.HashMap;
import java.util.Map;

import app.leaderboard.responses.RemoteTask;
import contracts.TaskCallback;

/**
 * Carries the result of a task back to the callback that launched it. A result names its receiver
 * and its task, the same pair the task was registered under.
 */
final class TaskBus {
    private static final Map<String, TaskCallback> callbacks = new HashMap<>();

    private TaskBus() {
    }

    static synchronized void register(String receiver, String taskName, TaskCallback callback) {
        callbacks.put(receiver + "/" + taskName, callback);
    }

    static void post(RemoteTask task) {
        TaskCallback callback;
        synchronized (TaskBus.class) {
            callback = callbacks.remove(task.getReceiver() + "/" + task.getTaskName());
        }
        if (callback != null) {
            callback.onTaskCompleted(task);
        }
    }
}
