package app.listeners;

import app.leaderboard.responses.RemoteTask;

/** A dialog that follows its host activity's loading state and task results. */
public interface ActivityListener {
    String getName();

    void onRefreshRequested(boolean isPullToRefresh);

    void onTaskResult(RemoteTask task);
}
