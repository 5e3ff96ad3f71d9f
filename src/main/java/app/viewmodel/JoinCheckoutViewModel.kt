package app.viewmodel

import androidx.lifecycle.s_2
import api.client.ApiService
import checkout.ActionState
import checkout.CheckoutViewModel
import com.lorvebex.android.FDApplication
import com.lorvebex.android.R
import com.lorvebex.android.model.Applied
import com.lorvebex.android.model.Applying
import com.lorvebex.android.model.EmptyOrWaiting
import com.lorvebex.android.model.PCSError
import com.lorvebex.android.model.PaymentStatus
import com.lorvebex.android.remoteapi.requests.CheckoutConfirmationRequest
import com.lorvebex.android.remoteapi.requests.JoinCheckoutRequest
import com.lorvebex.android.remoteapi.responses.NewPaymentResult
import com.lorvebex.android.remoteapi.responses.ParticipationCheckoutResponse
import com.lorvebex.android.remoteapi.responses.ParticipationInfoErrorResponse
import com.lorvebex.android.remoteapi.responses.PaymentCredentials
import com.lorvebex.android.utils.CrashReporter
import com.lorvebex.android.utils.GsonFactory
import ed.e0_2
import l9.p_2
import pc.l_2
import xd.f0_2
import y8.c_2
import y8.d_2

/**
 * Submits the join request, tracks the promo code state and confirms an already recorded payment
 * with the server.
 */
