/*
 * Shows the leaderboard for one bracket round of a tournament category, using the round id and tab
 * position passed in through `newInstance`. `onCreate` reads those arguments, `onCreateView` binds
 * the start and end date labels, and `initFromState` fills them from the matching round.
 * `createRequest` builds the entries task for the round, and its callbacks land in
 * `handleEntriesLoaded` or `handleFailedEntries`. Each path stores raw results in `items`,
 * rebuilds `entries` with tie-rank placeholders inside an Rx chain, and refreshes the adapter.
 * `onDestroy` disposes every such chain.
 */
package app.leaderboard

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.adapters.TournamentEntryAdapter
import app.footer.FooterListAdapter
import app.leaderboard.responses.LeaderboardEntriesTask
import app.model.BaseFlags
import app.tasks.BaseAsyncTask
import app.tasks.RoundLeaderboardEntriesTask
import com.lorvebex.android.R
import com.lorvebex.android.model.BracketRound
import com.lorvebex.android.model.leaderboard.Entry
import com.lorvebex.android.remoteapi.responses.LeaderboardEntriesJSONResponse
import com.lorvebex.android.user.UserManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.Locale

class BracketRoundLeaderboardFragment : CategoryLeaderboardFragment() {

    /**
     * Holds every rebuild subscription so `onDestroy` can cancel callbacks that would otherwise
     * touch the adapter or views after the fragment is gone.
     */
    private val disposables = CompositeDisposable()

    /**
     * Orders rounds by `startDateObj`. `compareValues` sorts a null date before any non-null date.
     */
    private class StartDateComparator : Comparator<BracketRound> {
        override fun compare(a: BracketRound, b: BracketRound): Int {
            return compareValues(a.startDateObj, b.startDateObj)
        }
    }

    /**
     * Stays -1 until `onCreate` reads "round_id". If the key is absent, `getLong` returns 0
     * instead.
     */
    private var roundId: Long = -1
    private var selectedRound: BracketRound? = null
    /**
     * Index of this round among the category's rounds sorted by start date. `createRequest` uses
     * `position - 1` to find the previous round.
     */
    private var position: Int = 0

    private lateinit var startLabel: TextView
    private lateinit var endLabel: TextView

    override fun getName(): String {
        return "BracketRoundLeaderboardFragment:" +
                "isSubTabbed=" + this.isSubTabbed + ":" +
                "url=" + this.url + ":" +
                "tabNumber=" + this.getRetryCount()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.roundId = this.requireArguments().getLong("round_id")
        this.position = this.requireArguments().getInt("position")
    }

