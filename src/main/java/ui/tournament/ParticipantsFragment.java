/*
 * Shows a tournament's registered participants as a paged list and lets the user email or text all
 * of them, download a participants PDF, or delete one selected participant. Each page is fetched
 * by the GetParticipantsListTask built in createRequest, and its result comes back through
 * onEvent. handleParticipantsResult then either fills the list fresh or appends to it, keeping two
 * collections in step: items, which are the adapter rows, and participants, which are the user
 * objects used by email, text and download. Deleting follows a set order: tap a row
 * (onParticipantClick), press delete (showRemoveDialog), confirm (onFragmentToggled). The delete
 * result then clears the selection and calls requery2(true).
 */
package ui.tournament;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.lorvebex.android.R;
import com.lorvebex.android.model.Tournament;
import com.lorvebex.android.remoteapi.responses.ParticipantListJSONResponse;
import com.lorvebex.android.user.UserManager;
import com.lorvebex.android.utils.AppUtils;
import com.lorvebex.android.utils.CrashReporter;

import api.client.ApiUrls;
import app.adapters.ParticipantListAdapter;
import app.base.PaginatedListFragment;
import app.footer.FooterListAdapter;
import app.leaderboard.responses.ParticipantListTask;
import app.leaderboard.responses.RemoteTask;
import app.model.BaseFlags;
import app.navigation.TournamentNavigator;
import app.screens.ScreenType;
import app.tasks.BaseAsyncTask;
import app.tasks.DeleteParticipantsTask;
import app.tasks.GetParticipantsListTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Tournament participants tab. The list of registered participants is shown. There are
 * functions to email all of them, text all of them, download a PDF of them from the server,
 * and delete a selected individual item in the list of users.
 *
 * @see Tournament
 * @see TournamentNavigator
 */
