/*
 * Keeps remote task results for each receiver. addResult files each one under its receiver and
 * task name, and getResults hands back that receiver's map in the order the names were first
 * added.
 */
package taskstate;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import app.leaderboard.responses.RemoteTask;

/** Results waiting for their receiver, by receiver and then by task name. */
public class ResultStore {
    private final Map<String, Map<String, RemoteTask>> results = new HashMap<>();

    public void addResult(String receiver, String taskName, RemoteTask task) {
        Map<String, RemoteTask> tasks = results.get(receiver);
        // The first result for a receiver creates its map; a repeated task name replaces the task
        // but keeps its place.
        if (tasks == null) {
            tasks = new LinkedHashMap<>();
            results.put(receiver, tasks);
        }
        tasks.put(taskName, task);
    }

    public Map<String, RemoteTask> getResults(String receiver) {
        // Returns the stored map itself, or null for a receiver with no result yet.
        return results.get(receiver);
    }
}
