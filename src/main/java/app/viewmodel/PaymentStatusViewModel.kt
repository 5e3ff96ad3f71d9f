package app.viewmodel

import androidx.lifecycle.s_2
import api.client.ApiService
import checkout.CheckoutViewModel
import com.lorvebex.android.model.PaymentStatus
import com.lorvebex.android.remoteapi.responses.DivisionInfo
import com.lorvebex.android.remoteapi.responses.ParticipationInfoErrorResponse
import com.lorvebex.android.remoteapi.responses.ParticipationInfoResponse
import com.lorvebex.android.remoteapi.responses.PaymentStatusResult
import com.lorvebex.android.utils.GsonFactory
import xd.f0_2
import y8.c_2
import y8.d_2

/**
 * Loads the payment status of one checkout and tells the host when that participation is paid.
 */
class PaymentStatusViewModel(host: CheckoutViewModel) : HostedViewModel(host) {
    private var loading = false

    val completed: s_2<Boolean> = s_2(false)
    val result: s_2<PaymentStatusResult?> = s_2(null)
    var divisions: List<Any?>? = null

    fun loadPaymentStatus(
        checkoutId: Long,
        force: Boolean = false
    ) {
        // Only one request runs at a time, and an existing result is reused unless force is set.
        if (loading) return
        if (result.f() != null && !force) return

        result.o(null)
        // Cleared only in the two handlers below, so a request that never finishes blocks later
        // calls.
        loading = true

        val disposable = ApiService.apiService()
            .paymentStatus(checkoutId)
            .e(object : d_2<f0_2<ParticipationInfoResponse>, PaymentStatusResult> {
                override fun apply(response: f0_2<ParticipationInfoResponse>): PaymentStatusResult {
                    val successBody = response.a()
                    val errorBody = response.d()
                    // A success body takes precedence over an error body. With neither, the
                    // mapping throws below.
                    val result = if (successBody != null) {
                        // Division info is built only when both the division id and the total
                        // amount are present.
                        val divisionInfo =
                            if (successBody.getDivision_id() != null && successBody.getTotal_amount() != null) {
                                DivisionInfo(
                                    successBody.getDivision_id()!!,
                                    successBody.getTotal_amount()!!
                                )
                            } else null
                        PaymentStatusResult(
                            successBody.getPaymentStatus(),
                            successBody.getParticipation_id(),
                            successBody.getCheckout_participation_id(),
                            divisionInfo
                        )
                    } else if (errorBody != null) {
                        val err = errorBody.j()
                        // An error body that does not parse as the expected JSON becomes the error
                        // text unchanged.
                        try {
                            val result = GsonFactory.parseJson(
                                err, ParticipationInfoErrorResponse::class.java
                            )
                            PaymentStatusResult(
                                PaymentStatus.ERROR, null, null, null, result.getDetail()
                            )
                        } catch (ignored: Exception) {
                            PaymentStatusResult(PaymentStatus.ERROR, null, null, null, err)
                        }
                    } else null

                    result ?: throw Exception("Empty response: $response")

                    val divisionId = result.getDivisionInfo()?.getDivisionId()
                    val participationId = result.getParticipationId()
                    // The host hears of the payment only for DONE with both ids known, and this
                    // happens before the success handler runs.
                    if (result.getStatus() === PaymentStatus.DONE && divisionId != null && participationId != null) {
                        host.onParticipationPaid(divisionId, participationId)
                    }
                    return result
                }
            })
            .n(i9.a_2.b())
            .f(u8.b_2.e())
            .k(
                object : c_2<PaymentStatusResult> {
                    override fun a(response: PaymentStatusResult) {
                        result.o(response)
                        completed.o(true)
                        loading = false
                    }
                },
                object : c_2<Throwable> {
                    // A failure still ends loading and leaves an ERROR result with the throwable
                    // message, but completed is left unchanged.
                    override fun a(throwable: Throwable) {
                        result.o(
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
        host.disposables.a(disposable)
    }
}
