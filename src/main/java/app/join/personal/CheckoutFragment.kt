/*
 * Runs the checkout step of joining a tournament: it shows the chosen division's fee, lets the
 * user apply or remove a promo code, and opens a web checkout whose successful result brings up a
 * congratulations dialog. All payment and promo state lives in a CheckoutViewModel scoped to the
 * hosting activity. Two LiveData observers registered in initFromState redraw the promo widgets
 * and price labels on every state change. Button clicks only write the promo code into the view
 * model and call joinCheckout, and the outcome arrives back through those observers. Views are
 * bound in initFromState, so no drawing code may run before it.
 */
package app.join.personal

import android.app.Activity
import android.content.Intent
import android.text.InputFilter
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import app.checkout.CheckoutViewModel
import app.ids.Refreshable
import app.join.JoinTournamentFragment
import app.model.BaseFlags
import app.navigation.TournamentNavigator
import app.payment.PaymentInfoDialogFragment
import app.base.TextFieldFragment
import app.payment.JoinCongratsDialogFragment
import com.lorvebex.android.R
import com.lorvebex.android.activity.JoinTournamentActivity
import com.lorvebex.android.activity.WebActivity
import com.lorvebex.android.model.Applied
import com.lorvebex.android.model.Applying
import com.lorvebex.android.model.EmptyOrWaiting
import com.lorvebex.android.model.PCSError
import com.lorvebex.android.user.UserManager
import com.lorvebex.android.utils.ErrorDisplayUtils
import com.lorvebex.android.utils.AppUtils
import com.lorvebex.android.views.CustomErrorEditLayout
import com.lorvebex.android.views.CustomErrorEditText
import api.client.ApiUrls
import app.screens.ScreenType
import java.util.Locale
import kotlin.math.max
import me.drozdzynski.library.steppers.SteppersView

class CheckoutFragment : TextFieldFragment<BaseFlags>(), Refreshable, SteppersView.OnStepShownListener, View.OnClickListener, JoinTournamentFragment {

    /**
     * Taken from activityViewModels, so it belongs to the activity and outlives this fragment's
     * view; any fragment of the same activity that asks for it gets the same instance.
     */
    private val viewModel: CheckoutViewModel by activityViewModels()

    private val logTag = "PaymentInfo"
    /**
     * These lateinit views are assigned only in initFromState; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var btApplyPromoCode: Button
    private lateinit var btRemove: Button
    private lateinit var pbPromoCode: ProgressBar
    private lateinit var etPromoCode: CustomErrorEditText
    private lateinit var elPromoCode: CustomErrorEditLayout
    private lateinit var promoCodeTitleHint: TextView
    private lateinit var promoDesc: ViewGroup
    private lateinit var promoContainer: ConstraintLayout
    private lateinit var tvOffLabel: TextView
    private lateinit var totalLabel: TextView
    private lateinit var itemPrice: TextView

    override fun getFragmentType(): ScreenType =
        ScreenType.CheckoutFragment

    /**
     * The congrats dialog appears only for RESULT_OK with a "success" extra of true; missing data
     * yields null, which fails the == true check, so nothing is shown.
     */
    override fun onResult(result: ActivityResult?) {
        super.onResult(result)
        if (result != null && result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            val paymentResultOrigin = data?.getBooleanExtra("success", false)
            if (paymentResultOrigin == true) {
                showCongrats()
            }
        }
    }

    private fun showCongrats() {
        controller?.showDialogFragment(JoinCongratsDialogFragment.create(), "congrats")
    }

    override fun createDefaultState(): BaseFlags = BaseFlags()

    override fun getLayoutRes(): Int =
        R.layout.fragment_join_checkout

    /**
     * Opens the web checkout in every promo state except Applying, including a null state, so
     * payment does not start while a promo request is still pending.
     */
    override fun refresh() {
        Log.d("CheckoutFragment", "Pay button click")
        val paymentData = viewModel.payment.promoState.value
        if (paymentData !is Applying) {
            openCheckoutWeb()
        }
    }

    /**
     * Returns without doing anything until a payment result with credentials exists; the launch
     * also happens only when the controller is a JoinTournamentActivity with a non-null launcher.
     */
    private fun openCheckoutWeb() {
        val paymentResult = viewModel.payment.paymentResult.value ?: return
        val credentials = paymentResult.credentials ?: return
        val intent = Intent(requireActivity(), WebActivity::class.java)
        val tournament = viewModel.tournament
        val checkoutUrl = ApiUrls.getParticipationCheckoutRedirectUrl(tournament.id, credentials.checkoutParticipationId)
        intent.putExtra("url", checkoutUrl)
        intent.putExtra("title", getString(R.string.payment))
        (controller as? JoinTournamentActivity)?.resultLauncher?.launch(intent)
    }

