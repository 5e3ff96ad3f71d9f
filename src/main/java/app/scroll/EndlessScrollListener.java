package app.scroll;

import android.widget.AbsListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled near its end. Serves a RecyclerView (built with
 * its layout manager) and a ListView (built without one). Pages count from 1, the first page that
 * the list loads itself; the first call asks for page 2.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener implements AbsListView.OnScrollListener {
    private static final int STARTING_PAGE = 1;
    /** Rows left below the last visible one when the next page is asked for. */
    private final int visibleThreshold = 5;
    private int currentPage = STARTING_PAGE;
    private int previousTotalItemCount = 0;
    private boolean loading = true;
    private LinearLayoutManager layoutManager;

    public EndlessScrollListener() {
    }

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Returns whether a page is being loaded; while it is, no further page is asked for until the
     * row count grows. view is null for a ListView.
     */
    public abstract boolean onLoadMore(int page, int totalItemCount, RecyclerView view);

    /** Starts the page count over, for a list that was replaced. */
    public void resetState() {
        currentPage = STARTING_PAGE;
        previousTotalItemCount = 0;
        loading = true;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        if (checkForMore(layoutManager.findLastVisibleItemPosition(), totalItemCount)) {
            loading = onLoadMore(currentPage + 1, totalItemCount, view);
            if (loading) currentPage++;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (checkForMore(firstVisibleItem + visibleItemCount - 1, totalItemCount)) {
            loading = onLoadMore(currentPage + 1, totalItemCount, null);
            if (loading) currentPage++;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /** Notes the rows that arrived; true when the next page is due. */
    private boolean checkForMore(int lastVisibleItem, int totalItemCount) {
        if (totalItemCount < previousTotalItemCount) {
            currentPage = STARTING_PAGE;
            previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                loading = true;
            }
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        return !loading && totalItemCount > 0 && lastVisibleItem + visibleThreshold >= totalItemCount;
    }
}
