/*
 * Runs a tournament join payment and shows its progress in a dialog. On creation it takes the
 * price and division from the activity-scoped CheckoutViewModel, starts joinCheckout, clears the
 * shared paymentResult and then observes it. The observer switches the dialog between preparing,
 * error, already-joined and server-error layouts. Retry restarts the checkout with force set, OK
 * finishes the activity once the result is DONE, and Cancel finishes it for the same results that
 * produce an error layout. An unfinished result that carries credentials makes the dialog dismiss
 * itself.
 */
package app.payment

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import app.checkout.CheckoutViewModel
import app.sync.SyncAdapter2
import com.lorvebex.android.FDApplication
import com.lorvebex.android.R
import com.lorvebex.android.model.PaymentStatus
import com.lorvebex.android.user.UserManager

class PaymentInfoDialogFragment : DialogFragment(R.layout.dialog_fragment_payment_info), View.OnClickListener {
    private val viewModel: CheckoutViewModel by activityViewModels()
    /**
     * These view references are null until onViewCreated binds them, and every later use is
     * null-safe, so an unbound view is simply skipped.
     */
    var cancelButton: Button? = null
    var okButton: Button? = null
    var retryButton: Button? = null
    
    var progressBar: ProgressBar? = null
    var infoView: TextView? = null
    var titleView: TextView? = null

    // The first division of the fee wins; the status result is used only when there is none.
    private fun findDivisionId(): Long? {
        val division = viewModel.paymentState.paymentFee?.divisions?.firstOrNull()
        if (division != null) return division.id
        return viewModel.statusState.result.value?.divisionInfo?.divisionId
    }

    // The fee's price wins; the status result is used only when there is no fee.
    private fun findTotalPrice(): Float? {
        val paymentFee = viewModel.paymentState.paymentFee
        return if (paymentFee != null) paymentFee.totalPrice
        else viewModel.statusState.result.value?.divisionInfo?.totalAmount
    }

    fun onErrorStatus() {
        // Finishes the activity when the stored result is shown as an error with Cancel offered;
        // any other or null result does nothing.
        val result = viewModel.checkoutViewModel.paymentResult.value ?: return
        if (result.error != null || result.status == PaymentStatus.ERROR ||
            (result.status == PaymentStatus.UNFINISHED && result.credentials == null)) activity?.finish()
    }

    /**
     * Only a DONE result finishes the activity; any other status, or a null result, leaves the
     * dialog open.
     */
    fun onDoneStatus() {
        when (viewModel.checkoutViewModel.paymentResult.value?.status) {
            PaymentStatus.DONE -> activity?.finish()
            else -> {}
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Retry needs both a price and a division, and if either cannot be found the click is
            // ignored. Clearing the result first switches the dialog back to its preparing layout
            // before the forced checkout starts.
            R.id.bt_retry -> {
                val price = findTotalPrice() ?: return
                val divisionId = findDivisionId() ?: return
                viewModel.checkoutViewModel.paymentResult.value = null
                viewModel.checkoutViewModel.joinCheckout(viewModel.tournament.id, UserManager.userId, price, divisionId, viewModel.checkoutViewModel.promoCode, force = true)
            }
            R.id.bt_ok -> onDoneStatus()
            R.id.bt_cancel -> onErrorStatus()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the price or the division is missing, onCreate returns before it starts the checkout
        // or registers the observer, so no state from paymentResult is ever shown.
        val price = findTotalPrice() ?: return
        val divisionId = findDivisionId() ?: return
        // force comes from the arguments written by newInstance; it is false when that argument or
        // the whole bundle is missing.
        viewModel.checkoutViewModel.joinCheckout(viewModel.tournament.id, UserManager.userId, price, divisionId, viewModel.checkoutViewModel.promoCode, force = arguments?.getBoolean("force", false) ?: false)
        // Resets the shared result to null, which the observer below renders as the preparing
        // layout until a new result is set.
        viewModel.checkoutViewModel.paymentResult.value = null
        // The fragment is the lifecycle owner, so callbacks arrive only while it is started, after
        // onViewCreated has bound the views. Branch order matters: an error message wins over any
        // status, so a DONE status with a non-null error shows the error layout.
        viewModel.checkoutViewModel.paymentResult.observe(this, {
            when {
                it == null -> {
                    progressBar?.visibility = View.VISIBLE
                    titleView?.visibility = View.VISIBLE
                    infoView?.visibility = View.GONE
                    retryButton?.visibility = View.GONE
                    okButton?.visibility = View.GONE
                    cancelButton?.visibility = View.GONE
                    titleView?.setText(R.string.payment_title_preparing_payment)
                }
                it.error != null || it.status == PaymentStatus.ERROR -> {
                    infoView?.visibility = View.VISIBLE
                    retryButton?.visibility = View.VISIBLE
                    cancelButton?.visibility = View.VISIBLE
                    titleView?.visibility = View.VISIBLE
                    progressBar?.visibility = View.GONE
                    okButton?.visibility = View.GONE
                    titleView?.setText(R.string.dialog_error)
                    infoView?.text = it.error
                }
                it.status == PaymentStatus.DONE -> {
                    titleView?.visibility = View.VISIBLE
                    infoView?.visibility = View.VISIBLE
                    okButton?.visibility = View.VISIBLE
                    progressBar?.visibility = View.GONE
                    retryButton?.visibility = View.GONE
                    cancelButton?.visibility = View.GONE
                    titleView?.text = getText(R.string.payment_already_joined)
                    infoView?.text = getText(R.string.payment_is_already_done)
                    // Each time a DONE result is delivered, the sync adapter is also asked to
                    // refresh tournaments.
                    SyncAdapter2.requestTournamentsRefresh(FDApplication.getInstance())
                }
                // An unfinished result without credentials is shown as a server error with Retry.
                // With credentials, the dialog dismisses itself, allowing state loss so it can
                // close even after state was saved. A status that matches no branch leaves the
                // current layout unchanged.
                it.status == PaymentStatus.UNFINISHED -> {
                    if (it.credentials == null) {
                        titleView?.visibility = View.VISIBLE
                        infoView?.visibility = View.VISIBLE
                        retryButton?.visibility = View.VISIBLE
                        cancelButton?.visibility = View.VISIBLE
                        progressBar?.visibility = View.GONE
                        okButton?.visibility = View.GONE
                        titleView?.text = getString(R.string.error_title)
                        infoView?.text = getString(R.string.error_could_not_finalize_payment_server_error)
                    } else {
                        if (viewModel.checkoutViewModel.paymentResult.value?.credentials != null) {
                            dismissAllowingStateLoss()
                        }
                    }
                }
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        infoView = view.findViewById(R.id.tv_info) as TextView?
        titleView = view.findViewById(R.id.tv_title) as TextView?

        progressBar = view.findViewById(R.id.progress_bar) as ProgressBar?
        okButton = view.findViewById(R.id.bt_ok) as Button?
        retryButton = view.findViewById(R.id.bt_retry) as Button?
        cancelButton = view.findViewById(R.id.bt_cancel) as Button?
        okButton?.setOnClickListener(this)
        retryButton?.setOnClickListener(this)
        cancelButton?.setOnClickListener(this)
    }

    companion object {
        /**
         * The force flag is stored under the same key that onCreate reads.
         */
        fun newInstance(force: Boolean): PaymentInfoDialogFragment {
            val args = Bundle()
            args.putBoolean("force", force)
            val frag = PaymentInfoDialogFragment()
            frag.arguments = args
            return frag
        }
    }
}