    /**
     * Shows or hides the promo section from show_promo_code and fills in the item price. The price
     * comes from the first selected division, else from the payment status. A final_fee parsed as
     * 12.5 is written with US locale as "$ 12.50". If no division matches the id, the label keeps
     * its previous text.
     */
    private fun updatePriceDisplay() {
        val obligatory = viewModel.tournament.show_promo_code
        // The promo hint and container are visible only when show_promo_code is true.
        val visibility = if (!obligatory) View.GONE else View.VISIBLE
        promoCodeTitleHint.visibility = visibility
        promoContainer.visibility = visibility
        val eventPriceObject = viewModel.divisionSelection.selectedDivisions
        val eventPrice = if (eventPriceObject != null) {
            eventPriceObject.firstOrNull()
        } else {
            null
        }
        // Fall back to the division of the payment status only when no division is selected
        val divisionId = if (eventPrice != null) {
            eventPrice.id
        } else {
            viewModel.paymentStatus.result.value?.divisionInfo?.divisionId
        }
        val division = viewModel.tournament.getDivisionById(divisionId)
        if (division != null) {
            val parsedPrice = AppUtils.parseFloatAfterSpace(division.final_fee)
            val price = String.format(Locale.US, "%.2f", parsedPrice)
            itemPrice.text = "$ $price"
        }
    }

    /**
     * Binds every view before either observer is registered, because both observers write to these
     * fields as soon as they receive a value.
     */
    override fun initFromState(state: BaseFlags?) {
        super.initFromState(state)
        itemPrice = requireView().findViewById(R.id.item_price)
        btApplyPromoCode = requireView().findViewById(R.id.bt_apply)
        btApplyPromoCode.setOnClickListener(this)
        btRemove = requireView().findViewById(R.id.bt_remove)
        btRemove.setOnClickListener(this)
        pbPromoCode = requireView().findViewById(R.id.pb_promocode)
        promoContainer = requireView().findViewById(R.id.promo_container)
        promoCodeTitleHint = requireView().findViewById(R.id.promo_code_title_hint)
        promoDesc = requireView().findViewById(R.id.promo_description)
        tvOffLabel = requireView().findViewById(R.id.off_label)
        totalLabel = requireView().findViewById(R.id.total_label)

        etPromoCode = requireView().findViewById(R.id.promo_code)
        // The existing filters are kept and AllCaps is appended, so typed promo codes are
        // upper-cased.
        etPromoCode.filters = etPromoCode.filters + InputFilter.AllCaps()
        elPromoCode = requireView().findViewById(R.id.promo_frame)
        etPromoCode.addTextChangedListener(ErrorClearingWatcher(etPromoCode, elPromoCode))
        updatePriceDisplay()

        // A true value redraws the price and reopens the payment info dialog with push only when
        // both division ids are known and differ. A false value opens the dialog without push. A
        // null value throws because of !!.
        viewModel.payment.joined.observe(viewLifecycleOwner) {
            if (it!!) {
                updatePriceDisplay()
                val eventPriceObject = viewModel.divisionSelection.selectedDivisions
                val eventPrice = if (eventPriceObject != null) {
                    eventPriceObject.firstOrNull()
                } else {
                    null
                }
                val fromDivision = eventPrice?.id
                val fromPurchase = viewModel.payment.paymentResult
                    .value?.credentials?.divisionId
                if (fromDivision != null && fromPurchase != null && fromPurchase != fromDivision) {
                    navigateToPaymentInfo(true)
                }
            } else {
                navigateToPaymentInfo()
            }
        }

        // Maps each promo state to the button, spinner, field and label states; states other than
        // these four leave the views unchanged.
        viewModel.payment.promoState.observe(viewLifecycleOwner) {
            if (it is EmptyOrWaiting) {
                btApplyPromoCode.visibility = View.VISIBLE
                btRemove.visibility = View.GONE
                etPromoCode.isEnabled = true
                pbPromoCode.visibility = View.GONE
                ErrorDisplayUtils.setFieldError(null, elPromoCode, etPromoCode)
                promoDesc.visibility = View.GONE
            } else if (it is Applied) {
                btApplyPromoCode.visibility = View.GONE
                btRemove.visibility = View.VISIBLE
                etPromoCode.isEnabled = false
                pbPromoCode.visibility = View.GONE
                etPromoCode.setText(it.promoCode)
                ErrorDisplayUtils.setFieldError(null, elPromoCode, etPromoCode)
                promoDesc.visibility = View.VISIBLE

                val promoAmount =
                    viewModel.payment.paymentResult.value?.credentials?.promoAmountOff
                val promoPercent =
                    viewModel.payment.paymentResult.value?.credentials?.promoPercentOff
                var total = viewModel.payment.totalPrice ?: 0f
                if (promoAmount != null) {
                    total = max(0f, total - promoAmount)
                } else if (promoPercent != null) {
                    total *= (100f - promoPercent) / 100f
                }
                val amountText =
                    if (promoAmount != null) "- $ ${String.format("%.2f", promoAmount)}" else null
                val percentText =
                    if (promoPercent != null) "- ${String.format("%.2f", promoPercent)}%" else null
                // Shows the amount text if there is one, else the percent text, else null, which
                // leaves the label empty.
                tvOffLabel.text = amountText ?: percentText
                totalLabel.text = "$ ${String.format("%.2f", total)}"
            } else if (it is Applying) {
                btApplyPromoCode.visibility = View.GONE
                etPromoCode.isEnabled = false
                btRemove.visibility = View.GONE
                pbPromoCode.visibility = View.VISIBLE
                etPromoCode.setText(it.promoCode)
                ErrorDisplayUtils.setFieldError(null, elPromoCode, etPromoCode)
                promoDesc.visibility = View.GONE
            } else if (it is PCSError) {
                etPromoCode.isEnabled = true
                btApplyPromoCode.visibility = View.VISIBLE
                btRemove.visibility = View.GONE
                pbPromoCode.visibility = View.GONE
                etPromoCode.setText(it.promoCode)
                ErrorDisplayUtils.setFieldError(it.issue, elPromoCode, etPromoCode)
                promoDesc.visibility = View.GONE
            }
        }
    }

