package app.viewmodel

import androidx.lifecycle.LiveData
import app.checkout.CheckoutViewModel
import com.lorvebex.android.model.payment.Participant

/**
 * The participants entered on the personal-info step. The form is shown once the payment status
 * of this tournament is known; until then the step asks for it.
 */
class ParticipantsViewModel(host: CheckoutViewModel) : HostedViewModel(host) {
    private var participants: MutableList<Participant>? = null

    fun updateParticipants(participants: MutableList<Participant>) {
        this.participants = participants
    }

    fun participantList(): MutableList<Participant>? = participants

    fun formVisible(): LiveData<Boolean> = host.paymentStatusViewModel.completed
}
