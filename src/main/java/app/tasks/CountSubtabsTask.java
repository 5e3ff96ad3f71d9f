/*
 * Builds a timespan grid for one tournament and category off the main thread with
 * TimespanUtils.buildTimespanGrid and passes the CountResult to the callback. No network call is
 * made. dispatchResult passes a fixed success flag of true and a null error together with subtabs.
 */
package app.tasks;

import com.lorvebex.android.model.Category;
import com.lorvebex.android.model.Tournament;
import com.lorvebex.android.utils.TimespanUtils;

import app.leaderboard.CountResult;
import app.leaderboard.responses.RemoteTask;

public class CountSubtabsTask extends BaseAsyncTask {

    private Category category;
    private Tournament tournament;
    private CountResult subtabs;

    public CountSubtabsTask(String taskName, Tournament tournament, Category category) {
        super(taskName);
        this.tournament = tournament;
        this.category = category;
    }

    @Override
    protected void dispatchResult() {
        RemoteTask task =  new RemoteTask(getTaskName(), getClassName(),
                getRequestType(), true, subtabs, null);

        callback.onTaskCompleted(task);
    }

    @Override
    protected void doWork(Object... vars) {
        subtabs = TimespanUtils.buildTimespanGrid(tournament, category);

    }

    public TaskType getRequestType() {
        return TaskType.CountSubtabs;
    }
}
