/*
 * Runs the setup step where the user builds a tournament's bracket rounds, each with a capacity
 * and a start and end date. Rounds are loaded from the tournament held in loadingState, kept
 * ascending by capacity so the last entry is the largest round, and written back on leave or stop.
 * Capacities double as rounds are added (2, 4, 8, …), and nextCapacity tracks the next one. The
 * date pickers feed onFragmentRecreate, which either fills this screen's start and end fields or
 * forwards the date to an open round edit dialog. Edits come back as a BracketRoundHolder event.
 */
package tournament.setup

import app.adapters.CategoryAdapter
import app.adapters.CategoryListeners
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvebex.android.R
import com.lorvebex.android.model.BracketRound
import com.lorvebex.android.utils.DateFormats
import com.lorvebex.android.utils.DateUtils2
import app.model.BaseFlags
import app.dialog.BracketRoundEditDialogFragment
import java.util.Date
import org.greenrobot.eventbus.Subscribe
import app.screens.ScreenType

/**
 * Acts as both the item listener and the proceed listener for its CategoryAdapter.
 */
class BracketRoundsFragment : BaseSetupFragment(), CategoryListeners.CategoryListener<BracketRound>, CategoryListeners.ProceedListener {
    private var roundsList: RecyclerView? = null
    private var addRoundButton: Button? = null
    private var rounds: MutableList<BracketRound>? = null
    private var adapter: CategoryAdapter<BracketRound>? = null
    private var roundNameText: TextView? = null
    private var error: TextView? = null
    private var startDateMillis: Long? = null
    private var endDateMillis: Long? = null

    // Capacity of the next round to add; each added round doubles it, starting at the final (2)
    private var nextCapacity = 2

    override fun getPageType(): ScreenType = ScreenType.BracketRounds

    override fun getName(): String = "BracketRoundsFragment"

    override fun getLayoutId(): Int = R.layout.fragment_setup_bracket_rounds

    override fun getRequiredFieldCount(): Int = 0

    override fun initValidity() {
        // Index 0 is set once a start date has been picked and index 1 once an end date has; step
        // validity itself depends only on the round count.
        validity = booleanArrayOf(false, false)
    }

    /**
     * The step is valid only when at least one round exists; if the list is still null, no
     * listener is notified and false is returned.
     */
    override fun updateStepState(): Boolean {
        var isValid = false
        val currentRounds = rounds
        if (currentRounds != null) {
            isValid = currentRounds.size > 0
            val stepListener = listener
            if (stepListener != null) {
                if (!isValid) {
                    stepListener.onStepInvalid()
                } else {
                    stepListener.onStepValid()
                }
            }
        }
        return isValid
    }

    override fun isValid(text: String?): Boolean {
        return !TextUtils.isEmpty(text)
    }

    /**
     * Returning false with no rounds keeps the user on this step; otherwise the rounds are saved
     * before leaving.
     */
    override fun onLeave(pos: Int): Boolean {
        val currentRounds = rounds
        return if (currentRounds != null && currentRounds.size > 0) {
            saveRounds()
            true
        } else {
            false
        }
    }

    override fun onViewClick(view: View) {
        when (view.id) {
            R.id.add_round -> {
                addRound()
            }
            R.id.start_date -> {
                // Both pickers get the same range: from the tournament start up to the start of
                // the largest existing round, or the tournament end when there are no rounds,
                // since new rounds must come before existing ones.
                val start_time = DateUtils2.formatTimestamp(requireTournament2().startDateObj)
                val old_end_time = rounds?.lastOrNull()?.startDate ?: DateUtils2.formatTimestamp(
                    requireTournament2().endDateObj
                )
                showDatePicker(true, start_time, old_end_time)
            }
            R.id.end_date -> {
                val start_time2 = DateUtils2.formatTimestamp(requireTournament2().startDateObj)
                val old_end_time2 = rounds?.lastOrNull()?.startDate ?: DateUtils2.formatTimestamp(
                    requireTournament2().endDateObj
                )
                showDatePicker(false, start_time2, old_end_time2)
            }
        }
    }

