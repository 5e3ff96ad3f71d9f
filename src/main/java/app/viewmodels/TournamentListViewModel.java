package app.viewmodels;

import android.util.Pair;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lorvebex.android.model.Tournament;
import com.lorvebex.android.model.TournamentHeader;

import java.util.List;

import app.leaderboard.responses.RemoteTask;
import app.leaderboard.responses.TournamentInfoTask;
import app.tasks.TournamentTask;
import contracts.TaskCallback;

/**
 * State of a paged tournament list (TournamentListFragment2): the loaded headers and their total,
 * the sorting (field, ascending) and the one before it, the typed and the applied search query,
 * the loading flag, and the tournament picked from the list.
 */
public class TournamentListViewModel extends ViewModel implements TaskCallback {
    private List<TournamentHeader> tournaments;
    private long totalCount;
    private Pair<String, Boolean> sorting;
    private Pair<String, Boolean> previousSorting;
    private String searchQuery;
    /** The query the shown list was loaded with; a finished list request hands it back. */
    private String appliedQuery;
    private boolean loading;

    private final MutableLiveData<Long> selectedTournamentId = new MutableLiveData<>();
    private final MutableLiveData<Tournament> selectedTournament = new MutableLiveData<>();

    public List<TournamentHeader> getTournaments() {
        return tournaments;
    }

    public void setTournaments(List<TournamentHeader> tournaments) {
        this.tournaments = tournaments;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public Pair<String, Boolean> getSorting() {
        return sorting;
    }

    public void setSorting(Pair<String, Boolean> sorting) {
        this.sorting = sorting;
    }

    public Pair<String, Boolean> getPreviousSorting() {
        return previousSorting;
    }

    public void setPreviousSorting(Pair<String, Boolean> previousSorting) {
        this.previousSorting = previousSorting;
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    public void setCursor(String cursor) {
        this.appliedQuery = cursor;
    }

    public String getAppliedQuery() {
        return appliedQuery;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public MutableLiveData<Long> getSelectedTournamentId() {
        return selectedTournamentId;
    }

    public MutableLiveData<Tournament> getSelectedTournament() {
        return selectedTournament;
    }

    /**
     * Downloads the picked tournament (TournamentTask also stores it on the device) and then
     * publishes it. A second pick while one is loading is ignored; a failed download clears the
     * pick.
     */
    public void selectTournament(long id) {
        if (selectedTournamentId.getValue() != null) return;
        selectedTournamentId.setValue(id);
        TournamentTask task = new TournamentTask("TournamentListViewModel", id);
        task.setCallback(this);
        task.execute(new Object[]{null});
    }

    @Override
    public void onTaskCompleted(RemoteTask task) {
        Tournament tournament = ((TournamentInfoTask) task).getTournament();
        if (task.isSuccess() && tournament != null) {
            selectedTournament.setValue(tournament);
        } else {
            selectedTournamentId.setValue(null);
            selectedTournament.setValue(null);
        }
    }
}
