/*
 * Result of a remote task carrying only the base RemoteTask fields, with nothing added.
 */
package app.leaderboard.responses;

import api.client.RequestResult;
import app.tasks.TaskType;

public class PlainTask extends RemoteTask {

    public PlainTask(String receiver, String taskName, TaskType type, boolean success, RequestResult error) {
        super(receiver, taskName, type, success, error);
    }

}
