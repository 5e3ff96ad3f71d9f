/*
 * Base for list screens that load items page by page through tasks built by createRequest.
 * requery2 starts a fresh load, and loadMore fetches a further page when the EndlessScrollListener
 * asks for one. The single loading flag keeps at most one request in flight, and showItems clears
 * it again once results are in and bound to the adapter. totalCount compared with the loaded items
 * decides whether more pages are requested and what is passed to the adapter's setOffline.
 */
package app.base;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.footer.FooterListAdapter;
import app.model.BaseFlags;
import app.scroll.EndlessScrollListener;
import app.tasks.BaseAsyncTask;

import com.lorvebex.android.R;
import com.lorvebex.android.utils.Logs;

import java.util.List;

/**
 * Fragment that can load a page of items with {@link BaseAsyncTask} and
 * subsequently load other pages when the user scrolls further.
 */
public abstract class PaginatedListFragment<FT extends BaseFlags, IT> extends TournamentFragment<FT> implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = Logs.tagFor(PaginatedListFragment.class);

    protected TextView emptyView;
    protected RecyclerView recyclerView;
    protected FooterListAdapter adapter;
    protected EndlessScrollListener scrollListener;
    /**
     * The current items, set to null when a fresh query starts; they must be non-null before
     * showItems runs.
     */
    protected List items;
    /**
     * Total number of items available, compared with items.size() and with the scroll count to
     * stop paging.
     */
    protected long totalCount = 0;
    protected LinearLayoutManager layoutManager;
    protected View overlayView;
    protected SwipeRefreshLayout swipeRefresh;

    /**
     * True from the start of a request until resetLoading runs.
     */
    protected boolean loading = false;

    protected void requery2(boolean showProgress) {
        if (controller == null) return;
        // While a request is running, a pull-to-refresh only stops its spinner and does not start
        // a second request.
        if (loading) {
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
            return;
        }

        Log.i(TAG, "requery(" + showProgress + ")");
        this.loading = true;

        if (showProgress) {
            showOverlay();
        }
        // Items are cleared before the request is built, so the fresh request receives null as its
        // item list.
        this.items = null;
        controller.submitTask(createRequest(getName(), loadingState.getMinParticipations(), items));
    }

    protected abstract FooterListAdapter createAdapter();


    protected void bindItems() {
        adapter.setItems(items);
    }

    protected abstract BaseAsyncTask createRequest(String name, int pageNum, List items);

    protected void showItems(boolean reset) {
        // Example: totalCount 40 with 20 items gives false, so setOffline(true); with 40 items it
        // gives true; a totalCount of 0 always counts as all loaded.
        boolean allItemsLoaded = totalCount <= items.size();
        // The first call creates and attaches the adapter and installs a freshly reset scroll
        // listener; later calls either rebind the items (reset) or only notify the adapter of
        // changes.
        if (adapter == null) {
            adapter = createAdapter();
            adapter.setOffline(!allItemsLoaded);
            recyclerView.setAdapter(adapter);
            recyclerView.clearOnScrollListeners();
            resetLoading();
            scrollListener.resetState();
            recyclerView.addOnScrollListener(scrollListener);
        } else {
            adapter.setOffline(!allItemsLoaded);
            if (reset) {
                bindItems();
                adapter.notifyDataSetChanged();
                // Clearing before re-adding keeps the scroll listener registered just once,
                // starting again from its reset state.
                recyclerView.clearOnScrollListeners();
                resetLoading();

                scrollListener.resetState();
                recyclerView.addOnScrollListener(scrollListener);
            } else {
                resetLoading();
                adapter.notifyDataSetChanged();
            }
        }
    }


    protected void showOverlay() {
        if (overlayView != null) {
            overlayView.setVisibility(View.VISIBLE);
        }
    }

    protected void initSwipeRefresh() {
        swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);

        // The layout may have no swipe container
        if(swipeRefresh == null){
            return;
        }
        swipeRefresh.setColorSchemeResources(R.color.primary_dark, R.color.accent, R.color.aqua);
        swipeRefresh.setOnRefreshListener(this);
    }

    @Override
    protected void initFromState(BaseFlags loadingState) {
        super.initFromState(loadingState);
        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        emptyView = (TextView) getView().findViewById(android.R.id.empty);

        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public boolean onLoadMore(int page, int totalItemCount, RecyclerView view) {
                return shouldLoadMore(page, totalItemCount);
            }
        };

        overlayView = getView().findViewById(R.id.overlay_with_pb);
        initSwipeRefresh();
        // Items already held, together with a state, are shown without a request; otherwise a
        // fresh load with the overlay starts.
        if (loadingState != null && items != null) {
            showItems(false);
        } else {
            requery2(true);
        }
    }

    @Override
    public void onRefresh() {
        Log.i(TAG, "onRefresh()");
        requery2(false);
    }

    public boolean shouldLoadMore(int page, int totalItemCount) {
        // Example: totalCount 40 and totalItemCount 41 gives 40 >= 40, so no more pages are
        // loaded; totalItemCount 30 loads the requested page and returns true.
        if (totalItemCount - 1 >= totalCount) {
            return false;
        }
        loadMore(page);
        return true;
    }

    protected void hideOverlay() {
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
    }

    protected void loadMore(int pageNum) {
        if (controller == null) return;
        if (!controller.isReady()) return;

        // Repeated calls made while a page is still loading are dropped by the flag.
        if (loading) {
            return;
        }
        this.loading = true;
        Log.i(TAG, "loadMoreSilently(" + pageNum + ")");
        // The request is given the page number together with the current items.
        controller.startTask(createRequest(getName(), pageNum, items));
    }

    protected void resetLoading() {
        this.loading = false;
    }

}
