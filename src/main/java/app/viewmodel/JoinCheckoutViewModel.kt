/*
 * Joins a checkout and then confirms it, publishing each step through LiveData fields for the
 * screen to observe. joinCheckout sends the division, price, temporary token and optional promo
 * code. On an IO thread it turns the success or error body into a NewPaymentResult. On the main
 * thread it stores that result in paymentResult, sets joined and turns the promo outcome into
 * promoState. confirmCheckout later posts a confirmation using the ids from the divisionId and
 * checkoutParticipationId getters, which prefer the join result's credentials and fall back to
 * other view models on the host; both requests report a paid participation to the host and
 * register their subscription in host.disposables.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import api.client.ApiService
import checkout.ActionState
import app.checkout.CheckoutViewModel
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
import okhttp3.ResponseBody
import app.scheduler.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

class JoinCheckoutViewModel(host: CheckoutViewModel) :
    HostedViewModel(host) {
    /**
     * Holds an EmptyOrWaiting, Applying, Applied or PCSError value; because it is typed Any?,
     * observers must check the class to know which state applies.
     */
    val promoState: MutableLiveData<Any?> = MutableLiveData(EmptyOrWaiting())
    /**
     * Null until the first join response or failure arrives; once set, later joinCheckout calls
     * return early unless force is true.
     */
    val paymentResult: MutableLiveData<NewPaymentResult?> = MutableLiveData(null)
    /**
     * Set to true when a confirmation request starts and set back to false only by its error
     * callback.
     */
    val confirming: MutableLiveData<Boolean> = MutableLiveData(false)
    val confirmationResult: MutableLiveData<ActionState?> = MutableLiveData(null)
    val joined: MutableLiveData<Boolean> = MutableLiveData(false)

    /**
     * Blocks overlapping join requests; it is set before the request is built and cleared at the
     * end of both the success and the error callback.
     */
    private var submitting = false
    /**
     * Written only when the server reports a promo code whose state is not "invalid"; joinCheckout
     * does not read it, because its parameter of the same name shadows it.
     */
    var promoCode: String? = null

    /**
     * Taken from the current payment, else from the loaded payment status.
     */
    private val checkoutParticipationId: Long?
        get() {
            // A payment result whose credentials are null counts as absent here, so the lookup
            // falls through to the payment status.
            val payment = host.joinCheckoutViewModel.paymentResult.value
            if (payment != null && payment.credentials != null) {
                return payment.credentials!!.checkoutParticipationId
            }
            val result = host.paymentStatusViewModel.result.value
            if (result != null) {
                return result.checkoutParticipationId
            }
            return null
        }

    /**
     * Resolved in a fixed order: the join credentials, then the first selected division, then
     * divisionInfo from the payment status. For example, with no payment yet and selectedDivisions
     * holding A and B, the result is A's id; an empty list falls through to the status.
     */
    val divisionId: Long?
        get() {
            val payment = host.joinCheckoutViewModel.paymentResult.value
            if (payment != null && payment.credentials != null) {
                return payment.credentials!!.divisionId
            }
            val divisions = host.divisionSelectionViewModel.selectedDivisions
            if (divisions != null) {
                val division = divisions.firstOrNull()
                if (division != null) {
                    return division.getId()
                }
            }
            val result = host.paymentStatusViewModel.result.value
            if (result != null) {
                if (result.divisionInfo != null) {
                    return result.divisionInfo!!.divisionId
                }
            }
            return null
        }

    /**
     * A fee from host.paymentInfo wins over the status's divisionInfo total; the result is null
     * when neither is available.
     */
    val totalPrice: Float?
        get() {
            val fee = host.paymentInfo.getPaymentFee()
            if (fee != null) {
                return fee.getTotalPrice()
            }
            val result = host.paymentStatusViewModel.result.value
            if (result != null) {
                if (result.divisionInfo != null) {
                    return result.divisionInfo!!.totalAmount
                }
            }
            return null
        }


    /**
     * No request is made, and confirming stays unset, unless both a division id and a checkout
     * participation id are known.
     */
    fun confirmCheckout() {
        // Both ids are read once here, so the request and the map step use the same values even if
        // the LiveData sources change while the call runs.
        val divisionId = this@JoinCheckoutViewModel.divisionId ?: return
        val participationId = this@JoinCheckoutViewModel.checkoutParticipationId ?: return
        confirming.setValue(true)

        // Because of subscribeOn, the map step runs on the IO thread and tells the host about the
        // payment before confirmationResult is published on the main thread.
        val disposable =
            ApiService.apiService()
                .confirmCheckout(
                    host.tournament.id,
                    participationId, CheckoutConfirmationRequest(divisionId)
                )
                .subscribeOn(Schedulers.io())
                .map(object : Function<ResponseBody, ResponseBody> {
                    override fun apply(response: ResponseBody): ResponseBody {
                        host.onParticipationPaid(divisionId, participationId)
                        return response
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response -> confirmationResult.setValue(ActionState(true)) },
                    object : Consumer<Throwable> {
                        override fun accept(error: Throwable) {
                            // Resetting confirming lets the user try again; the message says the
                            // payment is recorded, and the error is also sent to CrashReporter.
                            confirming.setValue(false)
                            confirmationResult.setValue(
                                ActionState(
                                    false,
                                    "Your payment is recorded but the server could not process it at the moment. Please refresh your tournaments list in a few minutes."
                                )
                            )
                            CrashReporter.recordThrowable(error)
                        }
                    })
        // The subscription is handed to host.disposables, so its disposal is controlled by the
        // host.
        host.disposables.add(disposable)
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
        // Returns without any signal while a join is in flight, or when a result already exists
        // and force is false.
        if (submitting) return
        if (paymentResult.value != null && !force) return
        submitting = true

        // Sets the promo state before the request: Applying(code) for a non-empty code,
        // Applying(null) when validating without a code, and otherwise EmptyOrWaiting(). For
        // example, an empty code with validate false gives EmptyOrWaiting.
        if (promoCode != null && promoCode.length > 0) promoState.setValue(Applying(promoCode)) else if (validate) promoState.setValue(
            Applying(null)
        ) else promoState.setValue(EmptyOrWaiting())

        // The map step below runs on the IO scheduler chosen by subscribeOn, so reading the error
        // body and notifying the host both happen off the main thread.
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
            .map(object : Function<Response<ParticipationCheckoutResponse>, NewPaymentResult> {
                override fun apply(response: Response<ParticipationCheckoutResponse>): NewPaymentResult {
                    val successBody = response.body()
                    val errorBody = response.errorBody()
                    val result = if (successBody != null) {
                        // Builds credentials from the success body, passing null as the first
                        // argument and copying the ids and promo fields.
                        val credentials = PaymentCredentials(
                            null,
                            successBody.checkout_participation_id,
                            successBody.promo_code,
                            successBody.amount_off,
                            successBody.percent_off,
                            successBody.promo_code_state,
                            successBody.division_id
                        )
                        NewPaymentResult(successBody.paymentStatus, credentials)
                    } else if (errorBody != null) {
                        // Credentials are carried over from the previous payment result, so a
                        // failed retry keeps the earlier ids. The parsed detail becomes the error
                        // text, and if parsing throws, the raw body text is used instead.
                        val err = errorBody.string()
                        val lastPayment = paymentResult.value
                        val credentials = if (lastPayment?.credentials != null)
                            lastPayment.credentials else null
                        try {
                            val result = GsonFactory.parseJson(
                                err, ParticipationInfoErrorResponse::class.java
                            )
                            NewPaymentResult(
                                PaymentStatus.ERROR, credentials,
                                result.detail
                            )
                        } catch (ignored: Exception) {
                            NewPaymentResult(PaymentStatus.ERROR, credentials, err)
                        }
                    } else null

                    // A response with neither body becomes an exception, which goes to the error
                    // consumer below.
                    result ?: throw Exception("Empty response: $response")

                    val credentials = result.credentials
                    val divisionId = credentials?.divisionId
                    val participationId =
                        if (credentials?.participationId != null) credentials.participationId else null
                    // Only a DONE status with both ids present notifies the host; the id passed is
                    // credentials.participationId, not checkoutParticipationId.
                    if (result.status === PaymentStatus.DONE &&
                        divisionId != null && participationId != null
                    )
                        host.onParticipationPaid(divisionId, participationId)
                    return result
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                object : Consumer<NewPaymentResult> {
                    override fun accept(response: NewPaymentResult) {
                        val pc = if (response.credentials != null)
                            response.credentials!!.promoCode else null
                        val pcs = if (response.credentials != null)
                            response.credentials!!.promoCodeState else null
                        // paymentResult and joined are updated before promoState, so observers of
                        // the result see it before the promo outcome.
                        paymentResult.setValue(response)
                        joined.setValue(true)

                        // A non-empty code in state "invalid" gives PCSError with the localized
                        // message, and any other non-empty code gives Applied and is kept in the
                        // promoCode property. With no code but an error, the state is PCSError
                        // with the argument promoCode and the first 100 characters of the error;
                        // otherwise it is EmptyOrWaiting(promoCode).
                        if (pc != null && pc.length > 0) {
                            if (pcs == "invalid")
                                promoState.setValue(
                                    PCSError(
                                        pc,
                                        FDApplication.context.getString(R.string.promo_code_invalid)
                                    )
                                )
                            else {
                                promoState.setValue(Applied(pc))
                                this@JoinCheckoutViewModel.promoCode = pc
                            }
                        } else if (response.error != null) {
                            promoState.setValue(
                                PCSError(
                                    promoCode,
                                    response.error.toString().take(100)
                                )
                            )
                        } else promoState.setValue(EmptyOrWaiting(promoCode))
                        submitting = false
                    }
                },
                object : Consumer<Throwable> {
                    override fun accept(throwable: Throwable) {
                        // A null message becomes the text "null" through toString. The failure
                        // keeps the earlier credentials in an ERROR result and leaves joined
                        // unchanged.
                        promoState.setValue(PCSError(promoCode, throwable.message.toString()))
                        val lastPayment = paymentResult.value
                        val credentials = if (lastPayment?.credentials != null)
                            lastPayment.credentials else null
                        paymentResult.setValue(
                            NewPaymentResult(
                                PaymentStatus.ERROR, credentials, throwable.message
                            )
                        )
                        submitting = false
                    }
                })

        host.disposables.add(disposable)
    }
}