    override fun setHomeIcon(toolbar: Toolbar?) {
    }

    override fun onStepShown() {
    }

    override fun openTournament() {
        TournamentNavigator.returnToFishInATournament(controller)
    }

    /**
     * The apply path refuses an empty field with an error. Otherwise it stores the code and
     * requests checkout with force = true. If totalPrice or divisionId is missing it returns
     * early, yet the code stays stored in the view model.
     */
    override fun onClick(view: View?) {
        val id = view?.id
        if (id == R.id.bt_apply) {
            val promocode = etPromoCode.text.toString()
            if (!TextUtils.isEmpty(promocode)) {
                viewModel.payment.promoCode = promocode
                ErrorDisplayUtils.setFieldError(null, elPromoCode, etPromoCode)
                val willPayFor = viewModel.payment.totalPrice ?: return
                val divisionId = viewModel.payment.divisionId ?: return
                viewModel.payment
                    .joinCheckout(
                        viewModel.tournament.id,
                        UserManager.userId,
                        willPayFor,
                        divisionId,
                        viewModel.payment.promoCode,
                        force = true,
                    )
            } else {
                val errorText = getString(R.string.error_empty_promocode)
                ErrorDisplayUtils.setFieldError(errorText, elPromoCode, etPromoCode)
            }
        } else if (id == R.id.bt_remove) {
            // Acts only when a code is stored. It clears the field and the stored code before
            // asking joinCheckout for a price with no code, passing two true flags whose meaning
            // belongs to joinCheckout.
            if (!TextUtils.isEmpty(viewModel.payment.promoCode)) {
                etPromoCode.setText(null)
                viewModel.payment.promoCode = null
                val willPayFor = viewModel.payment.totalPrice ?: return
                val divisionId = viewModel.payment.divisionId ?: return
                viewModel.payment.joinCheckout(
                    viewModel.tournament.id,
                    UserManager.userId,
                    willPayFor,
                    divisionId,
                    null,
                    true,
                    true,
                )
            }
            // Clears the field error on every remove click, even when no code was stored.
            ErrorDisplayUtils.setFieldError(null, elPromoCode, etPromoCode)
        }
    }

    /**
     * Adds one to tournament's participationCount, then asks the navigator to open the tutorial or
     * the content for it.
     */
    override fun recordParticipation() {
        tournament.participationCount = tournament.participationCount + 1L
        TournamentNavigator.openTutorialOrContent(controller, tournament)
    }

    /**
     * The withPush flag is passed unchanged to PaymentInfoDialogFragment; the dialog is shown
     * under the tag "PaymentInfo".
     */
    private fun navigateToPaymentInfo(withPush: Boolean = false) {
        controller?.showDialogFragment(PaymentInfoDialogFragment.newInstance(withPush), "PaymentInfo")
    }
}
