/*
 * Shows one category's leaderboard as a paged list of entries, configured from the arguments that
 * newInstance writes and onCreate reads. createRequest builds each page request from url; results
 * return through onEvent and either replace or extend items, and failures fall back to what the
 * adapter already holds. onStart requeries unless the last opened entry asked to skip it, and a
 * finished sync also triggers a requery. Hosts get the verified-entry flow and, in wild card
 * categories, a shuffle button whose task result refreshes the list.
 */
package app.leaderboard

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.FrameLayout
import app.screens.ScreenType
import app.adapters.TournamentEntryAdapter
import app.base.PaginatedListFragment
import app.footer.FooterListAdapter
import app.leaderboard.responses.LeaderboardEntriesTask as LeaderboardEntriesResult
import app.leaderboard.responses.RemoteTask
import app.model.BaseFlags
import app.navigation.TournamentNavigator
import app.sync.SyncAdapter2
import app.tasks.BaseAsyncTask
import app.tasks.LeaderboardEntriesTask
import app.tasks.TaskType
import app.tasks.WildCardShuffleTask
import com.lorvebex.android.R
import com.lorvebex.android.model.leaderboard.Entry
import com.lorvebex.android.user.UserManager
import com.lorvebex.android.utils.Logs

open class CategoryLeaderboardFragment : PaginatedListFragment<BaseFlags, Entry>(), View.OnClickListener,
    AdapterView.OnItemClickListener, TournamentEntryAdapter.OnVerifiedButtonClickListener {

    /**
     * Set from "category_id" in onCreate and stamped on every loaded entry; the handlers read it
     * with !!, so it must be set before results arrive.
     */
    var categoryId: Long? = null
        private set
    private var divisionId: Long? = null
    private var categoryType: String? = null
    /**
     * The position of this fragment, reported as its tab number.
     */
    private var position: Int = 0
    /**
     * Set from "url" in onCreate, which throws if the key is absent; createRequest and getName
     * read it.
     */
    lateinit var url: String
    private var selectedEntry: Entry? = null

    /**
     * The entry at the top of the list at the last requery.
     */
    private var firstEntry: Entry? = null

    private var myEntryLayout: FrameLayout? = null
    /**
     * Resource id resolved in initFromState, or 0 when the theme does not define the attribute.
     */
    private var selectableBackground: Int = 0

    /**
     * true if the user is a host of the tournament
     */
    var isHost: Boolean = false
        private set
    /**
     * True only when categoryType equals "Wild Card" exactly; together with host status it shows
     * the shuffle button.
     */
    private var isWildCard: Boolean = false
    var isSubTabbed: Boolean = false
        private set

    /**
     * Subclasses return true to switch the entry adapter into bracket mode.
     */
    open fun isBracketMode(): Boolean {
        return false
    }

    private var shuffleButton: Button? = null

    /**
     * Set when opening an entry asks to skip the refresh in onStart.
     */
    private var skipRefresh: Boolean = false

    /**
     * An unchecked cast of items; callers use getOrNull on it so that an index lookup never
     * throws.
     */
    open val entries: List<Entry?>?
        get() = items as List<Entry?>?

    private var translateToWeight: Boolean = true

    override fun getFragmentType(): ScreenType {
        return ScreenType.CategoryLeaderboard
    }

    /**
     * Returns early when there is no controller or while loading is true. Otherwise it records the
     * current first entry, or null for an empty list, before delegating.
     */
    override fun requery2(invalidate: Boolean) {
        if (controller == null) {
            return
        }
        if (loading) {
            return
        }
        // save the top of the list, if there is anything
        firstEntry = if (items != null && items.size > 0) items.getOrNull(0) as Entry? else null

        super.requery2(invalidate)
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_category_leaderboard
    }

    /**
     * Requires an active controller. The loading dialog shown here is dismissed in
     * handleShuffleResult, and divisionId and categoryId must be set or the !! throws.
     */
    private fun requestShuffle() {
        if (controller == null || !controller.isActive) {
            return
        }

        showLoadingDialog()
        controller?.execute(
            WildCardShuffleTask(getName(), requireTournament2().id, divisionId!!, categoryId!!)
        )
    }

    /**
     * Refreshes the list after a wild card shuffle, or shows the error.
     */
    private fun handleShuffleResult(result: RemoteTask) {
        dismissDialog()
        if (result.isSuccess) {
            requery2(true)
        } else {
            controller?.showError(result.errorMessage)
        }
    }

    private fun resolveSelectableBackground() {
        // Reads the theme's selectableItemBackground into a resource id, and recycle releases the
        // TypedArray afterwards.
        val ta = requireActivity().obtainStyledAttributes(
            intArrayOf(com.yalantis.ucrop.R.attr.selectableItemBackground)
        )
        selectableBackground = ta.getResourceId(0, 0)
        ta.recycle()
    }

    /**
     * If a failed result still carries non-empty results, they replace items together with the
     * response count, the list is shown and no error appears. Otherwise, when items is null, the
     * adapter's current list is reused so the rows already shown stay in place.
     */
    protected open fun handleFailedEntries(result: LeaderboardEntriesResult) {
        val response = result.entries
        Log.i(TAG2, "onEntriesListTaskFailed")

        if (response != null && response.results != null && !response.results!!.isEmpty()) {
            totalCount = response.count
            items = response.results as List<Entry>
            showItems(true)
            return
        }

        if (adapter != null && items == null) {
            items = adapter.items as MutableList<Entry>
            adapter.notifyDataSetChanged()
        }

        // errors of type 3 are not shown to the user
        if (result.errorType?.type != 3) {
            controller?.showError(result.errorMessage)
        }
        resetLoading()
    }

    /**
     * On success every entry is tagged with categoryId. If items is null the page becomes the list
     * and is shown from scratch; otherwise the page is appended. The results!! throws if a
     * successful response carries no results.
     */
    protected open fun handleEntriesLoaded(result: LeaderboardEntriesResult) {
        swipeRefresh.isRefreshing = false
        if (result.isSuccess) {
            totalCount = result.entries.count
            for (e in result.entries.results!!) {
                e.category = categoryId!!
            }
            if (items == null) {
                items = result.entries.results as List<Entry>
                showItems(true)
            } else {
                items.addAll(result.entries.results!!)
                showItems(false)
            }
        } else {
            handleFailedEntries(result)
        }
    }

    override fun createDefaultState(): BaseFlags? {
        return BaseFlags()
    }

    override fun onResultWithIntent(resultOk: Boolean, intent: Intent) {
        // Only outgoing-submission syncs and full syncs requery, without invalidating; resultOk is
        // not checked.
        val syncType = intent.getSerializableExtra("sync_type") as SyncAdapter2.SyncType?

        if (syncType == SyncAdapter2.SyncType.OutgoingSubmissionsDataSync || syncType == SyncAdapter2.SyncType.Everything) {
            Log.v(TAG2, "onSyncFinished requery")
            requery2(false)
        }
    }

    /**
     * Returns the tab position, which getName reports as tabNumber.
     */
    override fun getRetryCount(): Int {
        return position
    }

    override fun onEvent(result: RemoteTask) {
        hideOverlay()
        when (result.getType()) {
            TaskType.GetLeaderboardEntries -> handleEntriesLoaded(result as LeaderboardEntriesResult)
            TaskType.WildCardShuffle -> handleShuffleResult(result)
            else -> {}
        }
    }

    override fun applyActionBarTitle() {
    }

    override fun onClick(view: View) {
        // Row views are tagged with their list index, as TournamentEntryAdapter tags them.
        selectedEntry = (view.tag as? Int)?.let { entries?.getOrNull(it) }
        // The shuffle button, row containers and verified buttons all share this listener, and a
        // host tapping a row takes the same path as the verified button.
        when (view.id) {
            R.id.shuffle -> requestShuffle()
            R.id.item_container -> if (isHost) {
                onVerifiedButtonClick(selectedEntry)
            } else {
                TournamentNavigator.openEntry(
                    controller,
                    requireTournament2(),
                    selectedEntry!!,
                    translateToWeight
                )
            }

            R.id.verified_btn -> onVerifiedButtonClick(selectedEntry)
        }
    }

    /**
     * Reads each key that newInstance stores. A missing long or int reads as 0 and a missing
     * boolean as false, while a missing url makes the !! throw.
     */
    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        divisionId = requireArguments().getLong("division_id")
        categoryId = requireArguments().getLong("category_id")
        categoryType = requireArguments().getString("category_type")
        position = requireArguments().getInt("position")
        isSubTabbed = requireArguments().getBoolean("is_subtabbed")
        translateToWeight = requireArguments().getBoolean("translate_to_weight")
        url = requireArguments().getString("url")!!
        if (categoryType == "Wild Card") {
            isWildCard = true
        }
    }

    /**
     * Resets skipRefresh and then finds the entry in the adapter when p is past the end of items,
     * or in entries otherwise. For example, with 5 items and p of 7 the adapter branch runs, and
     * it returns if the adapter holds 7 or fewer rows. Entries from the list with no valid
     * submission ids are ignored. Hosts open the verified view, and list entries are marked
     * pending first. Other users open the entry, and openEntry's return value is kept so that
     * onStart can skip one refresh.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        var p = position
        skipRefresh = false

        if (p < 0) {
            return
        }

        if (items == null || p >= items.size) {
            if (adapter?.items == null || p >= adapter.items!!.size) {
                return  // avoid list index out of bounds exceptions
            }
            val entry = adapter.items!!.get(p) as? Entry ?: return

            if (isHost) {
                TournamentNavigator.openVerifiedEntry(controller, requireTournament2(), entry)
                return
            }
            skipRefresh = TournamentNavigator.openEntry(
                controller,
                requireTournament2(),
                entry,
                translateToWeight
            )
            return
        }

        val entryList = entries
        if (entryList != null) {
            val entry = entryList.getOrNull(p)
            if (entry != null) {
                val validSubmissions = EntrySubmissions.validSubmissionIds(entry)

                if (validSubmissions == null || validSubmissions.isEmpty()) {
                    return
                }

                if (isHost) {
                    entry.isPending = true
                    adapter.notifyDataSetChanged()
                    TournamentNavigator.openVerifiedEntry(controller, requireTournament2(), entry)
                    return
                }

                skipRefresh = TournamentNavigator.openEntry(
                    controller,
                    requireTournament2(),
                    entry,
                    translateToWeight
                )
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Clears loading and the refresh spinner so that requery2's loading guard does not block
        // this refresh. A set skipRefresh suppresses only this one start and is then cleared.
        if (!skipRefresh) {
            loading = false
            swipeRefresh.isRefreshing = false
            requery2(false)
        } else {
            skipRefresh = false
        }
    }

    /**
     * A null entry still triggers an adapter refresh and opens the verified view with null.
     */
    override fun onVerifiedButtonClick(entry: Entry?) {
        if (entry != null) {
            entry.isPending = true
        }
        adapter.notifyDataSetChanged()
        TournamentNavigator.openVerifiedEntry(controller, requireTournament2(), entry)
    }

    override fun createAdapter(): FooterListAdapter {
        // The last flag is true only for "Points" categories, and isBracketMode lets subclasses
        // switch bracket mode on.
        return TournamentEntryAdapter(
            requireActivity(), items as List<Entry>?, this, this, UserManager.isUserHost(
                loadTournament()
            ), isBracketMode(), "Points" == categoryType
        )
    }

    /**
     * Requests the given page from url; the items argument is ignored.
     */
    override fun createRequest(receiver: String?, page: Int, items: List<*>?): BaseAsyncTask? {
        return LeaderboardEntriesTask(receiver, url, page)
    }

    /**
     * After the base setup this clears adapter to null, resolves the row background and wires the
     * shuffle button. The button stays visible only for a host in a wild card category.
     */
    override fun initFromState(b: BaseFlags?) {
        super.initFromState(b)
        adapter = null
        resolveSelectableBackground()
        shuffleButton = requireView().findViewById(R.id.shuffle)
        myEntryLayout = requireView().findViewById(R.id.my_entry)
        isHost = UserManager.isUserHost(loadTournament())
        shuffleButton?.setOnClickListener(this)
        if (isWildCard && UserManager.isUserHost(loadTournament())) {
            shuffleButton?.visibility = View.VISIBLE
        } else {
            shuffleButton?.visibility = View.GONE
        }
    }

    /**
     * Sub-tabbed fragments do not use the list controller.
     */
    override fun usesListController(): Boolean {
        return !isSubTabbed
    }

    override fun usesDialogController(): Boolean {
        return false
    }

    override fun getName(): String {
        return "CategoryLeaderboardFragment:isSubTabbed=$isSubTabbed:url=$url:tabNumber=${getRetryCount()}"
    }

    companion object FACTORY {
        private val TAG2: String = Logs.tagFor(CategoryLeaderboardFragment::class.java)

        fun tag(): String {
            return TAG2
        }

        fun newInstance(
            position: Int, divisionId: Long, categoryId: Long,
            categoryType: String?, url: String?, isSubTabbed: Boolean, translateToWeight: Boolean
        ): CategoryLeaderboardFragment {
            // Writes exactly the keys that onCreate reads; a null url can be stored, but onCreate
            // then throws.
            val f = CategoryLeaderboardFragment()

            val args = Bundle()
            args.putInt("position", position)
            args.putLong("division_id", divisionId)
            args.putLong("category_id", categoryId)
            args.putString("category_type", categoryType)
            args.putBoolean("is_subtabbed", isSubTabbed)
            args.putBoolean("translate_to_weight", translateToWeight)
            args.putString("url", url)

            f.setArguments(args)

            return f
        }
    }
}
