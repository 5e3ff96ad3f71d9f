/*
 * Last step of creating a tournament: lists a summary of the draft held in loadingState and sends
 * it to be created. The create button runs a CreateTournamentTask whose result returns through
 * onEvent; on success the draft is cleared and a congrats dialog shown, on failure the returned
 * tournament is kept for a retry and the error shown. Choices in the congrats and invite dialogs
 * arrive in onFragmentChanged, and closing the congrats dialog opens the new tournament's details.
 * Back, edit and the options action all return to the first setup step.
 */
package app.base;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.TournamentSummaryAdapter;
import app.dialog.CongratsDialog;
import app.leaderboard.responses.RemoteTask;
import app.leaderboard.responses.TournamentTask;
import app.model.BaseFlags;
import app.navigation.TournamentNavigator;
import app.screens.ScreenType;
import app.tasks.CreateTournamentTask;
import com.lorvebex.android.R;
import com.lorvebex.android.model.Tournament;
import com.lorvebex.android.utils.AppUtils;
import com.lorvebex.android.utils.ToolbarHelper;

public class TournamentInformationFragment extends TournamentFragment<BaseFlags> implements View.OnClickListener {
    private RecyclerView summaries;
    private TournamentSummaryAdapter adapter;
    /**
     * Tournament from the last create attempt; when set, a retry sends it instead of the
     * loadingState draft, and the dialogs act on it.
     */
    private Tournament createdTournament;

    @Override
    protected BaseFlags createDefaultState() {
        return new BaseFlags();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_setup_summary;
    }

    /**
     * Only NewTournament results are handled; the loading dialog shown on create is dismissed
     * before the result is read.
     */
    @Override
    public void onEvent(RemoteTask remoteTask) {
        switch (remoteTask.getType()) {
            case NewTournament:
                dismissDialog();

                handleTournamentResult((TournamentTask) remoteTask);
                break;
            default:
                break;
        }
    }

    /**
     * Dialogs are told apart by boolean argument flags. In the congrats dialog, choice 1 opens
     * email to past participants and 0 shares the tournament id; in the invite dialog, 2 dismisses
     * and opens the invite email, and any other choice only dismisses.
     */
    @Override
    public void onFragmentChanged(DialogFragment fragment, int which) {
        Bundle args = fragment.getArguments();

        if (args.getBoolean("is_congrats")) {
            switch (which) {
                case 1:
                    TournamentNavigator.openPastParticipantsEmail(controller, createdTournament);
                    break;

                case 0:
                    AppUtils.shareTournament(controller.activity(), createdTournament.getId());
                    break;
            }
        }

        if (args.getBoolean("isTellYourFriendsDialog")) {
            if (which == 2) {
                fragment.dismiss();
                TournamentNavigator.openCreatedTournamentInviteEmail(controller, createdTournament);
            } else
                fragment.dismiss();

        }
    }

    @Override
    protected void initFromState(BaseFlags state) {
        super.initFromState(state);
        summaries = getView().findViewById(R.id.summaries);

        // The summary list is built from the draft tournament held in loadingState.
        Tournament tournament = loadingState.getNewTournament();
        adapter = new TournamentSummaryAdapter(getActivity(), tournament, this);
        summaries.setAdapter(adapter);
        summaries.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public String getName() {
        return "TournamentInformationFragment";
    }

    @Override
    protected boolean onBackPressedHandled() {
        TournamentNavigator.openSetUpTournamentFirstStep(controller);
        return true;
    }

    @Override
    public void setHomeIcon(Toolbar toolbar) {
        ToolbarHelper.setup(getActivity(), toolbar);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_edit:
                TournamentNavigator.openSetUpTournamentFirstStep(controller);
                break;
            case R.id.button_create:
                showLoadingDialog();
                Tournament tournament = this.createdTournament;
                if (tournament == null) {
                    tournament = this.loadingState.getNewTournament();
                }
                controller.execute(new CreateTournamentTask(getName(), tournament));
                break;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The settings item is hidden on this screen when the menu has it.
        MenuItem item = menu.findItem(R.id.action_settings);
        if (item != null)
            item.setVisible(false);
    }

    @Override
    public void onFragmentRemoved(DialogFragment dialog) {
        Bundle bundle = dialog.getArguments();

        // Details open once the congrats dialog is closed with OK.
        if (bundle.getBoolean("is_congrats")) {
            TournamentNavigator.openCreatedTournamentDetails(controller, createdTournament);
        }
    }

    private void handleTournamentResult(TournamentTask response) {
        if (response.isSuccess()) {
            loadingState.setNewTournament(null);
            createdTournament = response.getTournament();

            // A non-null rehost parent marks a rehost; that flag and the approval status are
            // passed to the congrats dialog.
            boolean isRehost = createdTournament.getRehost_parent() != null;
            CongratsDialog dialog = CongratsDialog.newInstance(isRehost, createdTournament.getApproval_status());

            controller.showDialog(dialog);
        } else {
            Tournament result = response.getTournament();
            // Set even when null, in which case a retry falls back to the loadingState draft.
            this.createdTournament = result;

            // Keep the unsaved tournament so the user can retry
            if (result != null)
                loadingState.setNewTournament(result);

            controller.showError(response.getErrorMessage());
        }
    }

    @Override
    public ScreenType getFragmentType() {
        return ScreenType.NewTournamentSummary;
    }

    @Override
    protected String getDialogTitle() {
        return getString(R.string.setup_tournament_summary);
    }

    @Override
    public boolean isOptionEnabled() {
        TournamentNavigator.openSetUpTournamentFirstStep(controller);
        return true;
    }
}
