/*
 * Loads the other tournaments that getNonSubmitted returns for tournamentId, drops
 * excludedTournamentId, and submits to another tournament and species, publishing every step as a
 * DialogState on state. Each call first sets LoadingState and runs its request on the io
 * scheduler. A mapper turns the Retrofit response into either its body or an object built from the
 * error body. The result comes back on the main thread as a list, a success or an
 * ErrorDialogState. The loadingTournaments and submitting flags drop repeat calls while a request
 * is running, and onCleared clears all subscriptions.
 */
package app.tournament.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import api.client.ApiService
import com.lorvebex.android.FDApplication
import com.lorvebex.android.R
import com.lorvebex.android.model.Tournament
import com.lorvebex.android.remoteapi.requests.ErrorResponse
import com.lorvebex.android.remoteapi.requests.SubmitToAnotherRequest
import com.lorvebex.android.remoteapi.requests.SubmitToAnotherResponse
import com.lorvebex.android.remoteapi.responses.TournamentListJSONResponse
import com.lorvebex.android.utils.AppUtils
import com.lorvebex.android.utils.GsonFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class TournamentListViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * Both loadTournaments and submitToAnother need this id; while it is null they return without
     * changing state.
     */
    var tournamentId: Long? = null
    var catchTimestamp: Long? = null
    /**
     * This tournament is filtered out of every list; null keeps every tournament.
     */
    var excludedTournamentId: Long? = null

    var speciesSelected = false

    var refreshing = false
    var detailsVisible = false
    var retrying = false

    /**
     * Null until updateTournaments runs; after that it is non-null, even when empty, and
     * loadTournaments reuses it unless force is set.
     */
    var tournaments: List<Tournament>? = null
        private set

    var loadingTournaments = false
    var submitting = false

    /**
     * These hold the ids from the last submission attempt, which a call without arguments reuses.
     */
    private var lastTournamentId: Long? = null
    private var lastSpecieId: Long? = null

    /**
     * Starts at DismissState. Every update uses value, which LiveData only allows on the main
     * thread.
     */
    val state = MutableLiveData<DialogState>(DismissState)

    private val disposables = CompositeDisposable()

    override fun onCleared() {
        // Disposing the pending requests stops their callbacks from writing state after the view
        // model is gone.
        disposables.clear()
        super.onCleared()
    }

    /**
     * A null list is treated as empty. For example, ids [1,2,3] with 2 excluded give [1,3] and a
     * TournamentListState; [2] alone gives the blocking warning instead.
     */
    private fun updateTournaments(list: List<Tournament>?) {
        val tours = list?.let {
            it.filter { tournament ->
                excludedTournamentId == null ||
                        tournament.id != excludedTournamentId
            }
        } ?: emptyList()

        tournaments = tours

        if (tours.isEmpty()) {
            // The application is cast to FDApplication; any other Application type throws here.
            val header = (getApplication<Application>() as FDApplication).getString(
                    R.string.dialog_warning)
            val msg = (getApplication<Application>() as FDApplication).getString(
                    R.string.not_in_any_other_tournaments)

            state.value = BlockingDialogState(DismissState, header, msg)

        } else {
            state.value = TournamentListState(tournaments = tours)
        }
    }

    /**
     * A success has a body. Otherwise the error body text goes into a new response's error field,
     * and when both are null the exception reaches the error consumer.
     */
    private object TournamentListMapper : Function<Response<TournamentListJSONResponse>, TournamentListJSONResponse> {
        override fun apply(response: Response<TournamentListJSONResponse>): TournamentListJSONResponse {
            val resp = response.body()

            val url = response.raw().request.url.toString()
            Log.d("live tournaments url", url)

            val body = response.errorBody()

            val res = resp ?: body?.let {
                TournamentListJSONResponse().apply {
                    // string() reads the error body stream, which can only be read once.
                    error = it.string()
                }
            }

            return res ?: throw Exception("Empty response: $response")
        }
    }

    /**
     * The error body is parsed as JSON into an ErrorResponse; if parsing fails, the raw text is
     * wrapped instead, so the subscriber can tell failures apart with an is check.
     */
    private object SubmitResponseMapper : Function<Response<SubmitToAnotherResponse>, SubmitToAnotherResponse> {
        override fun apply(response: Response<SubmitToAnotherResponse>): SubmitToAnotherResponse {
            val resp = response.body()
            val body = response.errorBody()

            val res = resp ?: body?.let {
                val str = it.string()
                try {
                    // fromJson gives null for empty text, so !! throws and sends that case to the
                    // raw-text fallback too.
                    GsonFactory.createGson().fromJson(str, ErrorResponse::class.java)!!
                } catch (ex: Exception) {
                    ErrorResponse(str)
                }
            }

            return res ?: throw Exception("Empty response: $response")
        }
    }

    fun submitToAnother(anotherTournamentId: Long? = null, anotherSpecieId: Long? = null) {
        if (submitting) {
            return
        }

        val tourId = tournamentId ?: return

        // Falls back to the ids of the previous submission
        val tid = anotherTournamentId ?: lastTournamentId ?: return
        // Example: submitToAnother(5, 7) stores 5 and 7, a later submitToAnother() repeats 5 and
        // 7, and submitToAnother(9) sends 9 and 7.
        val sid = anotherSpecieId ?: lastSpecieId ?: return

        // These ids are stored before the request, so a no-argument retry repeats even a failed
        // attempt.
        this.lastTournamentId = tid
        this.lastSpecieId = sid

        state.value = LoadingState

        submitting = true

        val disposable = ApiService.apiService()
                .submitToAnother(tourId, SubmitToAnotherRequest(tid, sid))
                .map(SubmitResponseMapper)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    if (it is ErrorResponse) {
                        state.value = ErrorDialogState(SubmitSuccessState::class,
                                it.result)
                    } else {
                        state.value = SubmitSuccessState(it.result)
                    }

                    // The flag resets after state is set, so an observer that calls again from
                    // inside that update is still dropped.
                    submitting = false
                }, Consumer {
                    // When the device is offline, the not-online text replaces the exception
                    // message.
                    val message = if (!AppUtils.isNetworkAvailable()) {
                        FDApplication.getInstance().getString(R.string.error_not_online)
                    } else {
                        it.message ?: it.toString()
                    }
                    // The flag resets before the error is published, so a retry made from the
                    // error dialog passes the guard.
                    submitting = false

                    state.value = ErrorDialogState(SubmitSuccessState::class,
                            message)
                })

        disposables.add(disposable)
    }

    fun loadTournaments(force: Boolean = false) {
        val tourId = tournamentId ?: return

        if (loadingTournaments) {
            return
        }

        // A cached list, even an empty one, is published again without a request, and the
        // exclusion filter is applied again.
        if (tournaments != null && !force) {
            updateTournaments(tournaments)
            return
        }

        state.value = LoadingState

        loadingTournaments = true

        val disposable = ApiService.apiService()
                .getNonSubmitted(tourId)
                .map(TournamentListMapper)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // error is filled from the error body by TournamentListMapper, or possibly by
                    // the server's JSON.
                    if (it.error != null) {
                        state.value = ErrorDialogState(TournamentListState::class, it.error)
                    } else {
                        updateTournaments(it.results)
                    }
                    loadingTournaments = false
                }, Consumer {
                    val message = if (!AppUtils.isNetworkAvailable()) {
                        FDApplication.getInstance().getString(R.string.error_not_online)
                    } else {
                        it.message ?: it.toString()
                    }
                    loadingTournaments = false
                    state.value = ErrorDialogState(TournamentListState::class, message)
                })

        disposables.add(disposable)
    }
}
