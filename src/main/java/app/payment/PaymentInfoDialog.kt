/*
 * Dialog that shows the payment status for the current tournament and lets the user check out,
 * ignore, retry or leave. In onCreate it starts loading the status and observes the shared result.
 * Each new value switches which views are visible and what they say. Button taps are sent by view
 * id to handlers that read the latest status again to decide between dismissing the dialog,
 * refreshing the host stepper and finishing the activity.
 */
package app.payment

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import app.checkout.CheckoutViewModel
import com.lorvebex.android.R
import com.lorvebex.android.activity.JoinTournamentActivity
import com.lorvebex.android.model.PaymentStatus
import com.lorvebex.android.remoteapi.responses.PaymentStatusResult

class PaymentInfoDialog : DialogFragment(R.layout.dialog_fragment_payment_info) ,View.OnClickListener {

    /**
     * Scoped to the host activity, so the dialog shares the checkout state and its payment-status
     * loader with that activity.
     */
    private val viewModel : CheckoutViewModel by activityViewModels()

    /**
     * Other classes can read these views, but only onViewCreated assigns them. They stay null
     * until then, so every use goes through a safe call.
     */
    var titleView: TextView? = null
        private set

    var infoView: TextView? = null
        private set

    var progressBar: ProgressBar? = null
        private set

    var okButton: Button? = null
        private set

    var retryButton: Button? = null
        private set

    var cancelButton: Button? = null
        private set

    companion object {

        fun newInstance(): PaymentInfoDialog {
            return PaymentInfoDialog()
        }
    }

    /**
     * Cancel action: an unfinished payment only closes the dialog, and an errored one finishes the
     * activity. Any other status, including a null result, does nothing.
     */
    fun dismissOrFinish(){
        when (viewModel.paymentStatusViewModel.result.value?.status) {
            PaymentStatus.UNFINISHED -> dismissAllowingStateLoss()
            PaymentStatus.ERROR -> activity?.finish()
            else -> {}
        }
    }

    /**
     * OK action: for an unfinished payment it closes the dialog and, if the host is a
     * JoinTournamentActivity, refreshes its stepper. A finished payment finishes the activity.
     */
    fun onOkClicked() {
        when (viewModel.paymentStatusViewModel.result.value?.status) {
            PaymentStatus.UNFINISHED->{
                dismissAllowingStateLoss()
                (activity as? JoinTournamentActivity)?.refreshStepperAdapter()
            }
            PaymentStatus.DONE -> activity?.finish()
            else -> {}
        }
    }



    override fun onClick(view: View?) {
        when(view?.id){
            // Retry loads the status for the same tournament again, passing true as the extra
            // argument. The observer then renders the new result.
            R.id.bt_retry ->viewModel.paymentStatusViewModel.loadPaymentStatus(viewModel.tournament.id, true)
            R.id.bt_ok -> onOkClicked()
            R.id.bt_cancel -> dismissOrFinish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loading starts before the view exists. LiveData sends values to this observer only once
        // the fragment is started, which comes after onViewCreated has bound the views.
        viewModel.paymentStatusViewModel.loadPaymentStatus(viewModel.tournament.id)
        viewModel.paymentStatusViewModel.result.observe(this, Observer { result: PaymentStatusResult? ->
            when {
                // A null value counts as loading, so only the spinner and the please-wait title
                // are shown.
                result == null -> {
                    progressBar?.visibility = View.VISIBLE
                    titleView?.visibility = View.VISIBLE
                    infoView?.visibility = View.GONE
                    retryButton?.visibility = View.GONE
                    okButton?.visibility = View.GONE
                    cancelButton?.visibility = View.GONE

                    titleView?.setText(R.string.dialog_please_wait)
                }
                // An error string takes priority over the status. A result that carries an error
                // is shown as a failure even if its status is not ERROR.
                result.error != null || result.status == PaymentStatus.ERROR -> {
                    infoView?.visibility = View.VISIBLE
                    retryButton?.visibility = View.VISIBLE
                    cancelButton?.visibility = View.VISIBLE
                    cancelButton?.text = getString(R.string.label_cancel)
                    titleView?.visibility = View.VISIBLE
                    progressBar?.visibility = View.GONE
                    okButton?.visibility = View.GONE

                    titleView?.setText(R.string.dialog_error)
                    infoView?.text = result.error
                }
                result.status == PaymentStatus.DONE -> {
                    titleView?.visibility = View.VISIBLE
                    infoView?.visibility = View.VISIBLE
                    okButton?.visibility = View.VISIBLE
                    okButton?.text = getString(R.string.dialog_ok)

                    progressBar?.visibility = View.GONE
                    retryButton?.visibility = View.GONE
                    cancelButton?.visibility = View.GONE

                    titleView?.setText(this.getText(R.string.payment_already_joined))
                    infoView?.setText(this.getText(R.string.payment_is_already_done))
                }
                // A payment that was never started needs no prompt, so the dialog closes itself.
                result.status == PaymentStatus.NOT_STARTED -> {
                    dismissAllowingStateLoss()
                }
                // An unfinished payment is shown only when its division is found in the current
                // tournament. Otherwise no branch matches and the views keep their previous state.
                result.status == PaymentStatus.UNFINISHED
                        && result.divisionInfo!=null
                        && viewModel.tournament.getDivisionById(result.divisionInfo.divisionId)!=null-> {
                    infoView?.visibility = View.VISIBLE
                    okButton?.visibility = View.VISIBLE
                    okButton?.text = getString(R.string.payment_checkout)
                    cancelButton?.visibility = View.VISIBLE
                    cancelButton?.text = getString(R.string.payment_ignore)

                    progressBar?.visibility = View.GONE
                    titleView?.visibility = View.GONE
                    retryButton?.visibility = View.GONE

                    val divisionName : String =
                        viewModel.tournament.getDivisionById(result.divisionInfo.divisionId)?.name?:""

                    // With a total of 12.5 the line reads "<division>: $ 12.50". String.format
                    // uses the default locale, so the decimal separator can differ.
                    infoView?.text = getString(R.string.payment_is_not_completed) +":"+"\n\n"+
                            divisionName+": $ "+String.format("%.2f", result.divisionInfo.totalAmount)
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
        // All three buttons share this dialog as their listener, and onClick tells them apart by
        // view id.
        retryButton?.setOnClickListener(this)
        cancelButton?.setOnClickListener(this)
    }
}
