/*
 * Fills the tournament overview tab from the fragment's tournament and decides which actions show
 * for the current user, then sends each click to the matching screen. Delete goes through a
 * question first: a positive answer shows a loading dialog and submits a delete task. Its result
 * in onEvent either returns home or shows the server's error. onEvent dismisses the loading dialog
 * for every event it gets.
 */
package ui.tournament;

import android.view.View;
import android.widget.TextView;

import com.lorvebex.android.R;
import com.lorvebex.android.model.Tournament;
import com.lorvebex.android.user.UserManager;

import app.base.TournamentFragment;
import app.leaderboard.responses.RemoteTask;
import app.model.BaseFlags;
import app.navigation.TournamentNavigator;
import app.screens.ScreenType;
import app.tasks.DeleteTournamentTask;

/**
 * The first tab of the tournament details: the tournament's name, dates and overview, and the ways
 * on from here. Someone who has not joined can join; a participant enters a fish, the host enters
 * one for a participant; everyone can open the leaderboard; the host can edit or delete the
 * tournament.
 */
public class OverviewFragment extends TournamentFragment<BaseFlags> implements View.OnClickListener
{
    public static OverviewFragment newInstance()
    {
        return new OverviewFragment();
    }

    @Override
    public int getRetryCount()
    {
        return 0;
    }

    @Override
    public String getName()
    {
        return "OverviewFragment";
    }

    @Override
    public ScreenType getFragmentType()
    {
        return ScreenType.TournamentDetails;
    }

    @Override
    protected int getLayoutRes()
    {
        return R.layout.fragment_tournament_overview;
    }

    @Override
    protected String getDialogTitle()
    {
        // Gives no title while loadTournament returns null, so requireTournament2 is reached only
        // once a tournament is there.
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
    public boolean usesDialogController()
    {
        return false;
    }

    @Override
    protected void initFromState(BaseFlags state)
    {
        // The base setup runs first; after it the tournament is required, and the view must exist
        // because findViewById is called on it directly.
        super.initFromState(state);

        Tournament t = requireTournament2();
        View v = getView();
        ((TextView)v.findViewById(R.id.name)).setText(t.getName());
        ((TextView)v.findViewById(R.id.dates)).setText(t.getStartDateTimeFormatted() + " - " + t.getEndDateTimeFormatted());
        ((TextView)v.findViewById(R.id.overview)).setText(t.getOverview());

        // A participation id below zero means not joined. A host with id -1 sees join, enter fish,
        // leaderboard, edit and delete; a joined non-host sees only enter fish and the
        // leaderboard.
        boolean host = UserManager.isUserHost(t);
        boolean joined = UserManager.getParticipationId(t.getId()) >= 0;
        showButton(R.id.join_now, !joined);
        showButton(R.id.enter_fish, joined || host);
        showButton(R.id.leaderboard, true);
        showButton(R.id.edit, host);
        showButton(R.id.delete, host);
    }

    private void showButton(int id, boolean shown)
    {
        // The id must be in the layout, or setVisibility is called on null and throws.
        View button = getView().findViewById(id);
        // GONE rather than INVISIBLE, so hidden buttons take no space; the listener is attached
        // even to hidden ones.
        button.setVisibility(shown ? View.VISIBLE : View.GONE);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        Tournament t = requireTournament2();
        switch (v.getId())
        {
            case R.id.join_now:
                TournamentNavigator.openJoinNow(controller, t);
                break;
            case R.id.enter_fish:
                // Both branches pass the current user's participation id, which is negative for a
                // host who has not joined.
                if (UserManager.isUserHost(t))
                    TournamentNavigator.openHostEnterFish(controller, t, UserManager.getParticipationId(t.getId()));
                else
                    TournamentNavigator.openEnterFish(controller, t, UserManager.getParticipationId(t.getId()));
                break;
            case R.id.leaderboard:
                TournamentNavigator.openLeaderboard(controller, t);
                break;
            case R.id.edit:
                TournamentNavigator.openEditTournament(controller, t);
                break;
            case R.id.delete:
                // Only asks the question; nothing is deleted here.
                controller.showSimpleInfoDialog(getString(R.string.delete_tournament_are_you_sure));
                break;
        }
    }

    // Result of the delete confirmation dialog
    @Override
    public void onFragmentToggled(androidx.fragment.app.DialogFragment sender, boolean pos)
    {
        // A negative answer does nothing. The task carries this fragment's name, and the loading
        // dialog stays until onEvent dismisses it.
        if (pos)
        {
            showLoadingDialog();
            controller.submitTask(new DeleteTournamentTask(getName(), requireTournament2()));
        }
    }

    @Override
    public void onEvent(RemoteTask e)
    {
        // Dismissed for any event, though only DeleteTournament is acted on.
        dismissDialog();
        switch (e.getType())
        {
            case DeleteTournament:
                if (e.isSuccess())
                    getListController().navigateHomeAndFinish();
                else
                    controller.showError(e.getErrorMessage());
                break;
        }
    }
}
