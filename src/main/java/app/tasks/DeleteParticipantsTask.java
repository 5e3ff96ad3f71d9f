/*
 * Removes one participant from a tournament through TournamentApi.deleteParticipant and reports a
 * plain RemoteTask of type DeleteParticipants. A null first element in the result means success;
 * otherwise that element becomes error.
 */
package app.tasks;

import android.util.Pair;

import api.client.RequestResult;
import api.client.TournamentApi;
import app.leaderboard.responses.RemoteTask;

public class DeleteParticipantsTask extends BaseAsyncTask {

    private long tournamentId;
    private long participantId;

    /**
     * The arguments come as participantId then tournamentId. Both are long, so swapping them still
     * compiles.
     */
    public DeleteParticipantsTask(String taskName, long participantId, long tournamentId) {
        super(taskName);
        this.tournamentId = tournamentId;
        this.participantId = participantId;

    }

    @Override
    protected void dispatchResult() {
        callback.onTaskCompleted(new RemoteTask(taskName, getClassName() ,
                getRequestType(), succeeded, error));
    }

    @Override
    protected void doWork(Object... vars) {
        Pair<?, ?> result = TournamentApi.deleteParticipant(participantId, tournamentId);
        succeeded = result.first == null;
        if (!succeeded) {
            this.error = (RequestResult) result.first;
        }
    }

    public TaskType getRequestType() {
        return TaskType.DeleteParticipants;
    }

}
