/*
 * Result of a remote task that stores a single String value, set in the constructor, beside the
 * base RemoteTask fields.
 */
package app.leaderboard.responses;

import api.client.RequestResult;
import app.tasks.TaskType;

public class StringTask extends RemoteTask {

    private String value;

    public StringTask(String receiver, String taskName, TaskType type, boolean success, RequestResult error, String value) {
        super(receiver, taskName, type, success, error);
        this.value = value;
    }

}
