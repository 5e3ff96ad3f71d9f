/*
 * Stores one value for each pair of task name and class name under a single joined key. setState
 * replaces an earlier value, getState gives null when none is set, and removeState forgets it.
 */
package taskstate;

import java.util.HashMap;
import java.util.Map;

/** A value per task, keyed by the task's name and class name. */
public class TaskRegistry {
    private final Map<String, Object> states = new HashMap<>();

    /**
     * For example, "load" and "A" give "load/A".
     */
    private static String key(String taskName, String className) {
        return taskName + "/" + className;
    }

    public Object getState(String taskName, String className) {
        return states.get(key(taskName, className));
    }

    public void setState(String taskName, String className, Object value) {
        states.put(key(taskName, className), value);
    }

    public void removeState(String taskName, String className) {
        states.remove(key(taskName, className));
    }
}
