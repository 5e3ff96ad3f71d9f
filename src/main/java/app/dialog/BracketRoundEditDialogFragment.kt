/*
 * Edits the start and end times of one bracket round within a window set by the rounds on either
 * side of it and by the tournament. onCreate unpacks the rounds, sorts them by capacity and finds
 * the edited round again. onCreateDialog works out the window and wires two buttons that open
 * date-time pickers. Picked values come in through the public setters and wait until Apply, when
 * saveRound copies any picked millis onto the round and posts it on the EventBus. Cancel drops
 * them.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.lorvebex.android.R
import com.lorvebex.android.model.BracketRound
import com.lorvebex.android.model.Tournament
import com.lorvebex.android.utils.DateFormats
import com.lorvebex.android.utils.DateUtils2
import org.greenrobot.eventbus.EventBus
import tournament.setup.BracketRoundHolder
import ui.datepicker.DateTimePickerFragment
import java.util.Date

class BracketRoundEditDialogFragment : DialogFragment() {

    /**
     * Every round of the bracket, put in onCreate in order of descending capacity, so that index
     * minus one and index plus one give the rounds used as date bounds.
     */
    private lateinit var rounds: Array<BracketRound>
    private var roundIndex: Int = 0

    private lateinit var bracketRound: BracketRound
    /**
     * Pending picks: the date strings set the button text and the picker's initial date, and the
     * millis are what saveRound writes. A null value means nothing has been picked yet.
     */
    private var startDateOverride: String? = null
    private var startMillis: Long? = null
    private var endMillis: Long? = null
    private var endDateOverride: String? = null
    private var startDateButton: Button? = null
    private var endDateButton: Button? = null

    private lateinit var tournamentStart: Date
    private lateinit var tournamentEnd: Date

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        rounds = requireArguments().getParcelableArray("all_rounds") as Array<BracketRound>
        roundIndex = requireArguments().getInt("index_of_round_to_edit")
        bracketRound = rounds[roundIndex]

        // Sort rounds by capacity, largest first
        if(rounds.size > 1) {
            // Sorts in place, largest capacity first. For example, capacities 8, 16, 4 become 16,
            // 8, 4.
            rounds.sortWith(Comparator { o1, o2 ->
                compareValues(o2.capacity, o1.capacity)
            })
            // The sort moves elements, so the index is found again by identity. In the example
            // above, the round of capacity 8 moves from index 0 to index 1. bracketRound came from
            // this array, so it is always found.
            roundIndex = rounds.indexOfFirst { it === bracketRound }
        }

        tournamentStart = requireArguments().getSerializable("tournament_start") as Date
        tournamentEnd = requireArguments().getSerializable("tournament_end") as Date
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Selectable range: from the end of the previous round (or tournament start)
        // to the start of the next round (or tournament end)
        val start = if (roundIndex == 0) {
            tournamentStart
        } else {
            rounds[roundIndex - 1].endDateObj
        }

        // With a single round both branches pick the tournament bounds, because index 0 is also
        // lastIndex.
        val end = if (roundIndex == rounds.lastIndex) {
            tournamentEnd
        } else {
            rounds[roundIndex + 1].startDateObj
        }

        val inflater = requireActivity().layoutInflater
        val builder = AlertDialog.Builder(ContextThemeWrapper(requireActivity(), R.style.DialogTheme))
        val dialogView = inflater.inflate(R.layout.dialog_fragment_bracketround_edit, null)
        (dialogView.findViewById(com.yalantis.ucrop.R.id.title) as TextView).text =
            "${getString(R.string.edit)}: ${ bracketRound.name}"

        startDateButton = dialogView.findViewById(R.id.start_date)
        startDateButton?.text = bracketRound.startDate
        startDateButton?.setOnClickListener {
            // A value the user picked earlier wins over the stored date, so reopening the picker
            // starts where the user left off.
            val startDate= startDateOverride ?: bracketRound.startDate
            // Both pickers get the same min and max, formatted with the shared dateFormatter from
            // the window worked out above.
            DateTimePickerFragment.Factory.create(
                isStart = true,

                initialDate = startDate,
                minDate = DateUtils2.formatDateTime(start, dateFormatter),
                maxDate = DateUtils2.formatDateTime(end, dateFormatter),
                resultToFragment = true

            ).showNow(this@BracketRoundEditDialogFragment.requireFragmentManager(), "")
        }

        endDateButton = dialogView.findViewById(R.id.end_date)
        endDateButton?.text = bracketRound.endDate

        endDateButton?.setOnClickListener {
            DateTimePickerFragment.Factory.create(
                isStart = false,
                initialDate =  endDateOverride ?: bracketRound.endDate,
                minDate = DateUtils2.formatDateTime(start, dateFormatter),
                maxDate = DateUtils2.formatDateTime(end, dateFormatter),
                resultToFragment = true
            ).showNow(this@BracketRoundEditDialogFragment.requireFragmentManager(), "")
        }

        builder.setView(dialogView)
        val dialog = builder.create()
        (dialogView.findViewById(R.id.cancel) as Button).setOnClickListener {
            dialog.cancel()
        }
        (dialogView.findViewById(R.id.apply) as Button).setOnClickListener {

            // Applies pending picks before dismissing. Cancel never reaches saveRound, so picks
            // made before a cancel are dropped.
            saveRound()
            dialog.dismiss()
        }
        return dialog
    }

    /**
     * Only non-null millis overwrite the round, so an untouched date keeps its old value. The
     * round is posted even when nothing changed.
     */
    private fun saveRound() {

        startMillis?.let {
            bracketRound.startMillis = it
        }

        endMillis?.let {
            bracketRound.endMillis = it
        }

        EventBus.getDefault().post(BracketRoundHolder(bracketRound))
    }

    /**
     * Shows the picked text at once. A null argument clears both the pending value and the button
     * label.
     */
    fun setStartDate(dateStr: String?) {
        startDateOverride = dateStr
        startDateButton?.text = dateStr
    }

    /**
     * Stores the value that saveRound will write, kept apart from the display string.
     */
    fun setStartMillis(millis: Long?) {
        startMillis = millis
    }

    fun setEndDate(dateStr: String?) {
        endDateOverride = dateStr
        endDateButton?.text = dateStr
    }

    fun setEndMillis(millis: Long?) {
        endMillis = millis
    }

    companion object {

        /**
         * Shared by every instance through the companion object.
         */
        private val dateFormatter = DateFormats()

        /**
         * Puts the tournament bounds, the edited round's index and the full round array into the
         * arguments. The index refers to allRounds in the order given here, before onCreate sorts
         * it.
         */
        fun newInstance(tournament: Tournament, indexOfRound: Int, allRounds: Array<BracketRound>): BracketRoundEditDialogFragment {
            val frag = BracketRoundEditDialogFragment()
            val args = Bundle()
            args.putSerializable("tournament_start", tournament.startDateObj)
            args.putSerializable("tournament_end", tournament.endDateObj)
            args.putInt("index_of_round_to_edit", indexOfRound)
            args.putParcelableArray("all_rounds", allRounds)

            frag.arguments = args
            return frag
        }
    }

}
