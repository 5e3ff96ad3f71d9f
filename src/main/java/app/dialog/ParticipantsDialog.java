/*
 * Shows a searchable, paged list of a tournament's participants and hands the one tapped to the
 * host handler. onCreateDialog reads the tournament id and builds the views, which starts the
 * first load. Results come back through onTaskResult and either replace the list, after a reload
 * cleared items, or are appended to it. Submitting a search, or clearing an active one, reloads
 * from the start. When a task fails, any results it carries are still shown; if nothing has
 * loaded, the list falls back to the current user alone.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import app.adapters.ParticipantAdapter;
import app.footer.FooterListAdapter;
import app.leaderboard.responses.ParticipantListTask;
import app.leaderboard.responses.RemoteTask;
import app.model.BaseFlags;
import app.tasks.BaseAsyncTask;
import app.tasks.GetParticipantsListTask;
import com.lorvebex.android.R;
import com.lorvebex.android.remoteapi.responses.ParticipantListJSONResponse;
import com.lorvebex.android.remoteapi.responses.ParticipantListJSONResponse.UserWrapper;
import com.lorvebex.android.user.UserManager;
import com.lorvebex.android.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ParticipantsDialog extends PagedListFragment<BaseFlags, UserWrapper> implements
        View.OnClickListener, ParticipantAdapter.OnParticipantClickListener, SearchView.OnQueryTextListener {

    private int pageIndex=0;
    /**
     * Read from the arguments in onCreateDialog before setupViews, so the first request already
     * carries it.
     */
    private long tournamentId=0l;
    /**
     * Null means no filter. It goes into every request, so later pages stay within the current
     * search.
     */
    private String searchQuery = null;
    private SearchView searchView;

    public static ParticipantsDialog newInstance(long currentUserId, long tournamentId) {
        ParticipantsDialog pp = new ParticipantsDialog();
        Bundle args = new Bundle();
        args.putLong("current", currentUserId);
        args.putLong("tournamentId", tournamentId);
        pp.setArguments(args);
        return pp;
    }

    private void onParticipantsLoaded(ParticipantListTask result) {
        swipeRefresh.setRefreshing(false);
        if (result.isSuccess()) {
            // total is refreshed on each success, so paging stops once the loaded count reaches
            // the server's count.
            total = result.getParticipants().count;
            // Null items means this result answers a reload, so it replaces the list and resets
            // paging.
            if (items == null) {
                items = result.getParticipants().getResults();
                updateAdapter(true);
            } else {
                items.addAll(result.getParticipants().getResults());
                updateAdapter(false);
            }
        } else {
            handleError(result);
        }

        // Cleared after both branches so the next page or reload can start.
        clearLoading();
    }
    @Override
    protected FooterListAdapter createAdapter(List items) {
        return new ParticipantAdapter(items, getActivity(), this);
    }

    @Override
    protected BaseAsyncTask createRequest(String name, int page, List<UserWrapper> userWrappers) {
        // The request carries the page number, the tournament and the current search query.
        return new GetParticipantsListTask(
                getName(), page, this.tournamentId, searchQuery);
    }

    @Override
    protected void setupViews(View view) {
        super.setupViews(view);
        searchView = view.findViewById(R.id.searchview);
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public void onRefreshRequested(boolean isPullToRefresh) {
        if (isPullToRefresh) {
            reload(true);
        }
    }

    @Override
    public void onTaskResult(RemoteTask task) {
        // Progress is hidden for every task type before the result is dispatched.
        hideProgress();
        switch (task.getType()) {
            case GetParticipantsList:
                onParticipantsLoaded((ParticipantListTask) task);
                break;
        }
    }

    protected UserWrapper createCurrentUserWrapper() {
        long divisionId = UserManager.getDivisionId(tournamentId);
        long participationId = UserManager.getParticipationId(tournamentId);
        // A negative id is treated as missing: a toast is shown and no wrapper is returned.
        if(divisionId <0 || participationId <0) {
            Toast.makeText(getActivity(), R.string.error_empty_participation_id_division_id,
                    Toast.LENGTH_SHORT).show();
            return null;
        }

        UserWrapper uw = new UserWrapper(
                participationId,
                UserManager.getCurrentUserCopyAsOtherUser(),
                tournamentId,
                divisionId
        );

        Log.d("LOG_PARTICIPANT", uw.user.toString());

        return uw;
    }


    protected void handleError(ParticipantListTask result) {
        ParticipantListJSONResponse response = result.getParticipants();
        // A failed task can still carry results; these are shown as if the load had succeeded,
        // with paging reset.
        if(response != null && response.results != null) {
            total = response.count;
            items = response.getResults();
            updateAdapter(true);
            return;
        }

        // After a reload cleared items, the adapter's earlier items are taken back, so the rows
        // stay on screen and only the error is shown.
        if(adapter != null && items == null){
            items = (List) adapter.getItems();
        }
        if(items != null) {
            controller.showError(result.getErrorMessage());
        } else {
            // Nothing loaded yet: fall back to a list holding only the current user
            items = new ArrayList<>();
            UserWrapper currentUser = createCurrentUserWrapper();
            // If no wrapper can be built, the fallback list stays empty.
            if (currentUser != null) {
                items.add(currentUser);
            }
            updateAdapter(true);
        }
    }

    @Override
    public void onParticipantClick(UserWrapper item) {
        // Passes the chosen participant to the host, closes the dialog and hides the soft keyboard
        // that the search field may have opened.
        listener.handleValue(this, item);
        dismiss();
        AppUtils.setSoftInputHidden(getActivity());
    }
    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        getArguments().getLong("current");
        this.tournamentId = getArguments().getLong("tournamentId");
        AlertDialog.Builder builder = new
                AlertDialog.Builder(
                new ContextThemeWrapper(getActivity(),
                        R.style.AppTheme_Light));
        View v = LayoutInflater
                .from(getActivity())
                .inflate(R.layout.dialog_fragment_participants, null);

        // Runs before the dialog exists and starts the first load, because a new instance has no
        // items.
        setupViews(v);
        builder.setView(v);

        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).setCancelable(false);

        return builder.create();
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Only going from an active query to empty text reloads. For example, clearing the box
        // after searching "ann" brings back the full list, while typing alone does nothing until
        // submit.
        if(!TextUtils.isEmpty(searchQuery) && TextUtils.isEmpty(newText) ){
            searchQuery = null;
            reload(true);
            return true;
        }

        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // An empty submit clears the filter; in both cases paging starts again through a reload.
        if(TextUtils.isEmpty(query)) {
            searchQuery = null;
        } else {
            searchQuery = query;
        }
        reload(true);

        return true;
    }
}
