/*
 * Shows the submissions of one leaderboard entry as a list and sends taps either to a details
 * screen or, for hosts, to a verification screen. initFromState reads the entry from its JSON
 * argument and keeps the non-negative submission ids. It fills the list with placeholder responses
 * built from those ids and submits an EntryDetailsTask, and onStart submits the same task again on
 * every start. When the GetSubmissionsDetails event arrives, onSubmissionsLoaded swaps in the
 * loaded responses, sorted by id like the placeholders. Tap handlers look up items by list
 * position in responses, so that list and the adapter's entries must keep the same order.
 */
package app.leaderboard

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.EntryDetailsAdapter
import app.adapters.EntryDetailsAdapter.OnSubmissionActionListener
import app.base.TournamentFragment
import app.leaderboard.responses.MapTask
import app.leaderboard.responses.RemoteTask
import app.model.BaseFlags
import app.screens.ScreenType
import app.navigation.TournamentNavigator.openSubmissionDetails
import app.navigation.TournamentNavigator.openVerifiedSubmissionForHost
import app.tasks.EntryDetailsTask
import app.tasks.TaskType
import com.lorvebex.android.R
import com.lorvebex.android.model.leaderboard.Entry
import com.lorvebex.android.remoteapi.responses.EntryDetailsJSONResponse
import com.lorvebex.android.user.UserManager
import com.lorvebex.android.utils.GsonFactory
import com.lorvebex.android.utils.ToolbarHelper

class LeaderboardProxyFragment : TournamentFragment<BaseFlags>(), OnSubmissionActionListener {
    private var recyclerView: RecyclerView? = null
    private var entry: Entry? = null
    private var adapter: EntryDetailsAdapter? = null
    /**
     * Set from UserManager in initFromState; it decides whether a tap on an item opens
     * verification or plain details.
     */
    private var isHost:Boolean =false

    private var translateToWeight: Boolean = false
    /**
     * Shared with the adapter: buildResponses returns this same list, and onSubmissionsLoaded
     * replaces it and passes the new list on.
     */
    private var responses: MutableList<EntryDetailsJSONResponse> = mutableListOf()


    override fun createDefaultState(): BaseFlags {
        return BaseFlags()
    }

    /**
     * Appends one placeholder per id to the existing responses rather than starting a new list;
     * ids [7, 3] end up as entries with ids 3 then 7.
     */
    private fun buildResponses(submissionIds: List<Number>): List<EntryDetailsJSONResponse> {
        run {
            for (number in submissionIds) {
                val entity = EntryDetailsJSONResponse(number.toLong())
                responses.add(entity)
            }
        }


        responses.sortWith(comparator)
        return responses
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_leaderboard_proxy
    }

    override fun onEvent(event: RemoteTask) {
        when (event.type) {
            TaskType.GetSubmissionsDetails -> onSubmissionsLoaded(event as MapTask)
            else -> {}
        }
    }

    private fun onSubmissionsLoaded(event: MapTask) {
        dismissDialog()
        if (event.isSuccess) {
            // The map values are cast unchecked, and the new list is ordered by compareById so
            // that positions match the placeholder order.
            responses = (event.map.values as Collection<EntryDetailsJSONResponse>).toMutableList().sortedWith(comparator).toMutableList()

            if (recyclerView!=null) {
                // The adapter is attached again here, once results have loaded.
                recyclerView!!.adapter = adapter
            }
            adapter?.setEntries(responses)
            adapter?.notifyDataSetChanged()
        }
    }


    override fun onVerifyClick(id: Long, position: Int) {
        markPendingAndSend(id, position)
    }

    /**
     * Looks up the response by position, not by the tag id, and an out-of-range position does
     * nothing. The item is flagged pending and redrawn before the host screen opens.
     */
    fun markPendingAndSend(tag: Long, position: Int) {
        val entity = responses.getOrNull(position)
        if (entity != null) {
            entity.isPending = true
            adapter?.notifyDataSetChanged()
            val tournament = requireTournament2()
            openVerifiedSubmissionForHost(controller, tournament, entity, entry)
        }
    }

    override fun initFromState(savedState: BaseFlags?) {
        // If this yields null, entry stays null and no adapter or details task is created below.
        entry =
            GsonFactory.parseJson(
                requireArguments().getString("entry"),
                Entry::class.java
            )
        super.initFromState(savedState)
        recyclerView = requireView().findViewById(R.id.submissions)
        recyclerView?.layoutManager=LinearLayoutManager(activity)

        val entry = entry
        if (entry != null) {
            val category = entry.category
            // Throws if the tournament has no category with the entry's category id.
            val category1 = requireTournament2().getCategory(category)!!
            translateToWeight = category1.translate_to_weight
            isHost = UserManager.isUserHost(requireTournament2())

            val submissionIds = EntrySubmissions.validSubmissionIds(entry)
            // When the entry has no submission id list, no adapter is set and nothing is
            // requested.
            if (submissionIds != null) {
                adapter = EntryDetailsAdapter(activity, buildResponses(submissionIds), this,
                    isHost, translateToWeight)

                recyclerView?.adapter = adapter
                controller?.submitTask(
                    EntryDetailsTask(
                        name,
                        requireTournament2().id,
                        submissionIds
                    )
                )
            }
        }
    }

    override fun setHomeIcon(toolbar: Toolbar) {
        ToolbarHelper.applyToolbar(activity, toolbar)
    }

    /**
     * Submits the details task each time the fragment starts, in addition to the request made in
     * initFromState.
     */
    override fun onStart() {
        super.onStart()
        val entry = entry
        if (entry != null) {
            val responseIds = EntrySubmissions.validSubmissionIds(entry)
            if (responseIds != null) {
                controller
                    ?.submitTask(EntryDetailsTask(name, requireTournament2().id, responseIds))
            }

        }
    }

    override fun getFragmentType(): ScreenType {
        return ScreenType.LeaderboardProxy
    }

    override fun onItemClick(id: Long, position: Int) {
        openEntryDetails(id, position)
    }

    override fun getDialogTitle(): String? {
        return if (entry == null) {
            null
        } else {
            entry!!.name
        }
    }

    /**
     * Navigates back as a side effect, then always reports the option as enabled.
     */
    override fun isOptionEnabled(): Boolean {
        controller?.goBack()
        return true
    }

    /**
     * Hosts take the same path as the verify button. Others need a non-null entry, as the !!
     * requires, and a response at that position.
     */
    fun openEntryDetails(id: Long, position: Int) {
        if (isHost) {
            markPendingAndSend(id, position)
        } else {
            val response = responses.getOrNull(position)
            if (response != null) {
                val tournament = requireTournament2()
                openSubmissionDetails(controller, tournament, entry!!, id, response)
            }
        }
    }

    companion object {
        private val comparator = Comparator { r1: EntryDetailsJSONResponse?, r2: EntryDetailsJSONResponse? ->  compareById(r1,r2)}

        private fun compareById(
            r1: EntryDetailsJSONResponse?,
            r2: EntryDetailsJSONResponse?
        ): Int {
            // A null response counts as id 0, so it sorts before any positive id; ids 5, null, 2
            // are ordered null, 2, 5.
            val id1 = r1?.id ?: 0L
            val id2 = r2?.id ?: 0L
            return if (id1 < id2) {
                -1
            } else if (id1 > id2) {
                1
            } else {
                0
            }
        }
    }
}
