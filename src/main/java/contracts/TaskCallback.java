package contracts;

import app.leaderboard.responses.RemoteTask;

/** Takes the result of a finished task. */
public interface TaskCallback {
    void onTaskCompleted(RemoteTask task);
}
