/*
 * Result of a remote task that carries only the base RemoteTask fields, with no request-specific
 * data added.
 */
package app.leaderboard.responses;

import api.client.RequestResult;
import app.tasks.TaskType;

public class DefaultTask extends RemoteTask {

    public DefaultTask(String receiver, String taskName, TaskType type, boolean success, RequestResult error) {
        super(receiver, taskName, type, success, error);
    }

}
