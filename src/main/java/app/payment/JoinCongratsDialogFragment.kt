/*
 * Shows the final step of joining a tournament. While the shared checkout's confirmation result is
 * null, it shows a finalizing title and a spinner; once a result is set, it shows a congratulation
 * message naming the tournament, with OK and Join another buttons. The state lives in the
 * activity-scoped CheckoutViewModel, so the other checkout screens share it. onCreate registers
 * the observer and then starts the confirmation, and onViewCreated binds the views and click
 * handling. Both buttons are forwarded to the JoinTournamentFragment found among the activity's
 * fragments.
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
import app.join.JoinTournamentFragment
import com.lorvebex.android.R

class JoinCongratsDialogFragment : DialogFragment(R.layout.dialog_fragment_checkout_congrats_join), View.OnClickListener {
    private val viewModel: CheckoutViewModel by activityViewModels()

    /**
     * These view references stay null until onViewCreated binds them, and every use goes through
     * ?., so any update made before then is skipped.
     */
    var titleView: TextView? = null
    var infoView: TextView? = null
    var progressBar: ProgressBar? = null
    var okButton: Button? = null
    var joinAnotherButton: Button? = null

    // Throws if the activity has fragments but none of them is the join fragment.
    private fun findPaymentDialog(): JoinTournamentFragment? {
        val list = activity?.supportFragmentManager?.fragments
        return list?.first { it is JoinTournamentFragment } as? JoinTournamentFragment
    }

    private fun callJoinAnother() {
        findPaymentDialog()?.openTournament()
    }

    private fun callOk() {
        findPaymentDialog()?.recordParticipation()
    }

    /**
     * A click from any other view, or a null view, falls through the when and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bt_ok -> callOk()
            R.id.bt_join_another -> callJoinAnother()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With the fragment as lifecycle owner, values are delivered only once it is started,
        // which comes after onViewCreated has bound the views.
        viewModel.checkoutViewModel.confirmationResult.observe(this, {
            if (it == null) {
                titleView?.visibility = View.VISIBLE
                progressBar?.visibility = View.VISIBLE
                infoView?.visibility = View.GONE
                okButton?.visibility = View.GONE
                joinAnotherButton?.visibility = View.GONE
                titleView?.setText(R.string.payment_finalizing)
            } else {
                titleView?.visibility = View.VISIBLE
                infoView?.visibility = View.VISIBLE
                joinAnotherButton?.visibility = View.VISIBLE
                okButton?.visibility = View.VISIBLE
                progressBar?.visibility = View.GONE
                // The message template is filled with the tournament name read from the shared
                // view model at the moment the result arrives.
                infoView?.text = String.format(
                    getString(R.string.tourney_joined_congrats_msg),
                    viewModel.tournament.name
                )
            }
        })

        viewModel.checkoutViewModel.confirmCheckout()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        infoView = view.findViewById(R.id.tv_info) as TextView?
        titleView = view.findViewById(R.id.tv_title) as TextView?
        progressBar = view.findViewById(R.id.progress_bar) as ProgressBar?
        okButton = view.findViewById(R.id.bt_ok) as Button?
        joinAnotherButton = view.findViewById(R.id.bt_join_another) as Button?
        okButton?.setOnClickListener(this)
        joinAnotherButton?.setOnClickListener(this)
    }

    companion object {
        fun create(): JoinCongratsDialogFragment {
            return JoinCongratsDialogFragment()
        }
    }
}
