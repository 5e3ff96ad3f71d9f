/*
 * Base for dialogs that load a list in pages through remote tasks run by the host activity. On
 * attach it registers with the host's ActivityCallbacks. setupViews builds the RecyclerView, the
 * endless-scroll listener and swipe-to-refresh, then starts a first load or rebinds the items it
 * already holds. reload and requestPage share the loading flag, so only one request runs at a
 * time, and subclasses must call clearLoading when a result arrives. Subclasses supply
 * createRequest and createAdapter, and fill items and total before calling updateAdapter.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.footer.FooterListAdapter;
import app.host.ActivityCallbacks;
import app.model.BaseFlags;
import app.scroll.EndlessScrollListener;
import app.tasks.BaseAsyncTask;
import com.lorvebex.android.R;

import java.util.List;

/**
 * Base class for all dialogs displaying RemoteTask result in paged list.
 * Overwrite {@link #createAdapter(List)} and {@link #createRequest(String, int, List)}
 * to implement specific tasks.
 */

public abstract class PagedListFragment<FT extends BaseFlags, IT>  extends BaseDialogFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Null means nothing is loaded. reload sets it back to null so a subclass can tell that the
     * next result replaces the list rather than extends it.
     */
    protected List<IT> items;

    protected LinearLayoutManager layoutManager;

    protected EndlessScrollListener scrollListener;

    protected RecyclerView recyclerView;
    protected TextView emptyView;
    protected View progressOverlay;
    protected SwipeRefreshLayout swipeRefresh;

    protected FooterListAdapter adapter;
    protected ActivityCallbacks controller;

    protected boolean loading;
    /**
     * Count reported by the server; it is compared with item counts to decide whether more pages
     * remain.
     */
    protected long total;

    public PagedListFragment() {
        this.total = 0;
        this.loading = false;
    }

    @Override
    protected void attachListener(Context context) {
        super.attachListener(context);

        try {
            this.controller = (ActivityCallbacks) getActivity();
            // onDetach undoes this registration with removeListener.
            this.controller.setListener(this);
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " ISingleFragmentController<FT>");
        }
    }




    public boolean shouldLoadMore(int page, int totalItemCount) {
        // Example: with total 20, totalItemCount 21 gives 20 >= 20, so no page is requested, while
        // totalItemCount 15 gives 14 < 20 and requests the page. It returns true even when
        // requestPage skips because a load is running.
        if((totalItemCount - 1) >= total){
            return false;
        }

        requestPage(page);
        return true;
    }

    protected void hideProgress() {
        if (progressOverlay != null) {
            progressOverlay.setVisibility(View.GONE);
        }
    }
    /**
     * Returns quietly when detached, when the host is inactive, or when a load is running; the
     * flag is cleared only by clearLoading.
     */
    protected void requestPage(int page) {
        if (controller == null)
            return;

        if (!controller.isActive())
            return;

        if (loading)
            return;

        loading = true;

        controller.executeTask(createRequest(getName(), page, items));
    }

    protected abstract BaseAsyncTask createRequest(String name, int page, List<IT> items);

    protected void clearLoading() {
        loading = false;
    }

    protected void reload(boolean showProgress) {
        if (controller == null)
            return;

        if (!controller.isActive())
            return;

        // A refresh gesture during a running load is dropped, and the spinner is stopped so it
        // does not keep spinning.
        if (loading) {
            if (swipeRefresh != null)
                swipeRefresh.setRefreshing(false);
            return;
        }

        loading = true;

        if (showProgress) {
            showProgress();
        }

        // Items are cleared before the request so the result handler treats the response as a
        // fresh list.
        items = null;
        controller.executeTask(createRequest(getName(), preferences.getMinParticipations(), items));
    }

    protected void updateAdapter(boolean resetPaging) {
        // Needs items to be non-null. Example: total 50 with 20 items gives hasMore true.
        boolean hasMore = total > items.size();

        // On the first bind the adapter is created and a freshly reset scroll listener is
        // attached. Later, resetPaging swaps in the new items and resets the scroll state;
        // otherwise only a change notification is sent.
        if (adapter == null) {
            this.adapter = createAdapter(items);
            adapter.setOffline(hasMore);
            recyclerView.setAdapter(adapter);
            // Clearing first keeps the same scroll listener from being registered twice.
            recyclerView.clearOnScrollListeners();
            scrollListener.resetState();
            recyclerView.addOnScrollListener(scrollListener);

        } else {
            adapter.setOffline(hasMore);
            if (resetPaging) {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                recyclerView.clearOnScrollListeners();
                scrollListener.resetState();
                recyclerView.addOnScrollListener(scrollListener);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    protected abstract FooterListAdapter createAdapter(List<IT> items);

    protected void setupViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerview);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        emptyView = view.findViewById(android.R.id.empty);
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public boolean onLoadMore(int page, int totalItemCount, RecyclerView view) {
                return shouldLoadMore(page, totalItemCount);
            }
        };

        progressOverlay = view.findViewById(R.id.overlay_with_pb);
        setupSwipeRefresh(view);

        // Items live in fields and outlast view recreation, so an existing list is rebound instead
        // of fetched again.
        if (items == null) {
            reload(true);
        } else {
            updateAdapter(false);
        }
    }

    protected void showProgress() {
        if (progressOverlay != null) {
            progressOverlay.setVisibility(View.VISIBLE);
        }
    }
    protected void setupSwipeRefresh(View view) {
        swipeRefresh = view.findViewById(R.id.swipe_container);
        if (swipeRefresh == null)
            return;

        swipeRefresh.setColorSchemeResources(R.color.primary_dark,
                R.color.accent,
                R.color.aqua);
        swipeRefresh.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        reload(false);
    }

    @Override
    public void onDetach() {
        // Unregisters from the host before dropping the reference; this needs controller to have
        // been set during attach.
        controller.removeListener(this);
        controller = null;
        super.onDetach();
    }
}
