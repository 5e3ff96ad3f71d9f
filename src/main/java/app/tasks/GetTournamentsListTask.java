/*
 * Fetches one page of tournament headers for a query and sort and formats the dates of the
 * returned headers. For page 1 it also syncs the user data. The result is a
 * TournamentHeaderListTask that carries page, headers, query, includeAll and useCache back to the
 * caller, so it can tell which request the data answers.
 */
package app.tasks;

import android.util.Pair;

import com.lorvebex.android.remoteapi.responses.TournamentHeaderListJSONResponse;
import com.lorvebex.android.utils.AppUtils;
import com.lorvebex.android.utils.Logs;
import com.lorvebex.android.utils.SyncUtils;

import java.util.List;

import api.client.RequestResult;
import api.client.TournamentApi;
import app.leaderboard.responses.TournamentHeaderListTask;

public class GetTournamentsListTask extends BaseAsyncTask {

    private static final String logTag4 = Logs.tagFor(GetTournamentsListTask.class);
    private int page;
    private String sortField;
    private int userId;
    private boolean ascending;
    private List filters;
    private String query;
    private TournamentHeaderListJSONResponse tournamentHeaders;
    private boolean includeAll = false;
    private boolean useCache;


    public GetTournamentsListTask(String taskName, int page, String sortField, boolean ascending, List filters, String query, boolean useCache) {
        super(taskName);
        this.page = page;
        this.sortField = sortField;
        this.ascending = ascending;
        this.filters = filters;
        this.query = query;
        this.useCache = useCache;
    }

    @Override
    protected void dispatchResult() {
        callback.onTaskCompleted(new TournamentHeaderListTask(taskName, getClassName() ,
                getRequestType(), succeeded, error,
                page, tournamentHeaders, query, includeAll, useCache));


    }

    @Override
    public String getClassName() {
        return "GetTournamentsListAsyncTask";
    }

    @Override
    protected void doWork(Object... vars) {
        this.userId = requestHelper.getMaxParticipations();

        String sort;
        // A descending sort is sent with a leading minus. For example, sortField "name" with
        // ascending false becomes "-name".
        if (!ascending) {
            sort = "-" + sortField;
        } else {
            sort = sortField;
        }

        Pair<RequestResult, TournamentHeaderListJSONResponse> results = TournamentApi.fetchTournamentHeaders(query, page, userId, sort, false);
        RequestResult request = results.first;
        succeeded = request == null;
        if (!succeeded) {
            error = request;
        }

        tournamentHeaders = results.second;

        // Dates are formatted only after a successful fetch.
        if (succeeded) {
            saveTournaments();
        }

        // On page 1 the sync result replaces the success, so the call can fail after the headers
        // were fetched and formatted. tournamentHeaders is still delivered in that case.
        if (succeeded && page == 1) {

            // when working with the first tournament page also update the user data
            error = SyncUtils.syncUserData();
            succeeded = (error == null);
        }
    }

    /**
     * Passes the headers' results list to AppUtils.formatTournamentDates. It is called only after
     * a successful fetch.
     */
    private void saveTournaments() {
        AppUtils.formatTournamentDates(tournamentHeaders.results);
    }

    public TaskType getRequestType() {
        return TaskType.GetTournamentList;
    }

}
