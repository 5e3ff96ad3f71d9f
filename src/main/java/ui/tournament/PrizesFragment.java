/*
 * Shows a tournament's prizes in a vertical list taken from the tournament already loaded in
 * initFromState, with no request of its own. An empty-state text, set here to the no-prizes
 * message, replaces the list when there are no prizes, and onEvent ignores remote results.
 */
package ui.tournament;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvebex.android.R;

import java.util.List;

import app.adapters.PrizeAdapter;
import app.base.TournamentFragment;
import app.model.BaseFlags;
import app.leaderboard.responses.RemoteTask;
import app.screens.ScreenType;

public class PrizesFragment extends TournamentFragment<BaseFlags>
{
    private RecyclerView prizesView;
    private TextView emptyView;
    private List prizes;

    public static PrizesFragment newInstance()
    {
        return new PrizesFragment();
    }

    @Override
    public int getRetryCount()
    {
        return 2;
    }

    @Override
    public String getName()
    {
        return "PrizesFragment";
    }

    @Override
    public ScreenType getFragmentType()
    {
        return ScreenType.TournamentPrizes;
    }

    @Override
    protected int getLayoutRes()
    {
        // This layout is shared with SponsorsFragment, so both screens find the same recyclerview
        // and empty view ids.
        return R.layout.fragment_tournament_sponsors_and_prizes;
    }

    @Override
    protected String getDialogTitle()
    {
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

        prizesView = (RecyclerView)getView().findViewById(R.id.recyclerview);
        prizesView.setLayoutManager(new LinearLayoutManager(getActivity()));
        emptyView = (TextView)getView().findViewById(android.R.id.empty);
        // The empty text is set in code because the layout is shared with sponsors.
        emptyView.setText(R.string.tournament_details_prizes_no_items);
        showPrizes(requireTournament2().getPrizes());
    }

    @Override
    public boolean usesDialogController()
    {
        return false;
    }

    @Override
    public void onEvent(RemoteTask e)
    {
    }

    private void showPrizes(List prizes)
    {
        this.prizes = prizes;
        prizesView.setAdapter(new PrizeAdapter(getActivity(), prizes));

        // A null or empty prize list hides the list and shows the empty text.
        if(prizes == null || prizes.size() == 0)
        {
            prizesView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        else
        {
            // INVISIBLE rather than GONE, so the empty view still takes its space while the list
            // shows.
            emptyView.setVisibility(View.INVISIBLE);
            prizesView.setVisibility(View.VISIBLE);
        }
    }
}
