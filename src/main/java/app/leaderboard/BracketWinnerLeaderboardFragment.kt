/*
 * Shows a single bracket round's leaderboard cut down to its one best-ranked entry, building on
 * the category leaderboard. onCreate reads the round id that newInstance stores, and createRequest
 * later matches that id against the category's bracket rounds to build a round request. Results
 * arrive through onEvent, are sorted by rank and trimmed to the first entry, and totalCount is
 * capped at 1 to match. Hosts who tap an entry open the verified view; other users open the normal
 * entry view.
 */
package app.leaderboard

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import app.screens.ScreenType
import app.adapters.SponsoredEntryAdapter
import app.footer.FooterListAdapter
import app.leaderboard.responses.LeaderboardEntriesTask as LeaderboardEntriesResult
import app.leaderboard.responses.RemoteTask
import app.navigation.TournamentNavigator
import app.tasks.BaseAsyncTask
import app.tasks.RoundLeaderboardEntriesTask
import app.tasks.TaskType
import com.lorvebex.android.model.BracketRound
import com.lorvebex.android.model.leaderboard.Entry
import com.lorvebex.android.user.UserManager
import com.lorvebex.android.utils.Logs
import kotlin.math.min

class BracketWinnerLeaderboardFragment : CategoryLeaderboardFragment() {
    /**
     * Stays -1 until onCreate reads "round_id"; createRequest compares it with each BracketRound
     * id.
     */
    private var roundId: Long = -1L

    override fun isBracketMode(): Boolean {
        return true
    }

    override fun getFragmentType(): ScreenType {
        return ScreenType.BracketWinnerLeaderboard
    }

    /**
     * Unlike the parent, this keeps only the lowest rank even from a failed response's partial
     * results. For example, ranks [3, 1, 2] with count 40 give items holding only the rank 1 entry
     * and a totalCount of 1. With no usable results it falls back to the adapter's current items,
     * reports the error and resets loading.
     */
    override fun handleFailedEntries(result: LeaderboardEntriesResult) {
        val response = result.entries
        Log.i(TAG3, "onEntriesListTaskFailed")

        if (response != null) {
            val results = response.results
            if (results != null && results.isNotEmpty()) {
                totalCount = min(1L, response.count)
                items = (results as List<Entry>).sortedBy { it.rank }.take(1)
                showItems(true)
                return
            }
        }

        if (adapter != null && items == null) {
            items = adapter.items as List<Entry>
            adapter.notifyDataSetChanged()
        }

        // errors of type 3 are not shown to the user
        if (result.errorType?.type != 3) {
            controller?.showError(result.errorMessage)
        }
        resetLoading()
    }

    override fun handleEntriesLoaded(result: LeaderboardEntriesResult) {
        swipeRefresh.isRefreshing = false
        if (result.isSuccess) {
            // min caps the total at one, and a count of 0 stays 0 even when results are present.
            totalCount = min(1L, result.entries.count)
            val results = result.entries.results
            // only the best ranked entry is shown
            val localEntries: List<Entry> = results?.sortedBy { it.rank }?.take(1) ?: emptyList()
            // Tags each kept entry with this fragment's category; categoryId must already be set
            // by onCreate or the !! throws.
            for (e in localEntries) {
                e.category = categoryId!!
            }
            if (items == null) {
                items = localEntries
                showItems(true)
            } else {
                // A later page appends its best entry, so items can end up holding more than one
                // entry.
                items.addAll(localEntries)
                showItems(false)
            }
        } else {
            handleFailedEntries(result)
        }
    }

    /**
     * Only entry loads are handled; unlike the parent, wild card shuffle results are ignored here.
     */
    override fun onEvent(result: RemoteTask) {
        hideOverlay()
        when (result.getType()) {
            TaskType.GetLeaderboardEntries -> handleEntriesLoaded(result as LeaderboardEntriesResult)
            else -> {}
        }
    }

    override fun getName(): String {
        return "BracketWinnerLeaderboardFragment:isSubTabbed=$isSubTabbed:url=$url:tabNumber=${getRetryCount()}"
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        roundId = requireArguments().getLong("round_id")
    }

    /**
     * Loads the tournament once and quits if it is null. A position past items falls back to the
     * adapter's items: hosts open the verified view, and other users open the entry only if the
     * category exists, passing its translate_to_weight. An entry found in items is ignored if it
     * has no valid submission ids; otherwise non-hosts open it with weight translation off.
     * skipRefresh is not set here.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        var tp = position
        if (tp < 0) {
            return
        }
        val tournament = loadTournament() ?: return

        if (items == null || tp >= items.size) {
            if (adapter?.items == null || tp >= adapter.items!!.size) {
                return  // avoid list index out of bounds exceptions
            }
            val entry = adapter.items!!.get(tp) as? Entry ?: return

            if (isHost) {
                TournamentNavigator.openVerifiedEntry(controller, tournament, entry)
                return
            }
            val category = tournament.getCategory(categoryId)
            if (category != null) {
                TournamentNavigator.openEntry(controller, tournament, entry, category.translate_to_weight)
            }
            return
        }
        if (items != null) {
            val entry = items.getOrNull(tp) as Entry?
            if (entry != null) {
                val submissions = EntrySubmissions.validSubmissionIds(entry)
                if (submissions == null || submissions.isEmpty()) {
                    return
                }
                if (isHost) {
                    entry.isPending = true
                    adapter.notifyDataSetChanged()
                    TournamentNavigator.openVerifiedEntry(controller, tournament, entry)
                } else {
                    TournamentNavigator.openEntry(controller, tournament, entry, false)
                }
            }
        }
    }

    override fun createAdapter(): FooterListAdapter {
        // The !! throws if the tournament or its sponsors are null, and the host flag comes from a
        // separate loadTournament call.
        return SponsoredEntryAdapter(
            requireActivity(),
            items as List<Entry>?,
            loadTournament()?.sponsors!!,
            this,
            this,
            UserManager.isUserHost(loadTournament()),
            true
        )
    }

    /**
     * Scans the category's bracket rounds for the one whose id equals roundId. If the tournament,
     * category, rounds or a matching round is missing, round!! throws. The items argument is not
     * used.
     */
    override fun createRequest(receiver: String?, page: Int, items: List<*>?): BaseAsyncTask? {
        val tournament = loadTournament()
        val category = tournament?.getCategory(categoryId)
        var round: BracketRound? = null
        val bracketRounds = category?.bracket_rounds
        if (bracketRounds != null) {
            for (aRound: BracketRound? in bracketRounds) {
                if (aRound!!.id == roundId) {
                    round = aRound
                    break
                }
            }
        }

        return RoundLeaderboardEntriesTask(receiver, url, page, round!!, true)
    }

    companion object FACTORY {
        private val TAG3: String = Logs.tagFor(BracketWinnerLeaderboardFragment::class.java)

        fun newInstance(
            position: Int, divisionId: Long, categoryId: Long, roundId: Long,
            categoryType: String?, url: String?, isSubTabbed: Boolean
        ): BracketWinnerLeaderboardFragment {
            // Stores the same keys as the parent factory plus "round_id". It stores no
            // "translate_to_weight", so the parent's onCreate reads false for that key.
            val f = BracketWinnerLeaderboardFragment()

            val args = Bundle()
            args.putInt("position", position)
            args.putLong("division_id", divisionId)
            args.putLong("category_id", categoryId)
            args.putLong("round_id", roundId)
            args.putString("category_type", categoryType)
            args.putBoolean("is_subtabbed", isSubTabbed)
            args.putString("url", url)

            f.setArguments(args)

            return f
        }
    }
}
