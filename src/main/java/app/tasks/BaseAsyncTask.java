/*
 * Base for the background tasks. doInBackground runs the subclass doWork off the main thread, and
 * any Exception becomes a failure whose error is a completion_error RequestResult. The exception
 * is logged and recorded to Crashlytics. onPostExecute then calls dispatchResult on the main
 * thread, but only when a callback is set. There subclasses build their result from succeeded,
 * error and their own fields. setCallback also registers the callback with TaskBus under the task
 * name and class name.
 */
package app.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.lorvebex.android.FDApplication;
import com.lorvebex.android.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import contracts.TaskCallback;
import w7.UserPreferences;
import api.client.HttpRequests;
import api.client.RequestResult;

public abstract class BaseAsyncTask extends AsyncTask {
    private static String logTag = "AAsyncTask";
    protected TaskCallback callback;
    protected boolean succeeded = false;
    /**
     * True before the task starts. doInBackground sets it false while doWork runs and back to true
     * in finally, even after an exception.
     */
    protected boolean finished = true;
    protected RequestResult error = null;
    protected String taskName;

    /**
     * Subclasses read stored user values from this, such as getMaxParticipations for page sizes.
     */
    protected UserPreferences requestHelper = new UserPreferences();

    public BaseAsyncTask(String taskName){
        this.taskName = taskName;
    }


    private void notifyCallback(){
        if (callback != null){
            dispatchResult();
        }
    }

    public String getClassName(){
        return this.getClass().getSimpleName();
    }

    public String getTaskName() {
        return taskName;
    }

    public String getString2(int resId){
        return FDApplication.getInstance().getString(resId);
    }

    protected abstract void dispatchResult();

    protected abstract void doWork(Object... vars);

    @Override
    protected Object doInBackground(Object... vars) {
        // Both flags are reset first, so a doWork that never sets succeeded reports failure.
        finished = false;
        succeeded = false;
        try {
            this.doWork(vars);
        } catch (Exception e) {
            succeeded = false;
            // This replaces any error doWork had set before it threw, so the callback sees only
            // the generic completion error.
            error = RequestResult.of(FDApplication.getInstance().getString(R.string.completion_error), HttpRequests.ResponseType.fromType(6));
            Log.e(getClass().getSimpleName(), "Failed to execute async task", e);
            FirebaseCrashlytics.getInstance().recordException(e);

            //Log exception
            Log.e(logTag, Log.getStackTraceString(e));

        } finally {
            finished = true;
        }

        return null;
    }

    /**
     * The callback and the TaskBus key use getClassName, which some subclasses override with a
     * fixed name. If no callback is set by the time onPostExecute runs, dispatchResult is skipped.
     */
    public void setCallback(TaskCallback callback) {
        this.callback = callback;
        TaskBus.register(taskName, getClassName(), callback);
    }

    @Override
    protected void onPostExecute(Object object){
        super.onPostExecute(object);
        notifyCallback();
    }

}
