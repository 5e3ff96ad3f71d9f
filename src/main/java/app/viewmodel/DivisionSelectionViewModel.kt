/*
 * Holds the fee amount, the loaded divisions and the divisions chosen for the checkout.
 */
package app.viewmodel

import app.checkout.CheckoutViewModel
import com.lorvebex.android.model.Division

class DivisionSelectionViewModel(host: CheckoutViewModel) :
    HostedViewModel(host) {
    var feeAmount: Float = 0f
    var divisions: List<Division>? = null
    var selectedDivisions: List<Division>? = null
}
