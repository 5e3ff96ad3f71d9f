/*
 * Shows a tournament's sponsors in a vertical list taken from the tournament already loaded in
 * initFromState, with no request of its own. It uses the same layout as PrizesFragment, and an
 * empty view replaces the list when there are no sponsors. onEvent ignores remote results.
 */
package ui.tournament;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvebex.android.R;

import java.util.List;

import app.adapters.SponsorAdapter;
import app.base.TournamentFragment;
import app.model.BaseFlags;
import app.leaderboard.responses.RemoteTask;
import app.screens.ScreenType;

public class SponsorsFragment extends TournamentFragment<BaseFlags>
{
    private RecyclerView sponsorsView;
    private TextView emptyView;
    private List sponsors;

    public static SponsorsFragment newInstance()
    {
        return new SponsorsFragment();
    }

    @Override
    public int getRetryCount()
    {
        return 1;
    }

    @Override
    public String getName()
    {
        return "SponsorsFragment";
    }

    @Override
    public ScreenType getFragmentType()
    {
        return ScreenType.TournamentSponsors;
    }

    @Override
    protected int getLayoutRes()
    {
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

        sponsorsView = (RecyclerView)getView().findViewById(R.id.recyclerview);
        sponsorsView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Unlike in PrizesFragment, no text is set here, so the empty view keeps what the layout
        // gives it.
        emptyView = (TextView)getView().findViewById(android.R.id.empty);
        showSponsors(requireTournament2().getSponsors());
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

    private void showSponsors(List sponsors)
    {
        this.sponsors = sponsors;
        sponsorsView.setAdapter(new SponsorAdapter(getActivity(), sponsors));

        // A null or empty sponsor list hides the list and shows the empty view.
        if(sponsors == null || sponsors.size() == 0)
        {
            sponsorsView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        else
        {
            // INVISIBLE rather than GONE, so the empty view keeps its place in the layout while
            // the list is visible.
            emptyView.setVisibility(View.INVISIBLE);
            sponsorsView.setVisibility(View.VISIBLE);
        }
    }
}
