/*
 * Fetches the payment status of a checkout and publishes it through result and completed.
 * loadPaymentStatus clears result, then requests the status on the IO scheduler. It turns a
 * success or error body into a PaymentStatusResult and tells the host when the status is DONE with
 * both ids. The result is then set on the main thread. The loading flag and an existing result
 * stop repeat requests unless force is true.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import api.client.ApiService
import app.checkout.CheckoutViewModel
import com.lorvebex.android.model.PaymentStatus
import com.lorvebex.android.remoteapi.responses.DivisionInfo
import com.lorvebex.android.remoteapi.responses.ParticipationInfoErrorResponse
import com.lorvebex.android.remoteapi.responses.ParticipationInfoResponse
import com.lorvebex.android.remoteapi.responses.PaymentStatusResult
import com.lorvebex.android.utils.GsonFactory
import retrofit2.Response
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import app.scheduler.AndroidSchedulers

class PaymentStatusViewModel(host: CheckoutViewModel) : HostedViewModel(host) {
    /**
     * Set when a request starts and cleared in both the success and error callbacks, so only one
     * load runs at a time.
     */
    private var loading = false

    /**
     * Becomes true only after a successful response has been converted; failures leave it
     * unchanged.
     */
    val completed: MutableLiveData<Boolean> = MutableLiveData(false)
    val result: MutableLiveData<PaymentStatusResult?> = MutableLiveData(null)
    var divisions: List<Any?>? = null

    fun loadPaymentStatus(
        checkoutId: Long,
        force: Boolean = false
    ) {
        if (loading) return
        // An existing result blocks reloading unless force is true.
        if (result.value != null && !force) return

        // Clearing result first means observers see null while the load runs, and
        // JoinCheckoutViewModel's getters stop using the old status.
        result.setValue(null)
        loading = true

        val disposable = ApiService.apiService()
            .paymentStatus(checkoutId)
            .map(object : Function<Response<ParticipationInfoResponse>, PaymentStatusResult> {
                override fun apply(response: Response<ParticipationInfoResponse>): PaymentStatusResult {
                    val successBody = response.body()
                    val errorBody = response.errorBody()
                    val result = if (successBody != null) {
                        // Division info is built only when the body has both division_id and
                        // total_amount; otherwise it stays null.
                        val divisionInfo =
                            if (successBody.division_id != null && successBody.total_amount != null) {
                                DivisionInfo(
                                    successBody.division_id!!,
                                    successBody.total_amount!!
                                )
                            } else null
                        PaymentStatusResult(
                            successBody.paymentStatus,
                            successBody.participation_id,
                            successBody.checkout_participation_id,
                            divisionInfo
                        )
                    } else if (errorBody != null) {
                        // When the error body parses, its detail becomes the error text; when
                        // parsing throws, the raw body string is used.
                        val err = errorBody.string()
                        try {
                            val result = GsonFactory.parseJson(
                                err, ParticipationInfoErrorResponse::class.java
                            )
                            PaymentStatusResult(
                                PaymentStatus.ERROR, null, null, null, result.detail
                            )
                        } catch (ignored: Exception) {
                            PaymentStatusResult(PaymentStatus.ERROR, null, null, null, err)
                        }
                    } else null

                    // A response with neither body becomes an exception and is handled by the
                    // error consumer.
                    result ?: throw Exception("Empty response: $response")

                    val divisionId = result.divisionInfo?.divisionId
                    val participationId = result.participationId
                    // The host is told of the payment only for a DONE status with both the
                    // division id and the participation id present, and this happens on the IO
                    // thread.
                    if (result.status === PaymentStatus.DONE && divisionId != null && participationId != null) {
                        host.onParticipationPaid(divisionId, participationId)
                    }
                    return result
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                object : Consumer<PaymentStatusResult> {
                    override fun accept(response: PaymentStatusResult) {
                        result.setValue(response)
                        completed.setValue(true)
                        loading = false
                    }
                },
                object : Consumer<Throwable> {
                    override fun accept(throwable: Throwable) {
                        // Any failure becomes an ERROR result carrying the throwable's message,
                        // with all ids null; completed is not set.
                        result.setValue(
                            PaymentStatusResult(
                                PaymentStatus.ERROR,
                                null,
                                null,
                                null,
                                throwable.message
                            )
                        )
                        loading = false
                    }
                })
        host.disposables.add(disposable)
    }
}
