/*
 * Bridges broadcasts into the task-managing base class. Service results arrive on a local
 * broadcast, are turned into RemoteTask objects and are passed to onTaskCompleted. Connectivity
 * changes are forwarded to the current activity host. Both receivers are registered against the
 * application context in onCreate and unregistered in onDestroy, so they live as long as this
 * fragment instance and not as long as any one activity. Services start when the class, intent
 * name and bundle are passed to a static service helper.
 */
package fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorvebex.android.FDApplication;
import com.lorvebex.android.broadcastreceiver.ConnectionChangeBroadCastReceiver;
import com.lorvebex.android.broadcastreceiver.ServiceResultBroadcastReceiver;
import com.lorvebex.android.service.BaseFDIntentService;
import com.lorvebex.android.utils.Logs;

import api.client.RequestResult;
import app.host.ActivityHost;
import app.leaderboard.responses.RemoteTask;
import app.tasks.TaskType;

public class TaskFragment extends TaskManagingFragment implements ConnectionChangeBroadCastReceiver.ConnectionStateListener, ServiceResultBroadcastReceiver.ServiceResultListener {
    private final String logTag;
    private ConnectionChangeBroadCastReceiver connectionChangeReceiver;
    private final IntentFilter connectivityFilter;
    private final IntentFilter broadcastFilter;
    private ServiceResultBroadcastReceiver serviceResultReceiver;

    /**
     * The receivers and filters are built once per instance, and each receiver gets this fragment
     * as its listener.
     */
    public TaskFragment() {
        logTag = Logs.tagFor(TaskFragment.class);
        serviceResultReceiver = new ServiceResultBroadcastReceiver(this);
        connectionChangeReceiver = new ConnectionChangeBroadCastReceiver(this);
        broadcastFilter = new IntentFilter("my_broadcast_action");
        connectivityFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
    }

    @Override
    public void onServiceResult(Bundle bundle) {
        // Each value is read with a default, so a missing key yields null, 0 or false instead of
        // an error; task_type has no default and is null when absent.
        String taskName = bundle.getString("service_name", null);
        String errorMessage = bundle.getString("error_msg", null);
        String receiver = bundle.getString("receiver", null);
        String stringResult = bundle.getString("string_result", null);
        int intResult = bundle.getInt("int_result", 0);
        TaskType type = (TaskType) bundle.getSerializable("task_type");
        boolean isSuccess = bundle.getBoolean("is_success", false);
        // A result with no receiver name is only logged and never reaches onTaskCompleted, so its
        // running-task entry is not removed.
        if (receiver != null) {
            onTaskCompleted(new RemoteTask(receiver, taskName, type, isSuccess, RequestResult.withMessage(errorMessage), intResult, stringResult));
        } else {
            Log.d(logTag, "Received result without receiver");
        }
    }

    @Override
    public void onConnectionStateChanged(boolean isConnected) {
        // Copying the field to a local makes the null check and the call use the same reference.
        ActivityHost activityHost = controller;
        if (activityHost != null) {
            activityHost.notifyConnectionChanged(isConnected);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = FDApplication.getInstance();
        // Service results come through LocalBroadcastManager within the app process, while
        // connectivity changes come as a system broadcast registered on the context.
        LocalBroadcastManager.getInstance(context).registerReceiver(serviceResultReceiver, broadcastFilter);
        context.registerReceiver(connectionChangeReceiver, connectivityFilter);
    }

    @Override
    public void onDestroy() {
        Context context = FDApplication.getInstance();
        // Unregistering here matches the registration in onCreate; without it the application
        // context would keep referencing this fragment after it is destroyed.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(serviceResultReceiver);
        context.unregisterReceiver(connectionChangeReceiver);
        super.onDestroy();
    }

    @Override
    public void launchService(Class serviceClass, Bundle bundle, Context context, String intentName) {
        BaseFDIntentService.startServiceWithExtras(context, intentName, serviceClass, bundle);
    }
}