public class ParticipantsFragment extends PaginatedListFragment<BaseFlags, ParticipantListJSONResponse.UserWrapper>
    implements View.OnClickListener, ParticipantListAdapter.OnParticipantClickListener
{
    /**
     * Row picked by onParticipantClick. Its isHighlighted flag mirrors the selection, and
     * onFragmentToggled reads its id for the delete request. clearSelection and a successful
     * delete set it back to null.
     */
    private ParticipantListJSONResponse.UserWrapper selectedParticipant;

    private ViewSwitcher switcher;

    private Button emailAllButton;
    private Button textAllButton;
    private Button downloadButton;
    private Button deleteButton;
    private Button cancelButton;

    /**
     * User objects from getUsers() on each page, kept alongside items from getResults(). The first
     * page replaces it and later pages append to it. Email, text and download each refuse to act
     * while it is null or empty.
     */
    private List participants;

    public static ParticipantsFragment newInstance()
    {
        return new ParticipantsFragment();
    }

    @Override
    public int getRetryCount()
    {
        return 4;
    }

    @Override
    public String getName()
    {
        return "ParticipantsFragment";
    }

    @Override
    public ScreenType getFragmentType()
    {
        return ScreenType.Participants;
    }

    @Override
    protected int getLayoutRes()
    {
        return R.layout.fragment_tournament_participants;
    }

    @Override
    protected String getDialogTitle()
    {
        // With no tournament loaded, returns no title instead of calling requireTournament2.
        if (loadTournament() == null)
            return null;
        
        return requireTournament2().getName();
    }

    @Override
    protected BaseFlags createDefaultState()
    {
        return new BaseFlags();
    }

    @Override
    protected void initFromState(BaseFlags state)
    {
        super.initFromState(state);

        // All six views are looked up from the inflated layout. The five buttons share this
        // fragment as their listener, and onClick tells them apart by view id.
        emailAllButton = (Button)getView().findViewById(R.id.email_all);
        textAllButton = (Button)getView().findViewById(R.id.text_all);
        downloadButton = (Button)getView().findViewById(R.id.download);
        switcher = (ViewSwitcher)getView().findViewById(R.id.switcher);
        deleteButton = (Button)getView().findViewById(R.id.delete);
        cancelButton = (Button)getView().findViewById(R.id.cancel);

        emailAllButton.setOnClickListener(this);
        textAllButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);

        deleteButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public boolean usesDialogController()
    {
        return false;
    }

    @Override
    protected FooterListAdapter createAdapter()
    {
        return new ParticipantListAdapter(items, requireTournament2(), getActivity(), this);
    }

    @Override
    protected BaseAsyncTask createRequest(String query, int page, List filter)
    {
        // query and filter are ignored; each request carries only the page number and the
        // tournament.
        return new GetParticipantsListTask(getName(), page, requireTournament2());
    }

    @Override
    public void onVisibilityChanged(boolean visible)
    {
        // Any visibility change, whether shown or hidden, calls requery2(true).
        requery2(true);
    }

    // Result of the remove confirmation dialog: delete the selected participant when confirmed
    @Override
    public void onFragmentToggled(androidx.fragment.app.DialogFragment sender, boolean pos)
    {
        // pos is the dialog answer. A negative answer does nothing, so the row stays selected. The
        // null check covers a selection cleared while the dialog was open.
        if (pos)
        {
            if(selectedParticipant == null)
                return;
            
            // The overlay shown here is hidden again in onEvent once the delete result arrives.
            showOverlay();
            controller.executeTask(new DeleteParticipantsTask(getName(), requireTournament2().getId(), selectedParticipant.id));
        }
    }

    @Override
    public void onParticipantClick(ParticipantListJSONResponse.UserWrapper participant)
    {
        // Only one row is highlighted at a time: the previous row's flag is cleared before the new
        // one is set, and one notifyDataSetChanged redraws both rows.
        if (selectedParticipant != null)
            selectedParticipant.isHighlighted = false;

        selectedParticipant = participant;
        participant.isHighlighted = true;
        adapter.notifyDataSetChanged();
        switcher.setDisplayedChild(1);
    }

    @Override
    public void onClick(View v)
    {
        // Clicks from view ids not listed here are ignored.
        switch (v.getId())
        {
            case R.id.email_all:
                emailAll();
                break;
            case R.id.text_all:
                textAll();
                break;
            case R.id.cancel:
                clearSelection();
                break;
            case R.id.delete:
                showRemoveDialog();
                break;
            case R.id.download:
                downloadPdf();
                break;
        }
    }

    private void textAll()
    {
        sendToParticipants(false);
    }

    private void emailAll()
    {
        sendToParticipants(true);
    }

    private void downloadPdf()
    {
        // The download needs a controller that exists and is active; otherwise the click is
        // dropped silently.
        if (controller == null)
            return;
        if (!controller.isActive())
            return;

        // No participants loaded means no download. The toast is long when offline
        // (not_online_no_participants) and short when online (no_participants), the same rule
        // sendToParticipants uses.
        if (participants == null || participants.size() == 0)
        {
            if (!AppUtils.isNetworkAvailable())
                Toast.makeText(getActivity(), R.string.not_online_no_participants, Toast.LENGTH_LONG).show();
            else
                Toast.makeText(getActivity(), R.string.no_participants, Toast.LENGTH_SHORT).show();
        }
        else
        {
            String url = ApiUrls.getParticipantsPdfUrl(requireTournament2().getId());
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // DownloadManager fetches the file on its own, so the user token is sent with it as an
            // "Authorization: Token <token>" header.
            request.addRequestHeader("Authorization", "Token " + UserManager.getToken());
            request.setDescription(requireTournament2().getName() + " Participants PDF");
            request.setTitle(requireTournament2().getName() + " Participants PDF");
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The file name comes from the tournament name: a tournament named "Spring Open" saves
            // as "Spring Open participants.pdf" in the public Downloads folder.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, requireTournament2().getName()
                + " participants.pdf");

            DownloadManager manager = (DownloadManager)getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            // enqueue returns at once. Progress and completion show only through the system
            // notification set above.
            manager.enqueue(request);
        }
    }

    private void sendToParticipants(boolean isEmail)
    {
        if (participants != null && participants.size() > 0)
        {
            // The copy passed to the navigator does not change when later pages append to
            // participants.
            ArrayList myArray = new ArrayList(participants);

            if (isEmail)
            {
                TournamentNavigator.openEmailAll(controller, myArray, requireTournament2());
            }
            else
            {
                TournamentNavigator.openTextAllEmail(controller, myArray, requireTournament2());
            }
        }
        else
        {
            if (!AppUtils.isNetworkAvailable())
                Toast.makeText(getActivity(), R.string.not_online_no_participants, Toast.LENGTH_LONG).show();
            else
                Toast.makeText(getActivity(), R.string.no_participants, Toast.LENGTH_SHORT).show();
        }
    }

    private void showRemoveDialog()
    {
        // Asks for confirmation only when a participant is both selected and still highlighted;
        // the answer arrives in onFragmentToggled.
        if (selectedParticipant != null && selectedParticipant.isHighlighted)
            controller.showSimpleInfoDialog(getString(R.string.remove_participant));
    }

    private void clearSelection()
    {
        if (selectedParticipant != null)
        {
            // While an "infoDialog" is shown, Cancel keeps the current selection and leaves the
            // switcher as it is.
            if (getFragmentManager().findFragmentByTag("infoDialog") != null)
                return;

            selectedParticipant.isHighlighted = false;
            selectedParticipant = null;
            adapter.notifyDataSetChanged();
            switcher.setDisplayedChild(0);
        }
    }

    @Override
    public void onEvent(RemoteTask e)
    {
        // Every result first hides the overlay and dismisses any dialog, whatever its type.
        hideOverlay();
        dismissDialog();

        // Result types other than these two are ignored.
        switch (e.getType())
        {
            case GetParticipantsList:
                handleParticipantsResult((ParticipantListTask)e);
                break;
            case DeleteParticipants:
                handleDeleteResult(e);
                break;
        }
    }

    private void handleDeleteResult(RemoteTask e)
    {
        if (e.isSuccess())
        {
            Toast.makeText(getActivity(), R.string.participant_deleted, Toast.LENGTH_SHORT).show();
            // After a delete, the selection is cleared, the switcher returns to child 0 and the
            // list reloads from the start.
            if (selectedParticipant != null)
                selectedParticipant.isHighlighted = false;
            selectedParticipant = null;
            switcher.setDisplayedChild(0);
            requery2(true);
        }
        else
            controller.showError(e.getErrorMessage());
    }

    private void handleParticipantsResult(ParticipantListTask e)
    {
        // The refresh spinner stops for both success and failure.
        swipeRefresh.setRefreshing(false);

        if (e.isSuccess())
        {
            // totalCount is the server's total, not this page's size. For example, count 45 stays
            // 45 while the rows grow page by page.
            totalCount = e.getParticipants().count;

            if (e.getTournament() != null)
                updateTournamentParticipants(e.getParticipants().count, e.getTournament());

            // if the items list is null, it means that we haven't set up the list yet
            if (items == null)
            {
                participants = e.getParticipants().getUsers();
                items = e.getParticipants().getResults();
                showItems(true);
            }
            else
            {
                // participants can be null while items is not, as when the error path filled items
                // from the adapter, so it is created before appending.
                if (participants == null)
                    participants = new ArrayList();
                participants.addAll(e.getParticipants().getUsers());
                items.addAll(e.getParticipants().getResults());
                showItems(false);
            }
        }
        else
            handleParticipantsError(e);

        // resetLoading runs after both the success and the error branch, so the next page can be
        // requested.
        resetLoading();
    }

    protected void handleParticipantsError(ParticipantListTask e)
    {
        ParticipantListJSONResponse json = e.getParticipants();
        // An error that still carries results is handled like a first page: both lists and
        // totalCount are replaced, and no error is shown.
        if (json != null && json.results != null && json.results.size() > 0)
        {
            totalCount = json.count;
            participants = json.getUsers();
            items = json.getResults();
            showItems(true);
        }
        else
        {
            // With nothing usable in the response, items is taken from the adapter if it is unset,
            // and then the error message is shown.
            if (adapter != null && items == null)
                items = adapter.getItems();

            controller.showError(e.getErrorMessage());
        }
    }

    private void updateTournamentParticipants(long participantCount, Tournament tournament)
    {
        // The new count is written into the tournament object and into the activity's intent as
        // extras, and the list controller is told the tournament changed.
        tournament.setParticipationCount(participantCount);

        CrashReporter.log2("updateTournamentParticipants tournament ID " + tournament.getId());
        getActivity().getIntent().putExtra("tournament_id", tournament.getId());
        getActivity().getIntent().putExtra("new_participation_count", participantCount);
        getListController().onTournamentChanged(tournament);
    }
}
