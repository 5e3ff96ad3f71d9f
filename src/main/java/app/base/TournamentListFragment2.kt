/*
 * Loads tournament lists in pages through controller tasks and feeds them to a list adapter, with
 * pull-to-refresh, a loading overlay and endless scrolling. fetchTournaments clears the held list
 * and asks for a first page, while requestNextPage keeps the list. This is why
 * handleTournamentList replaces the list on a fresh load and appends on a later page. The view
 * model's loading flag lets only one request run at a time; it is cleared in updateAdapter or on
 * an empty failure. Subclasses may extend handleResponse to react to failed replies.
 */
package app.base

import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.AdapterView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.leaderboard.responses.RemoteTask
import app.leaderboard.responses.TournamentHeaderListTask
import app.scroll.EndlessScrollListener
import app.model.BaseFlags
import app.model.PlainFlags
import app.tasks.TaskType
import app.settings2.TournamentListAdapter
import app.tasks.GetTournamentsListTask
import app.viewmodels.TournamentListViewModel
import com.lorvebex.android.R
import com.lorvebex.android.utils.AppUtils

abstract class TournamentListFragment2 : TournamentSupportFragment<PlainFlags>(), SwipeRefreshLayout.OnRefreshListener,
    AdapterView.OnItemClickListener {
    /**
     * Holds the list, paging total, cursor, sorting, query and loading flag, and subclasses read
     * the same instance. Being obtained through viewModels(), it outlives configuration changes.
     */
    val viewModel: TournamentListViewModel by viewModels()
    private var overlayView: View? = null
    protected var swipeRefresh: SwipeRefreshLayout? = null
        private set
    protected var adapter: TournamentListAdapter? = null
        private set
    /**
     * Built in initFromState and re-attached by updateAdapter, after resetState, whenever the list
     * is reset.
     */
    private var scrollListener: EndlessScrollListener? = null

    override fun createDefaultState(): PlainFlags {
        return PlainFlags()
    }

    private fun hideOverlay() {
        if (overlayView != null) {
            overlayView!!.visibility = View.GONE
        }
    }

    protected fun showOverlay() {
        if (overlayView != null) {
            overlayView!!.visibility = View.VISIBLE
        }
    }

    /**
     * Each time the fragment becomes visible, the list reloads from the first page with the
     * overlay shown.
     */
    override fun onVisibilityChanged(isVisible: Boolean) {
        if (isVisible) {
            fetchTournaments(true)
        }
    }

    override fun onEvent(newEvent: RemoteTask) {
        // The overlay is hidden for every finished task, though only the tournament list type is
        // handled.
        hideOverlay()
        when (newEvent.type) {
            TaskType.GetTournamentList -> handleTournamentList(newEvent as TournamentHeaderListTask)
            else -> {}
        }
    }

    override fun onRefresh() {
        fetchTournaments(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Default sorting comes from loadingState. Previous starts equal to it, so a first failure
        // restores the same value.
        viewModel.setSorting(Pair.create(loadingState.getStartDateKey(), loadingState.getDefaultSortOrder()))
        viewModel.setPreviousSorting(viewModel.getSorting())
    }

    private fun shouldIncludeFilter(): Boolean {
        return false
    }

    fun shouldLoadMore(newPage: Int, totalItemsCount: Int): Boolean {
        // Stops paging once the rows reach the server total. With a total of 20, a count of 21
        // gives 20 >= 20 and no request, while 11 gives 10 and requests the page. Returning true
        // tells the scroll listener that a load was started.
        if (totalItemsCount - 1 >= viewModel.getTotalCount()) {
            return false
        }
        requestNextPage(newPage)
        return true
    }

    override fun initFromState(savedInstanceState: BaseFlags?) {
        super.initFromState(savedInstanceState)
        scrollListener = object : EndlessScrollListener() {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?): Boolean {
                return shouldLoadMore(page, totalItemsCount)
            }
        }
        overlayView = requireView().findViewById(R.id.overlay_with_pb)
        swipeRefresh = requireView().findViewById(R.id.swipe_container)
        if (swipeRefresh != null) {
            swipeRefresh!!.setColorSchemeResources(R.color.primary_dark, R.color.accent, R.color.aqua)
            swipeRefresh!!.setOnRefreshListener(this)
        }
        // After recreation with a list still in the view model, the adapter is rebuilt from it
        // without a request.
        if (savedInstanceState != null && viewModel.getTournaments() != null) {
            updateAdapter(false)
        } else {
            fetchTournaments(true)
        }
    }

    private fun handleTournamentList(responseEnvelope: TournamentHeaderListTask) {
        swipeRefresh?.isRefreshing = false
        // The cursor is stored whatever the outcome.
        viewModel.setCursor(responseEnvelope.getCursor())
        if (responseEnvelope.isSuccess || responseEnvelope.isCached) {
            viewModel.setTotalCount(responseEnvelope.headers.count)
            // A null list means fetchTournaments cleared it for a first-page load, so the results
            // replace everything. Otherwise they are a further page and are appended to the same
            // list.
            if (viewModel.getTournaments() == null) {
                viewModel.setTournaments(responseEnvelope.headers.results)
                updateAdapter(true)
            } else {
                val orig = viewModel.getTournaments()
                orig?.addAll(responseEnvelope.headers.results)
                updateAdapter(false)
            }
            return
        }
        // Only replies that are neither successful nor cached reach handleResponse.
        handleResponse(responseEnvelope)
    }

    /**
     * Handle response depending on request succeeded or not
     * @param responseEnvelope - the finished tournament list task
     */
    protected open fun handleResponse(responseEnvelope: TournamentHeaderListTask) {
        val header = responseEnvelope.headers
        // A failed reply that still carries results is shown as a fresh list, and its error is
        // shown only while the network is available.
        if (header != null && header.results != null && header.results.size > 0) {
            viewModel.setTotalCount(header.count)
            viewModel.setTournaments(header.results)
            updateAdapter(true)
            if (AppUtils.isNetworkAvailable()) {
                controller!!.showError(responseEnvelope.errorMessage)
            }
        } else {

            // With no usable results, the adapter's current items are put back if the view model
            // lost its list. The sorting is then rolled back and loading cleared so another
            // request can start.
            if (adapter != null && viewModel.getTournaments() == null) {
                viewModel.setTournaments(adapter!!.getItems())
            }
            viewModel.setSorting(viewModel.getPreviousSorting())
            controller!!.showError(responseEnvelope.errorMessage)
            resetLoading()
        }
    }

    private fun requestNextPage(page: Int) {
        if (controller?.isReady() == true) {
            // Skips while a request is running. The list is not cleared here, so the reply is
            // appended.
            if (viewModel.isLoading()) return
            val sorting = viewModel.getSorting() ?: return
            viewModel.setLoading(true)
            controller!!.execute(GetTournamentsListTask(
                getName(),
                page,
                sorting.first,  // Sort Field
                sorting.second,  // Sort Order
                viewModel.getTournaments(),
                viewModel.getSearchQuery(),
                shouldIncludeFilter()
            ))
        }
    }


    protected fun fetchTournaments(needToShowOverlay: Boolean) {
        if (controller?.isReady() == true) {
            if (viewModel.isLoading()) {
                // A refresh started during a load only stops the swipe spinner.
                swipeRefresh?.isRefreshing = false
                return
            }
            val sorting = viewModel.getSorting() ?: return
            viewModel.setLoading(true)
            if (needToShowOverlay) {
                showOverlay()
            }
            // Clearing the list first is what makes handleTournamentList treat the reply as a new
            // first page.
            viewModel.setTournaments(null)
            controller!!.execute(GetTournamentsListTask(
                getName(),
                loadingState.getMinParticipations(),
                sorting.first,  // Sort Field
                sorting.second,  // Sort Order
                viewModel.getTournaments(),
                viewModel.getSearchQuery(),
                shouldIncludeFilter()
            ))
        }
    }

    protected fun updateAdapter(resetList: Boolean) {
        // For example, a total of 50 with 20 loaded sets hasMoreItems to true; a null list counts
        // as 0.
        val hasMoreItems = viewModel.getTotalCount() > (if (viewModel.getTournaments() == null) 0 else viewModel.getTournaments()!!.size)
        if (adapter == null) {
            adapter = TournamentListAdapter(viewModel.getTournaments(), requireActivity(), this, viewModel)
            adapter!!.setHasMoreItems(hasMoreItems)
            getListView().adapter = adapter
            resetLoading()
            scrollListener?.resetState()
            getListView().setOnScrollListener(scrollListener)
        } else {
            adapter!!.setHasMoreItems(hasMoreItems)
            // A reset swaps in the new list and restarts the scroll listener's paging state.
            // Otherwise the adapter only redraws, picking up appended rows.
            if (resetList) {
                adapter!!.setItems(viewModel.getTournaments())
                adapter!!.notifyDataSetChanged()
                resetLoading()
                scrollListener?.resetState()
                getListView().setOnScrollListener(scrollListener)
            } else {
                resetLoading()
                adapter!!.notifyDataSetChanged()
            }
        }
        // Set on every call so row taps reach onItemClick.
        listView.onItemClickListener = this
    }

    private fun resetLoading() {
        viewModel.setLoading(false)
    }

    companion object {
    }
}
