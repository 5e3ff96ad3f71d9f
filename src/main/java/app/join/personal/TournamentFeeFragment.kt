/*
 * Runs the checkout step where the user picks tournament divisions and sees the summed entry fee.
 * bindViews puts the tournament's divisions into the shared CheckoutViewModel and builds the
 * adapter with any earlier choice preselected. It then calls onSelectionChanged, which recomputes
 * the total into divisionSelection.feeAmount and refreshes the step state; every later selection
 * change runs the same path. onLeave writes the total and the chosen divisions into the payment,
 * and submits the join itself when the total is zero. onEvent receives the join result and either
 * opens the congrats dialog, whose buttons onFragmentChanged routes, or shows the error.
 */
package app.join.personal

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.DivisionSelectorAdapter
import app.base.BaseFragment
import app.checkout.CheckoutViewModel
import app.dialog.CongratsJoinDialogFragment
import app.leaderboard.responses.RemoteTask
import app.model.BaseFlags
import app.navigation.TournamentNavigator
import app.tasks.TaskType
import app.screens.ScreenType
import app.tasks.JoinTournamentTask
import com.lorvebex.android.R
import com.lorvebex.android.model.Division
import com.lorvebex.android.model.payment.Payment
import com.lorvebex.android.model.payment.PaymentFee
import com.lorvebex.android.utils.AppUtils
import com.lorvebex.android.utils.ToolbarHelper
import com.lorvebex.android.views.CustomErrorEditLayout
import java.util.Locale

class TournamentFeeFragment : BaseFragment(), View.OnClickListener, DivisionSelectorAdapter.SelectionListener {

    companion object {
    }

    /**
     * Scoped to the activity, so divisionSelection and paymentInfo are shared with the other
     * checkout steps and outlive this fragment.
     */
    private val viewModel: CheckoutViewModel by activityViewModels()

    private var divisionsView: RecyclerView? = null
    private var adapter: DivisionSelectorAdapter? = null

