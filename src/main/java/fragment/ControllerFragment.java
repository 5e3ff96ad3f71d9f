/*
 * Keeps a retained fragment that holds the current activity host, one pending callback that is
 * handed out only once, and a lock-guarded map of receivers keyed by task name.
 */
package fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import callback.FragmentCallback;
import contracts.ActivityPresenter;
import app.host.ActivityHost;
import app.model.BaseFlags;

import java.util.HashMap;
import java.util.Map;

public class ControllerFragment extends Fragment implements ActivityPresenter {
    protected ActivityHost controller;
    private FragmentCallback pendingCallback;
    private Map receivers;
    private Object mapLock;
    private Map unusedMap;
    private Object unusedLock;

    @Override
    public void clearController() {
        controller = null;
    }

    @Override
    public void setCallback(FragmentCallback callback) {
        pendingCallback = callback;
    }

    @Override
    public FragmentCallback takeCallback() {
        // Hands the callback over and clears the field, so a second call returns null until
        // setCallback runs again.
        FragmentCallback callback = pendingCallback;
        pendingCallback = null;
        return callback;
    }

    @Override
    public void setController(ActivityHost controller) {
        this.controller = controller;
    }

    @Override
    public void addReceiver(BaseFlags receiver, String taskName) {
        // The map and its lock are created in onCreate, so calling this or removeReceiver before
        // onCreate throws a NullPointerException when it synchronizes on the null lock.
        synchronized (mapLock) {
            // A second receiver stored under the same task name replaces the first.
            receivers.put(taskName, receiver);
        }
    }

    @Override
    public BaseFlags removeReceiver(String taskName) {
        synchronized (mapLock) {
            // Returns null when no receiver is stored under the name.
            return (BaseFlags) receivers.remove(taskName);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the host reference, the pending callback and the receivers
        // across configuration changes of the activity.
        setRetainInstance(true);
        receivers = new HashMap();
        unusedMap = new HashMap();
        mapLock = new Object();
        unusedLock = new Object();
    }
}