class JoinCheckoutViewModel(host: CheckoutViewModel) :
    HostedViewModel(host) {
    val promoState: s_2<Any?> = s_2(EmptyOrWaiting())
    val paymentResult: s_2<NewPaymentResult?> = s_2(null)
    val confirming: s_2<Boolean> = s_2(false)
    val confirmationResult: s_2<ActionState?> = s_2(null)
    val joined: s_2<Boolean> = s_2(false)

    private var submitting = false
    var promoCode: String? = null

    /**
     * Taken from the current payment, else from the loaded payment status.
     */
    private val checkoutParticipationId: Long?
        get() {
            val payment = host.joinCheckoutViewModel.paymentResult.f()
            if (payment != null && payment.getCredentials() != null) {
                return payment.getCredentials()!!.getCheckoutParticipationId()
            }
            val result = host.paymentStatusViewModel.result.f()
            if (result != null) {
                return result.getCheckoutParticipationId()
            }
            return null
        }

    /**
     * Checked in order: the current payment's credentials, then selectedDivisions, then the loaded
     * payment status. Null when none yields an id.
     */
    val divisionId: Long?
        get() {
            val payment = host.joinCheckoutViewModel.paymentResult.f()
            if (payment != null && payment.getCredentials() != null) {
                return payment.getCredentials()!!.getDivisionId()
            }
            val divisions = host.divisionSelectionViewModel.selectedDivisions
            if (divisions != null) {
                val division = p_2.b0(divisions)
                if (division != null) {
                    return division.getId()
                }
            }
            val result = host.paymentStatusViewModel.result.f()
            if (result != null) {
                if (result.getDivisionInfo() != null) {
                    return result.getDivisionInfo()!!.getDivisionId()
                }
            }
            return null
        }

    /**
     * The host's payment fee takes precedence over the total amount from the payment status. Null
     * when neither exists.
     */
    val totalPrice: Float?
        get() {
            val fee = host.paymentInfo.getPaymentFee()
            if (fee != null) {
                return fee.getTotalPrice()
            }
            val result = host.paymentStatusViewModel.result.f()
            if (result != null) {
                if (result.getDivisionInfo() != null) {
                    return result.getDivisionInfo()!!.getTotalAmount()
                }
            }
            return null
        }


    /**
     * No request is made unless both a division id and a checkout participation id are known.
     */
    fun confirmCheckout() {
        confirming.o(true)

        val divisionId = this@JoinCheckoutViewModel.divisionId ?: return
        val participationId = this@JoinCheckoutViewModel.checkoutParticipationId ?: return

        val disposable =
            ApiService.apiService()
                .confirmCheckout(
                    host.tournament.getId(),
                    participationId, CheckoutConfirmationRequest(divisionId)
                )
                .n(i9.a_2.b())
                .e(object : d_2<e0_2, e0_2> {
                    // The host is told of the payment as soon as the server accepts the
                    // confirmation, before the success handler runs.
                    override fun apply(response: e0_2): e0_2 {
                        host.onParticipationPaid(divisionId, participationId)
                        return response
                    }
                })
                .f(u8.b_2.e())
                .k(
                    { response -> confirmationResult.o(ActionState(true)) },
                    object : c_2<Throwable> {
                        // A failed confirmation is still reported as a recorded payment. The user
                        // is asked to refresh later, and the error goes to crash reporting.
                        override fun a(error: Throwable) {
                            confirming.o(false)
                            confirmationResult.o(
                                ActionState(
                                    false,
                                    "Your payment is recorded but the server could not process it at the moment. Please refresh your tournaments list in a few minutes."
                                )
                            )
                            CrashReporter.recordThrowable(error)
                        }
                    })
        host.disposables.a(disposable)
    }

    fun joinCheckout(
        participationId: Long,
        divisionId: Long,
        price: Float,
        tempToken: Long,
        promoCode: String?,
        validate: Boolean = false,
        force: Boolean = false
    ) {
        // One submission at a time. An existing payment result is kept unless force is set.
        if (submitting) return
        if (paymentResult.f() != null && !force) return
        submitting = true

        // A non-empty code shows as being applied. Validate alone shows applying with no code.
        // Otherwise the promo state is empty.
        if (promoCode != null && promoCode.length > 0) promoState.o(Applying(promoCode)) else if (validate) promoState.o(
            Applying(null)
        ) else promoState.o(EmptyOrWaiting())

        val disposable = ApiService.apiService()
            .joinCheckout(
                participationId, JoinCheckoutRequest(
                    divisionId,
                    tempToken,
                    price,
                    promoCode,
                    validate
                )
            )
            .e(object : d_2<f0_2<ParticipationCheckoutResponse>, NewPaymentResult> {
                override fun apply(response: f0_2<ParticipationCheckoutResponse>): NewPaymentResult {
                    val successBody = response.a()
                    val errorBody = response.d()
                    val result = if (successBody != null) {
                        // Credentials are built from the success body. Their first field is always
                        // null here.
                        val credentials = PaymentCredentials(
                            null,
                            successBody.getCheckout_participation_id(),
                            successBody.getPromo_code(),
                            successBody.getAmount_off(),
                            successBody.getPercent_off(),
                            successBody.getPromo_code_state(),
                            successBody.getDivision_id()
                        )
                        NewPaymentResult(successBody.getPaymentStatus(), credentials)
                    } else if (errorBody != null) {
                        val err = errorBody.j()
                        // An error response keeps the previous payment's credentials, so the ids
                        // survive a failed retry.
                        val lastPayment = paymentResult.f()
                        val credentials = if (lastPayment?.getCredentials() != null)
                            lastPayment.getCredentials() else null
                        // An error body that is not the expected JSON becomes the error text
                        // unchanged.
                        try {
                            val result = GsonFactory.parseJson(
                                err, ParticipationInfoErrorResponse::class.java
                            )
                            NewPaymentResult(
                                PaymentStatus.ERROR, credentials,
                                result.getDetail()
                            )
                        } catch (ignored: Exception) {
                            NewPaymentResult(PaymentStatus.ERROR, credentials, err)
                        }
                    } else null

                    result ?: throw Exception("Empty response: $response")

                    val credentials = result.getCredentials()
                    val divisionId = credentials?.getDivisionId()
                    // These ids come from the response credentials, not from the method arguments
                    // of the same names.
                    val participationId =
                        if (credentials?.getParticipationId() != null) credentials.getParticipationId() else null
                    // Only a DONE status with both ids reports the payment to the host.
                    if (result.getStatus() === PaymentStatus.DONE &&
                        divisionId != null && participationId != null
                    )
                        host.onParticipationPaid(divisionId, participationId)
                    return result
                }
            })
            .n(i9.a_2.b())
            .f(u8.b_2.e())
            .k(
                object : c_2<NewPaymentResult> {
                    override fun a(response: NewPaymentResult) {
                        val pc = if (response.getCredentials() != null)
                            response.getCredentials()!!.getPromoCode() else null
                        val pcs = if (response.getCredentials() != null)
                            response.getCredentials()!!.getPromoCodeState() else null
                        paymentResult.o(response)
                        joined.o(true)

                        // A code echoed back by the server decides the promo state. The state
                        // "invalid" gives an error, and any other state marks the code as applied.
                        if (pc != null && pc.length > 0) {
                            if (pcs == "invalid")
                                promoState.o(
                                    PCSError(
                                        pc,
                                        FDApplication.context.getString(R.string.promo_code_invalid)
                                    )
                                )
                            else {
                                promoState.o(Applied(pc))
                                // Only an accepted code is stored on the model. The promoCode
                                // parameter shadows the property in this handler.
                                this@JoinCheckoutViewModel.promoCode = pc
                            }
                        } else if (response.getError() != null) {
                            promoState.o(
                                PCSError(
                                    promoCode,
                                    l_2.P0(response.getError().toString(), 100)
                                )
                            )
                        } else promoState.o(EmptyOrWaiting(promoCode))
                        submitting = false
                    }
                },
                object : c_2<Throwable> {
                    // A failed request keeps the earlier credentials and records an ERROR result
                    // with the throwable message. Joined is not set.
                    override fun a(throwable: Throwable) {
                        promoState.o(PCSError(promoCode, throwable.message.toString()))
                        val lastPayment = paymentResult.f()
                        val credentials = if (lastPayment?.getCredentials() != null)
                            lastPayment.getCredentials() else null
                        paymentResult.o(
                            NewPaymentResult(
                                PaymentStatus.ERROR, credentials, throwable.message
                            )
                        )
                        submitting = false
                    }
                })

        host.disposables.a(disposable)
    }
}
