/*
 * Shows a searchable, sortable tournament list and opens a tournament picked from it, building on
 * TournamentListFragment2 for loading and paging. A toolbar spinner picks the sort field and
 * order, and a search action sets the query. Both store their choice in the shared view model and
 * call fetchTournaments to reload from the first page. Tapping a row only asks the view model to
 * select a tournament; the observer registered in initFromState does the navigation and then
 * clears the selection. The search text is kept across recreation under the bundle key "q".
 */
package app.base

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Pair
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import app.adapters.SortSpinnerAdapter
import app.leaderboard.responses.TournamentHeaderListTask
import app.model.BaseFlags
import app.model.PlainFlags
import app.navigation.TournamentNavigator
import app.screens.ScreenType
import com.lorvebex.android.R
import com.lorvebex.android.model.Tournament
import com.lorvebex.android.views.SameSelectedEnabledSpinner

/**
 * Fragment that shows tournaments
 */
class FishInTournamentFragment : TournamentListFragment2(), View.OnClickListener,
    AdapterView.OnItemSelectedListener {
    /**
     * Created in setupToolbar when the spinner is first added and null until then, so
     * onItemSelected and handleResponse skip their spinner work before it exists.
     */
    private var spinnerAdapter: SortSpinnerAdapter? = null

    override fun createState(): PlainFlags {
        return PlainFlags()
    }

    override fun getFragmentType(): ScreenType {
        return ScreenType.FishInATournament
    }

    override fun initFromState(savedInstanceState: BaseFlags?) {
        super.initFromState(savedInstanceState)
        val resultData = viewModel.getSelectedTournament()
        // Navigation happens here rather than in onItemClick. Once a tournament is published it is
        // opened, and both selection values are reset to null so that coming back to this screen
        // does not open it again. Resetting to null fires this observer a second time, which takes
        // the else branch and only redraws the list.
        resultData.observe(viewLifecycleOwner) { result: Tournament? ->
            if (result != null) {
                TournamentNavigator.openTournamentItemFromFish(controller, this@FishInTournamentFragment, result)
                viewModel.getSelectedTournamentId().setValue(null)
                viewModel.getSelectedTournament().setValue(null)
            } else {
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun handleResponse(responseEnvelope: TournamentHeaderListTask) {
        super.handleResponse(responseEnvelope)
        // Brings the spinner in line with the sorting left by the base handling, which reverts to
        // the previous sorting when a failed reply has no results.
        spinnerAdapter?.updateSorting(viewModel.getSorting())
    }

    override fun onListItemClick(listView: ListView, view: View, position: Int, id: Long) {
        // Only scrolls to the tapped row; opening a tournament goes through onItemClick.
        getListView().setSelection(position)
    }

    override fun onTitleChanged(query: String) {
        // Unlike a submit from the search view, this shows the overlay before reloading from the
        // first page with the new title.
        showOverlay()
        viewModel.setSearchQuery(query)
        fetchTournaments(true)
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_fish_in_a_tournament
    }

    override fun getName(): String {
        return "FishInATournamentFragment"
    }

    override fun onClick(view: View) {
        if (controller?.isReady() == true) {
            @Suppress("UNUSED_VARIABLE")
            val id = view.id
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun isOptionEnabled(): Boolean {
        // When the controller is ready this navigates back and reports true; otherwise it does
        // nothing and reports false.
        if (controller?.isReady() == true) {
            controller!!.goBack()
            return true
        }
        return false
    }

    public override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_toolbar_with_search, menu)
        val result = styleSearchMenu(menu)
        val searchView = result.first
        val searchItem = result.second
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                viewModel.setSearchQuery(query)
                fetchTournaments(true)
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Clearing the box after a query was applied resets the search and reloads at
                // once. Any other edit only stores the text, and the list reloads on submit.
                // Returning false leaves the SearchView's default handling in place.
                if (!TextUtils.isEmpty(viewModel.getAppliedQuery()) && TextUtils.isEmpty(newText)) {
                    viewModel.setSearchQuery(null)
                    fetchTournaments(true)
                    return true
                }
                viewModel.setSearchQuery(newText)
                return false
            }
        })
        // Closing the search view and collapsing the action item both go through clearSearchQuery.
        searchView.setOnCloseListener {
            clearSearchQuery()
            false // Let default action happen
        }
        searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                return true // Return true to allow expand the ActionView
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                clearSearchQuery()
                return true // Return true to allow collapse the ActionView
            }
        })
        super.onCreateOptionsMenu(menu, inflater)
    }

    private fun clearSearchQuery() {
        // Refetches only if an applied query is non-empty, so closing a search that was never
        // submitted keeps the current list and sends no request.
        if (viewModel.getSearchQuery() != null) {
            viewModel.setSearchQuery(null)
        }
        if (!TextUtils.isEmpty(viewModel.getAppliedQuery())) {
            fetchTournaments(true)
        }
    }

    /**
     * Tints both toolbar icons with the status bar colour, recolours the search field's text and
     * hint, and returns the search view with its menu item so the caller can attach listeners.
     * Both icons are force-unwrapped, so the inflated menu must give each of the two items an
     * icon.
     */
    private fun styleSearchMenu(menu: Menu): Pair<SearchView, MenuItem> {
        val settingsItem = menu.findItem(R.id.action_settings)
        val searchItem = menu.findItem(R.id.action_search)
        var wrappedDrawable: Drawable = DrawableCompat.wrap(settingsItem.icon!!)
        var wrappedDrawable2: Drawable = DrawableCompat.wrap(searchItem.icon!!)
        DrawableCompat.setTint(
            wrappedDrawable,
            ContextCompat.getColor(requireActivity(), R.color.status_bar)
        )
        DrawableCompat.setTint(
            wrappedDrawable2,
            ContextCompat.getColor(requireActivity(), R.color.status_bar)
        )
        settingsItem.icon = wrappedDrawable
        searchItem.icon = wrappedDrawable2
        val mSearchView = searchItem.actionView as SearchView
        val mSearchTextView =
            mSearchView.findViewById<View>(com.yalantis.ucrop.R.id.search_src_text) as EditText
        mSearchTextView.setTextColor(ContextCompat.getColor(requireActivity(), R.color.primary_text))
        mSearchTextView.setHintTextColor(
            ContextCompat.getColor(
                requireActivity(),
                R.color.secondary_text
            )
        )
        return Pair.create(mSearchView, searchItem)
    }

    override fun configureActionBar(): ActionBar {
        val actionBar = actionBarOrNull
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayUseLogoEnabled(false)
        }
        return actionBar!!
    }


    protected override fun setupToolbar(): Toolbar? {
        val toolbar = toolbar
        if (toolbar != null) {
            // The spinner_frame check keeps repeated calls from adding a second spinner and a
            // second adapter to the same toolbar.
            val isSpinnerPresent = toolbar.findViewById<View?>(R.id.spinner_frame) != null
            if (!isSpinnerPresent) {
                val spinnerView =
                    LayoutInflater.from(activity).inflate(R.layout.toolbar_spinner, toolbar, false)
                val params = ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )

                // Add Spinner layout to the toolbar
                toolbar.addView(spinnerView, params)
                spinnerAdapter = SortSpinnerAdapter(activity, viewModel.getSorting())
                val spinner =
                    spinnerView.findViewById<View>(R.id.toolbar_spinner) as SameSelectedEnabledSpinner
                spinner.adapter = spinnerAdapter
                // This listener variant calls onItemSelected even when the user picks the position
                // already selected; the comparison there decides whether to reload.
                spinner.setOnItemSelectedEvenIfUnchangedListener(this)
            }
        }
        return this.toolbar
    }

    override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (controller?.isReady() == true) {
            // Does nothing while the list is null, for example during a first-page reload, which
            // clears it. Navigation is left to the observer in initFromState.
            val tournaments = viewModel.getTournaments() ?: return
            val selectedTournamentSnippet = tournaments[position]
            viewModel.selectTournament(selectedTournamentSnippet.id)
        }
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, row_id: Long) {
        if (parent == null || controller?.isReady() != true) {
            return
        }
        if (spinnerAdapter == null) {
            return
        }
        spinnerAdapter!!.setSelectedPosition(position)

        // Remember previous value
        viewModel.setPreviousSorting(viewModel.getSorting())
        viewModel.setSorting(spinnerAdapter!!.getSortingAt(position))
        val sortField: String? = if (viewModel.getSorting() == null) null else viewModel.getSorting()!!.first
        // Both values are Pairs of field and order. The field match ignores case, and two nulls
        // count as equal. For example, previous ("a", "desc") and picked ("A", "desc") return
        // without a request, while picked ("a", "asc") falls through to a reload.
        if (sortField.equals(
                if (viewModel.getPreviousSorting() == null) null else viewModel.getPreviousSorting()!!.first,
                ignoreCase = true
            )
            && (if (viewModel.getPreviousSorting() == null) null else viewModel.getPreviousSorting()!!.second)
                    == (if (viewModel.getSorting() == null) null else viewModel.getSorting()!!.second)
        ) {
            return
        }
        fetchTournaments(true)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onResume() {
        super.onResume()
        // The loading flag is cleared first so a request left pending when the screen was paused
        // cannot block this fetch. The overlay is shown only when no list is held yet.
        viewModel.setLoading(false)
        swipeRefresh?.isRefreshing = false
        fetchTournaments(viewModel.getTournaments() == null)
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the typed query, whether applied or not; onViewStateRestored puts it back into
        // the view model.
        outState.putString("q", viewModel.getSearchQuery())
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) {
            viewModel.setSearchQuery(savedInstanceState.getString("q"))
        }
    }
}
