/*
 * Shows a tournament's photos in a horizontal list, built once in initFromState from the
 * tournament's own photo list with no request of its own. Each item is sized to 85% of the screen
 * width, and an empty-state text replaces the list when there are no photos. onEvent ignores every
 * remote result.
 */
package ui.tournament;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvebex.android.R;

import app.adapters.PhotoCaptionAdapter;
import app.base.TournamentFragment;
import app.model.BaseFlags;
import app.leaderboard.responses.RemoteTask;
import app.screens.ScreenType;

import java.util.List;

public class PhotosFragment extends TournamentFragment<BaseFlags>
{
    private PhotoCaptionAdapter photosAdapter;
    private RecyclerView photosView;
    private TextView emptyView;

    public static PhotosFragment newInstance()
    {
        return new PhotosFragment();
    }

    @Override
    public int getRetryCount()
    {
        return 3;
    }

    @Override
    public String getName()
    {
        return "PhotosFragment";
    }

    @Override
    public ScreenType getFragmentType()
    {
        return ScreenType.TournamentPhotos;
    }

    @Override
    protected int getLayoutRes()
    {
        return R.layout.fragment_tournament_photos;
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
        
        emptyView = (TextView)getView().findViewById(android.R.id.empty);
        photosView = (RecyclerView)getView().findViewById(R.id.photos_container);

        // Horizontal and not reversed, so photos scroll left to right in list order.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,
            false);
        photosView.setLayoutManager(llm);
        // Photos come from the tournament already loaded, and no remote request is made.
        showPhotos(requireTournament2().getPhotos());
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

    private void showPhotos(List photos)
    {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Each photo item is 85% of the screen width, so a 1080 px wide display gives (int)(1080 ×
        // 0.85) = 918 px.
        int width = (int)(dm.widthPixels * 0.85);
        photosAdapter = new PhotoCaptionAdapter(getActivity(), width, photos);
        photosView.setAdapter(photosAdapter);

        // A null or empty list hides the list and shows the empty view; otherwise the reverse.
        if (photos == null || photos.size() == 0)
        {
            photosView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        else
        {

            emptyView.setVisibility(View.GONE);
            photosView.setVisibility(View.VISIBLE);
        }
    }
}
