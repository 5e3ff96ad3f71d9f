/*
 * Deletes a tournament on the server and reports a plain RemoteTask of type DeleteTournament. Only
 * after the server reports success is the same Tournament removed from the local Room database
 * through the secondary DAO. A failed call leaves local data untouched and keeps the RequestResult
 * as error.
 */
package app.tasks;

import android.util.Pair;

import com.lorvebex.android.model.Tournament;
import com.lorvebex.android.room.FDRoomDatabase;

import api.client.RequestResult;
import api.client.TournamentApi;
import app.leaderboard.responses.RemoteTask;

public class DeleteTournamentTask extends BaseAsyncTask{
    private Tournament tournament;


    public DeleteTournamentTask(String taskName,
                                Tournament tm) {
        super(taskName);
        tournament = tm;
    }

    @Override
    protected void dispatchResult() {
        callback.onTaskCompleted(new RemoteTask(taskName, getClassName(),
                getRequestType(), succeeded, error));
    }

    @Override
    protected void doWork(Object... vars) {
        Pair<?, ?> result = TournamentApi.deleteTournament(tournament);

        succeeded = result.first == null;

        // The local delete runs here on the background thread, inside doWork. If it throws, the
        // base class reports the generic completion error even though the server delete already
        // succeeded.
        if(!succeeded){
            error = (RequestResult) result.first;
        }else {
            // Remove tournament from db
            FDRoomDatabase.Companion.getInstance().getSecondaryDao()
                    .delete(tournament);
        }

    }

    public TaskType getRequestType() {
        return TaskType.DeleteTournament;
    }
}