    private var totalSumView: TextView? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_join_fee
    }

    override fun bindViews(state: BaseFlags?) {
        super.bindViews(state)

        totalSumView = requireView().findViewById(R.id.total_sum)
        requireView().findViewById<View>(R.id.question_mark).setOnClickListener(this)

        divisionsView = requireView().findViewById(R.id.divisions)

        divisionsView?.layoutManager = LinearLayoutManager(activity)

        // Must run before the adapter is built, because every branch below hands these divisions
        // to it.
        viewModel.divisionSelection.divisions = tournament.divisions
        val payment: Payment = viewModel.paymentInfo

        // Preselection is chosen in this order: divisions already saved on the payment's
        // PaymentFee, else the one division whose id matches the payment status's divisionId, else
        // none.
        adapter = if (payment.paymentFee != null) {
            DivisionSelectorAdapter(activity, viewModel.divisionSelection.divisions,
                    payment.paymentFee?.divisions, this)
        } else {

            if (viewModel.paymentStatus.result.value?.divisionInfo != null) {
                // Preselect the division recorded in the payment status
                val division: Division? = viewModel.divisionSelection.divisions?.firstOrNull {
                    it.id == viewModel.paymentStatus.result.value?.divisionInfo?.divisionId
                }
                // If no division id matches, division is null and the adapter gets a null
                // preselection, the same as the last branch.
                DivisionSelectorAdapter(activity, viewModel.divisionSelection.divisions,
                        division?.let { arrayListOf(it) }, this)
            } else {
                DivisionSelectorAdapter(activity, viewModel.divisionSelection.divisions,
                        null, this)
            }

        }

        divisionsView?.adapter = adapter
        // Computes the first total and step state from the preselection, so the label is correct
        // before the user touches anything.
        onSelectionChanged()

    }

    private fun updateTotal() {
        // Resets to zero before summing so repeated calls don't pile up; with no selection or no
        // adapter the total stays 0.
        viewModel.divisionSelection.feeAmount = 0f

        val selectedDivisions = adapter?.selectedDivisions ?: emptyList()
        for (division in selectedDivisions) {
            // Each final_fee string goes through AppUtils.parseFloatAfterSpace and is added; fees
            // parsing to 10.5 and 4.5 give 15.0.
            viewModel.divisionSelection.feeAmount += AppUtils.parseFloatAfterSpace(division.final_fee)
        }

        // Locale.US fixes the dot as the decimal separator, so 15.0 is shown as "$ 15.00" whatever
        // the device locale.
        totalSumView?.text = "$ ${String.format(Locale.US, "%.2f", viewModel.divisionSelection.feeAmount)}"
    }

    override fun onFeesRefreshed() {
        updateEditFields()
    }

    override fun onFeesReady() {
        updateEditFields()
    }

    private fun updateEditFields() {
        // Slot 0 of validity holds the error holder built for the amount field and its layout.
        validity[0] = ToolbarHelper.createErrorHolder(amountField, amountLayout)

        updateStepState()
    }

    override fun getRequiredFieldCount(): Int {
        return 0
    }

    override fun isValidValue(value: String): Boolean {
        // The emptiness check runs first; a value passes only if it is non-empty and
        // AppUtils.isNonNegativeInteger accepts it.
        return !TextUtils.isEmpty(value) && AppUtils.isNonNegativeInteger(value)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.question_mark -> {
                controller?.showAlert(getString(R.string.tourney_payment_bump_board), getString(R.string.tourney_payment_bump_board_info))
            }
        }
    }

    override fun onTextChange(s: CharSequence, start: Int, before: Int, count: Int, editText: EditText, editLayout: CustomErrorEditLayout) {
        when (editText) {
            // An edit to the amount field only triggers a recount from the selected divisions; the
            // typed text itself is not read here.
            amountField -> {
                updateTotal()
            }
        }
    }

    override fun onEvent(result: RemoteTask) {
        when (result.type) {
            TaskType.JoinTournament -> handleJoinResult(result)
            else -> {
            }
        }
    }

    private fun handleJoinResult(result: RemoteTask) {
        // The dialog is dismissed for both outcomes, before the branch.
        dismissDialog()
        if (result.isSuccess) {
            controller?.showDialog(CongratsJoinDialogFragment.newInstance(tournament.name, tournament.id))
        } else {
            // Refreshes the step state on failure so the step reflects the current form again
            // before the error is shown.
            updateStepState()
            controller?.showError(result.errorMessage)
        }
    }

    override fun onFragmentChanged(dialog: DialogFragment, which: Int) {
        // A dialog with no arguments or no such key counts as false and is ignored.
        val isCongratsJoin = dialog.arguments?.getBoolean("is_congrats_join") ?: false
        if (isCongratsJoin) {

            // Index of the button pressed in the congrats dialog
            when (which) {
                // Only the values 0, 1 and 2 are handled; any other value does nothing.
                0 -> {
                    TournamentNavigator.returnToFishInATournament(controller)
                }
                1 -> {
                    // Incremented before navigating, so the next screen sees the updated count on
                    // the tournament.
                    tournament.participationCount++
                    TournamentNavigator.openTutorialOrContent(controller, tournament)
                }
                2 -> {
                    TournamentNavigator.openJoinEmailFriends(controller, tournament)
                }
            }
        }
    }

    override fun onLeave(adapterPosition: Int): Boolean {
        // Only a valid form gets its selection written into the payment; otherwise false is
        // returned and the payment is left as it was.
        val isSubmittable = isFormValid()
        if (isSubmittable) {
            val payment: Payment = viewModel.paymentInfo

            // Creates a PaymentFee and attaches it when the payment has none, so the two fields
            // below always have a target.
            val paymentFee = payment.paymentFee ?: PaymentFee().also {
                payment.paymentFee = it
            }

            paymentFee.totalPrice = viewModel.divisionSelection.feeAmount
            paymentFee.divisions = adapter?.selectedDivisions

            // Assigns the updated payment back to the view model and mirrors the chosen divisions
            // in divisionSelection.
            viewModel.paymentInfo = payment
            viewModel.divisionSelection.selectedDivisions = paymentFee.divisions

            // With a zero total there is nothing to pay, so the join task is submitted here and
            // false is returned instead of true; the result comes back through onEvent as a
            // JoinTournament task.
            if (viewModel.divisionSelection.feeAmount == 0f) {
                clearFieldErrors()
                controller?.submitTask(JoinTournamentTask(name, tournament.id, payment, null))
                return false
            }
        }

        return isSubmittable
    }

    /**
     * Adds a rule on top of the base checks: at least one division must be selected, and a null
     * adapter counts as none.
     */
    override fun isFormValid(): Boolean {
            val submittable = super.isFormValid()
            val selectedDivisions = adapter?.selectedDivisions
            return submittable && selectedDivisions != null && selectedDivisions.isNotEmpty()
        }

    override fun getName(): String = "TournamentFeeFragment"

    override fun getPageType(): ScreenType = ScreenType.TournamentFee

    override fun createDefaultState(): BaseFlags {
        return BaseFlags()
    }

    /**
     * Called by the adapter on every selection change and once at the end of bindViews.
     */
    override fun onSelectionChanged() {
        updateTotal()
        updateStepState()
    }

}