    override fun getLayoutRes(): Int = R.layout.fragment_category_round_leaderboard

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)!!

        this.setStartLabel(view.findViewById(R.id.start_label))
        this.setEndLabel(view.findViewById(R.id.end_label))

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        this.disposables.dispose()
    }

    /**
     * Looks up the round by id in the current category. If the category or the round is not found,
     * the labels keep their layout text.
     */
    override fun initFromState(baseFlags: BaseFlags?) {
        super.initFromState(baseFlags)
        this.selectedRound = this.requireTournament2().getCategory(this.categoryId)
            ?.bracket_rounds?.firstOrNull { it.id == this.roundId }
        if (this.selectedRound != null) {
            this.startLabel.text = this.selectedRound!!.startDateShort.uppercase(Locale.ROOT)
            this.endLabel.text = this.selectedRound!!.endDateShort.uppercase(Locale.ROOT)
        }
    }

    override fun isBracketMode(): Boolean {
        return true
    }

    /**
     * Pages only after a first load has set `items`, and only while fewer rows are held than the
     * server's `totalCount`. With 40 of 55 loaded it requests `page`; with 55 of 55 it stops.
     */
    override fun shouldLoadMore(page: Int, totalItemsCount: Int): Boolean {
        if (this.items != null && this.items!!.size < this.totalCount) {
            this.loadMore(page)
            return true
        }
        return false
    }

    /**
     * Display list handed to the adapter. It holds `items` plus inserted tie-rank placeholders, so
     * its size can exceed `totalCount`.
     */
    override var entries: MutableList<Entry>? = null

    override fun createRequest(requestorId: String?, page: Int, entries: List<*>?): BaseAsyncTask {
        // The `!!` throws if the category has no `bracket_rounds`. The `!!` on the next lookup
        // throws if `roundId` is not among them.
        val sortedRounds = this.requireTournament2().getCategory(this.categoryId)
            ?.bracket_rounds!!
            .sortedWith(BracketRoundLeaderboardFragment.StartDateComparator())
        val round = sortedRounds
            .firstOrNull { it.id == this.roundId }!!
        // For position 0, `getOrNull(-1)` gives null, so the first round sends no previous end
        // date. Otherwise the previous round's `endDateObj` is passed to the task.
        val prevRound: BracketRound? =
            sortedRounds.getOrNull(this.position - 1)

        return RoundLeaderboardEntriesTask(
            requestorId,
            this.url,
            page,
            round,
            false,
            prevRound?.endDateObj
        )
    }

    // Adds a placeholder entry for every entry whose rs_rank is not shared by the entry after it.
    private fun insertTieRankPlaceholders(list: List<Entry>): List<Entry> {
        // Entries are walked in pairs. If an entry and the next one share `rs_rank`, both are
        // skipped and the order counter moves by 2. Otherwise one placeholder is made with index
        // `counter - rs_order`. Example: ranks 1,2,2 with null `rs_order`. At i=0 the ranks
        // differ, so a placeholder with rs_order 1 is keyed at index 1 and the counter becomes 3.
        // At i=1 the ranks match, so the counter becomes 5. The result is [e0, placeholder, e1,
        // e2].
        val mutableList = list.toMutableList()
        val tieRankEntries = mutableMapOf<Int, Entry>()
        var tieRankMetaOrder = 1
        var i = 0
        while (i < mutableList.size) {
            val prevEntry = mutableList[i]
            val nextEntry = mutableList.getOrNull(i + 1)
            if (prevEntry.rs_rank == nextEntry?.rs_rank) {
                tieRankMetaOrder += 2
                i += 2
                continue
            }
            val tieRankEntry = Entry()
            tieRankEntry.verified = false
            tieRankEntry.rank = 2
            tieRankEntry.rs_rank = prevEntry.rs_rank
            val prevRsOrder = prevEntry.rs_order ?: 0
            tieRankEntry.rs_order = 1 - prevRsOrder
            val tieRankIndex = tieRankMetaOrder - (prevEntry.rs_order ?: 0)
            // A repeated index overwrites the earlier placeholder. The map keeps insertion order,
            // so the adds below run in that order, and each add shifts the later positions.
            tieRankEntries[tieRankIndex] = tieRankEntry
            tieRankMetaOrder = tieRankIndex + 2
            i++
        }
        for ((j, tieRankEntry) in tieRankEntries.entries) {
            mutableList.add(j, tieRankEntry)
        }
        return mutableList
    }

    private fun buildEntriesForResults(): Boolean {
        // Clears the list in place rather than replacing it, so the list object given to the
        // adapter in `createAdapter` stays the same.
        this.entries?.removeAll { true }

        if (this.entries == null) {
            this.entries = mutableListOf()
        }

        this.entries?.addAll(insertTieRankPlaceholders((this.items as List<Entry>?)?.toMutableList() ?: emptyList()))

        return true
    }

    private fun buildEntriesFromCache(): Boolean {
        this.entries?.removeAll { true }

        if (this.entries == null) {
            this.entries = mutableListOf()
        }

        this.entries?.addAll(insertTieRankPlaceholders((this.items as List<Entry>?)?.toMutableList() ?: emptyList()))

        return true
    }

    override fun handleFailedEntries(task: LeaderboardEntriesTask) {
        val entries = task.entries as LeaderboardEntriesJSONResponse?

        Log.i(CategoryLeaderboardFragment.FACTORY.tag(), "onEntriesListTaskFailed")

        // An empty or missing response falls back to what the adapter already shows. This happens
        // only when `items` is still null, so rows from a successful load are not replaced.
        if (entries == null || entries.results.isNullOrEmpty()) {
            if (this.adapter != null && this.items == null) {
                this.items = (this.adapter.items as List<Entry>).toMutableList()

                Observable.fromCallable {
                    this.buildEntriesFromCache()
                }.subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        this.adapter.notifyDataSetChanged()
                    }.also {
                        this.disposables.add(it)
                    }
            }
            // An error whose type is 3 is handled without showing a message. A missing error type
            // still shows `errorMessage`.
            if (task.errorType == null || task.errorType.type != 3) {
                this.controller?.showError(task.errorMessage)
            }
            this.resetLoading()
        } else {
            // A failed task that still carries results is treated like a first load: `totalCount`
            // and `items` are replaced, and the list is shown with `showItems(true)`.
            this.totalCount = entries.count
            this.items = entries.results as List<Entry>

            Observable.fromCallable {
                this.buildEntriesForResults()
            }.subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    this.showItems(true)
                }.also {
                    this.disposables.add(it)
                }
        }
    }

    override fun bindItems() {
        // Throws if called before any build step has created `entries`.
        this.adapter.items = this.entries!!
    }

    private fun buildRefreshedEntries(): Boolean {
        this.entries?.removeAll { true }

        if (this.entries == null) {
            this.entries = mutableListOf()
        }

        this.entries?.addAll(insertTieRankPlaceholders((this.items as List<Entry>?)?.toMutableList() ?: emptyList()))

        return true
    }

    override fun handleEntriesLoaded(task: LeaderboardEntriesTask) {
        if (task.isSuccess) {
            var useCache = false
            // The first page replaces `items` and marks `useCache`. Later pages append to the
            // existing list, so `showItems` gets true only for the first page.
            this.totalCount = task.entries.count

            if (this.items == null) {
                this.items = task.entries.results as List<Entry>
                useCache = true
            } else {
                this.items?.addAll(task.entries.results!!)
            }

            (this.items ?: emptyList<Any?>()).forEach { item ->
                (item as Entry?)?.category = this.categoryId!!
            }

            // Both the build and the subscriber run on the main thread. The chain only defers the
            // work and lets `disposables` cancel it, for example after `onDestroy`.
            Observable.fromCallable {
                this.buildRefreshedEntries()
            }.subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The spinner stops before items are shown, on success and also on the failure
                    // branch below.
                    this.swipeRefresh.isRefreshing = false
                    if (useCache) {
                        this.showItems(true)
                    } else {
                        this.showItems(false)
                    }
                }.also {
                    this.disposables.add(it)
                }
        } else {
            this.swipeRefresh.isRefreshing = false
            this.handleFailedEntries(task)
        }
    }

    override fun createAdapter(): FooterListAdapter {
        // Receives the current `entries` reference, which may still be null. `bindItems` later
        // assigns the built list to the adapter.
        return TournamentEntryAdapter(
            this.requireActivity(),
            this.entries,
            this,
            this,
            UserManager.isUserHost(this.loadTournament()),
            this.isBracketMode()
        )
    }

    fun getEndLabel(): TextView {
        return this.endLabel
    }

    fun getStartLabel(): TextView {
        return this.startLabel
    }

    fun setEndLabel(endLabel: TextView?) {
        // A null view, such as a layout without `start_label` or `end_label`, throws here during
        // `onCreateView`.
        this.endLabel = endLabel!!
    }

    fun setStartLabel(startLabel: TextView?) {
        this.startLabel = startLabel!!
    }

    companion object {
        /**
         * Packs all arguments into a Bundle. In this class, `onCreate` reads only "round_id" and
         * "position" back.
         */
        fun newInstance(
            position: Int,
            divisionId: Long,
            categoryId: Long,
            roundId: Long,
            categoryType: String?,
            url: String,
            isSubTabbed: Boolean
        ): BracketRoundLeaderboardFragment {
            val fragment = BracketRoundLeaderboardFragment()
            val args = Bundle()
            args.putInt("position", position)
            args.putLong("division_id", divisionId)
            args.putLong("category_id", categoryId)
            args.putLong("round_id", roundId)
            args.putString("category_type", categoryType)
            args.putBoolean("is_subtabbed", isSubTabbed)
            args.putString("url", url)
            fragment.arguments = args
            return fragment
        }
    }
}
