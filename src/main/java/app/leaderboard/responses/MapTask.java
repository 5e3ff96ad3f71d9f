/*
 * Result of a remote task that carries a raw, untyped Map beside the base RemoteTask fields;
 * getMap returns the same Map it was given.
 */
package app.leaderboard.responses;

import java.util.Map;

import api.client.RequestResult;
import app.tasks.TaskType;

public class MapTask extends RemoteTask {

    private Map map;

    public MapTask(String receiver, String taskName, TaskType type, boolean success, RequestResult error, Map map) {
        super(receiver, taskName, type, success, error);
        this.map = map;
    }

    public Map getMap() {
        return map;
    }

}
