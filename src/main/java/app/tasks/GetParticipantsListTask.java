package app.tasks;

import android.util.Pair;

import com.lorvebex.android.model.Tournament;
import com.lorvebex.android.remoteapi.responses.ParticipantListJSONResponse;
import com.lorvebex.android.utils.Logs;

import api.client.RequestResult;
import api.client.TournamentApi;
import app.leaderboard.responses.ParticipantListTask;

/**
 * Fetches one page of participants. The page size comes from requestHelper.getMaxParticipations().
 */
public class GetParticipantsListTask extends BaseAsyncTask {

    private static final String logTag3 = Logs.tagFor(GetParticipantsListTask.class);
    private ParticipantListJSONResponse participantList;
    private Tournament tournament;
    private String page;
    private long tournamentId;
    private String filter;

    /**
     * Keeps the tournament so its participation count can be updated and passed back. The other
     * constructor leaves tournament null, so no count is updated.
     */
    public GetParticipantsListTask(String taskName, int page, Tournament tournament) {
        this(taskName, page, tournament.getId(), null);
        this.tournament = tournament;
    }

    public GetParticipantsListTask(String taskName, int page, long tournamentId, String filter) {
        super(taskName);
        // The page number is sent as text, so 2 becomes "2".
        this.page = Integer.toString(page);
        this.tournamentId = tournamentId;
        this.filter = filter;
    }

    @Override
    protected void dispatchResult() {
        callback.onTaskCompleted(new ParticipantListTask(taskName, getClassName() ,
                getRequestType(), succeeded, error, participantList, tournament));
    }

    @Override
    public String getClassName() {
        return "GetParticipantsListAsyncTask";
    }

    @Override
    protected void doWork(Object... vars) {
        String count = Integer.toString(requestHelper.getMaxParticipations());
        Pair<RequestResult, ParticipantListJSONResponse> results = TournamentApi.fetchParticipants(page, count, tournamentId, this.filter);
        Object request = results.first;
        succeeded = request == null;
        if (!succeeded) {
            error = (RequestResult) request;
        }

        participantList = (ParticipantListJSONResponse) results.second;

        //Keep the tournament's participation count in line with the fetched list
        if(succeeded && this.tournament != null && participantList != null &&
                ( participantList.count != this.tournament.getParticipationCount())) {
            // Updated only when the request succeeded and returned a list. The tournament passed
            // in is changed in place, so every holder of it sees the new count.
            this.tournament.setParticipationCount(participantList.count);
        }
    }

    public TaskType getRequestType() {
        return TaskType.GetParticipantsList;
    }


}