    override fun onFragmentRecreate(dialog: DialogFragment, value: String, millis: Long) {
        // A missing argument bundle counts as the end date.
        val isStart = dialog.arguments?.getBoolean("IS_START") ?: false
        if (dialog.arguments?.getBoolean("RESULT_TO_FRAGMENT") == true) {
            // The picked date belongs to the round edit dialog, not to this fragment
            val editFragment = fragmentManager?.findFragmentByTag("BracketRoundEditDialogFragment") as? BracketRoundEditDialogFragment
            if (isStart) {
                editFragment?.setStartMillis(millis)
                editFragment?.setStartDate(DateUtils2.formatDateFromMillis(millis, dateFormat))
            } else {
                editFragment?.setEndMillis(millis)
                editFragment?.setEndDate(DateUtils2.formatDateFromMillis(millis, dateFormat))
            }
            return
        }
        if (isStart) {
            setStartDateText(value)
            startDateView?.text = value
            startDateMillis = millis
            // Stores the date both as text, which addRound checks, and as millis, which addRound
            // compares.
            validity[0] = true
        } else {
            setEndDateText(value)
            endDateView?.text = value
            endDateMillis = millis
            validity[1] = true
        }
        updateStepState()
    }

    override fun bindViews(flags: BaseFlags?) {
        super.bindViews(flags)
        roundNameText = requireView().findViewById(R.id.round_name)
        error = requireView().findViewById(R.id.error)
        // Gives rounds a non-null list before loadRounds, which setupAdapter needs for its
        // rounds!! access.
        rounds = ArrayList()
        roundsList = requireView().findViewById(R.id.rounds)
        roundsList?.setLayoutManager(LinearLayoutManager(activity))
        addRoundButton = view?.findViewById(R.id.add_round)
        (ContextCompat.getDrawable(requireActivity(), R.drawable.ic_add_circle_black_24dp)
            ?.let { addIcon ->
                val d = DrawableCompat.wrap(addIcon)
                DrawableCompat.setTint(d, ContextCompat.getColor(requireActivity(), R.color.orange))
                addRoundButton?.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null)
            })
        addRoundButton?.setOnClickListener(this)
        loadRounds()
    }

    /**
     * The adapter removes the item, so the list here already lacks it. With rounds 2, 4 and 8,
     * removing 8 makes the next capacity 8 again.
     */
    override fun onItemRemoved(item: BracketRound) {
        updateStepState()
        // The next capacity is again twice the largest remaining one, so the next added round
        // never repeats an existing round's capacity.
        nextCapacity = rounds?.lastOrNull()?.capacity?.times(2) ?: 2
        refreshRoundName()
    }

    @Subscribe
    fun onMessageEvent(event: BracketRoundHolder) {
        val round = event.round
        val currentRounds = rounds
        if (currentRounds != null) {
            // Replace the round that has the same capacity as the edited one
            val index = currentRounds.indexOfFirst { it.capacity == round.capacity }
            rounds?.set(index, round)
            setupAdapter()
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        // Saves on every stop, so rounds persist even without onLeave.
        saveRounds()
    }

    override fun onItemClick(item: BracketRound) {
        val currentRounds = rounds
        if (currentRounds != null) {
            // The edit dialog sees rounds largest first, so the index passed is the item's
            // position in that descending array, not in the ascending list shown here.
            val sortedRounds = currentRounds.sortedWith(DescendingCapacityComparator()).toTypedArray()
            val index = sortedRounds.indexOf(item)
            val editDialog = BracketRoundEditDialogFragment.newInstance(requireTournament2(), index, sortedRounds)
            controller?.showDialog(editDialog, "BracketRoundEditDialogFragment")
        }
    }

    override fun onReload() {
        loadRounds()
    }

    private fun loadRounds() {
        // Rounds are reread from loadingState's tournament, so unsaved changes in this fragment
        // are replaced.
        tournament = loadingState.newTournament
        rounds = requireTournament2().bracketStringerCategory?.bracket_rounds?.sortedWith(AscendingCapacityComparator())?.toMutableList() ?: ArrayList()
        // With loaded rounds 2, 4 and 8, nextCapacity becomes 16 and the next title reads as the
        // round of 16.
        nextCapacity = rounds?.lastOrNull()?.capacity?.times(2) ?: 2
        setupAdapter()
    }

    private fun addRound() {
        // The date texts are checked first so each missing date gets its own message; the range
        // checks below run only when both millis are also set.
        if (startDateText == null) {
            showError(R.string.error_start_date_required_to_add_round)
            return
        }
        if (endDateText == null) {
            showError(R.string.error_end_date_required_to_add_round)
            return
        }
        val startMillis = startDateMillis
        val endMillis = endDateMillis
        if (startMillis != null &&
            endMillis != null
        ) {
            if (endMillis < startMillis) {
                showError(R.string.error_end_earlier)
                return
            }
            if (endMillis == startMillis) {
                showError(R.string.error_start_end_equal)
                return
            }
            // A new round has to end before the earliest existing round starts
            val lastRoundStart = rounds?.lastOrNull()?.startDateObj
            // Example: if the largest round starts at 1000, a new round ending at 1000 is rejected
            // and one ending at 999 is accepted; the start check only adds cases where start is
            // after 1000.
            if (lastRoundStart != null &&
                (lastRoundStart.time < startMillis || lastRoundStart.time <= endMillis)
            ) {
                showError(R.string.error_rounds_intersect)
                return
            }
            hideError()
            rounds?.add(
                BracketRound(
                    buildRoundTitle(),
                    nextCapacity,
                    startMillis,
                    endMillis
                )
            )
            // Doubling after the add keeps the list ascending by capacity, which the lastOrNull
            // lookups rely on.
            nextCapacity *= 2
            refreshRoundName()
            adapter?.notifyDataSetChanged()
            // The picked dates are cleared after each add, so every round needs new dates.
            resetDatePickers()
            updateStepState()
        }
    }

    /**
     * Builds a new adapter over the current list and refreshes the title and step state; used
     * after loading and after each edit event.
     */
    private fun setupAdapter() {
        adapter = CategoryAdapter(
            requireActivity(),
            rounds!!,
            this@BracketRoundsFragment,
            this@BracketRoundsFragment
        )
        roundsList?.adapter = adapter
        refreshRoundName()
        updateStepState()
    }

    private fun resetDatePickers() {
        setStartDateText(null)
        setEndDateText(null)
        startDateView?.text = getString(R.string.setup_tournament_br_start_date)
        endDateView?.text = getString(R.string.setup_tournament_br_end_date)
    }

    private fun saveRounds() {
        // Nothing is written while skipSave is set or when no tournament can be loaded.
        if (skipSave) return
        if (loadTournament() != null) {
            // The current list replaces the category's rounds, and the tournament is then stored
            // back in loadingState for later steps.
            requireTournament2().bracketStringerCategory?.bracket_rounds = rounds
            loadingState.newTournament = loadTournament()
        }
    }

    private fun hideError() {
        error?.visibility = View.GONE
    }

    private fun showError(messageId: Int) {
        error?.setText(messageId)
        error?.visibility = View.VISIBLE
    }

    private fun refreshRoundName() {
        roundNameText?.text = buildRoundTitle()
    }

    /**
     * Capacity 2 is titled as the final; any other capacity, such as 8, gets the round-of text
     * followed by a space and the number.
     */
    private fun buildRoundTitle(): String =
        if (nextCapacity == 2) getString(R.string.bracket_final_title) else getString(
            R.string.setup_tournament_round_of
        ) + " " + nextCapacity

    /**
     * Keeps the largest round last, which nextCapacity and the date range lookups depend on.
     */
    internal class AscendingCapacityComparator : Comparator<BracketRound> {
        override fun compare(round: BracketRound, round2: BracketRound): Int =
            compareValues(round.capacity, round2.capacity)
    }

    /**
     * Orders rounds largest first for the edit dialog.
     */
    internal class DescendingCapacityComparator : Comparator<BracketRound> {
        override fun compare(round: BracketRound, round2: BracketRound): Int =
            compareValues(round2.capacity, round.capacity)
    }

    companion object {
        /**
         * One formatter is shared by all instances to format dates forwarded to the edit dialog.
         */
        private val dateFormat = DateFormats()
    }
}
