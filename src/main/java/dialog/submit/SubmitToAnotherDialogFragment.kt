/*
 * A dialog that leads the user from a list of tournaments to a list of species and then submits
 * the choice. All of its steps are held as state objects in a view model shared with the activity.
 * onCreate watches that state and redraws the widgets for whichever state arrives. Row taps and
 * button clicks read the current state, build the next one and write it back, and the watcher then
 * draws it. A BlockingDialogState keeps the state it replaced, so Back can return to it, while
 * other states close the dialog on Back.
 */
package dialog.submit

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.SpeciesAdapter
import app.adapters.SubmitTournamentAdapter
import app.tournament.viewmodel.BlockingDialogState
import app.tournament.viewmodel.DismissState
import app.tournament.viewmodel.ErrorDialogState
import app.tournament.viewmodel.LoadingState
import app.tournament.viewmodel.SpeciesSelectedDialogState
import app.tournament.viewmodel.SubmitSuccessState
import app.tournament.viewmodel.TournamentListState
import app.tournament.viewmodel.TournamentListViewModel
import app.tournament.viewmodel.TournamentSelectedState
import com.lorvebex.android.R
import com.lorvebex.android.model.Specie
import com.lorvebex.android.model.Tournament
import com.lorvebex.android.user.UserManager
import com.lorvebex.android.utils.DateUtils2
import com.lorvebex.android.utils.TimespanUtils
import java.util.Date

/**
 * The fragment is its own listener for the three buttons and for taps on both list adapters, so
 * each click returns to one of the methods below.
 */
class SubmitToAnotherDialogFragment : DialogFragment(R.layout.dialog_fragment_submit_to_another),
    View.OnClickListener,
    SubmitTournamentAdapter.OnTournamentSelectListener,
    SpeciesAdapter.OnSpecieClickListener {

    /**
     * Scoped to the hosting activity, so this state and the cached tournaments outlive the
     * dialog's own view and any other fragment of the activity sees the same state.
     */
    private val viewModel by activityViewModels<TournamentListViewModel>()

    /**
     * These stay null until onViewCreated assigns them, and every use goes through ?., so a state
     * drawn while they are null changes nothing on screen.
     */
    private var infoView: TextView? = null
    private var titleView: TextView? = null
    private var tournamentView: TextView? = null
    private var progressBar: ProgressBar? = null
    private var okButton: Button? = null
    private var retryButton: Button? = null
    private var cancelButton: Button? = null
    private var recyclerView: RecyclerView? = null

    /**
     * A new adapter is built each time a list or selected-tournament state is drawn, and the
     * RecyclerView is pointed at it.
     */
    private var speciesAdapter: SpeciesAdapter? = null
    private var tournamentAdapter: SubmitTournamentAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each branch sets the visibility of all seven widgets, so what shows depends only on the
        // new state and not on the one before it.
        viewModel.state.observe(this) {
            when (it) {
                is DismissState -> {
                    // dismissAllowingStateLoss also closes the dialog after the instance state has
                    // been saved, where a plain dismiss would throw.
                    dismissAllowingStateLoss()
                }

                is LoadingState -> {
                    progressBar?.visibility = View.VISIBLE
                    infoView?.visibility = View.GONE
                    recyclerView?.visibility = View.GONE
                    tournamentView?.visibility = View.GONE
                    // INVISIBLE keeps the button's space in the layout, whereas GONE removes it.
                    okButton?.visibility = View.INVISIBLE
                    retryButton?.visibility = View.INVISIBLE
                    cancelButton?.visibility = View.GONE
                    titleView?.text = getString(R.string.dialog_please_wait)
                }

                is ErrorDialogState -> {
                    tournamentView?.visibility = View.GONE
                    infoView?.apply {
                        visibility = View.VISIBLE
                        text = it.error
                    }
                    progressBar?.visibility = View.GONE
                    okButton?.visibility = View.INVISIBLE
                    retryButton?.visibility = View.VISIBLE
                    cancelButton?.visibility = View.VISIBLE
                    recyclerView?.visibility = View.GONE
                    cancelButton?.text = getString(R.string.dialog_cancel)
                    titleView?.text = getString(R.string.dialog_error)
                }

                is BlockingDialogState -> {
                    tournamentView?.visibility = View.GONE
                    infoView?.apply {
                        visibility = View.VISIBLE
                        text = it.msg
                    }
                    progressBar?.visibility = View.GONE
                    okButton?.visibility = View.INVISIBLE
                    retryButton?.visibility = View.INVISIBLE
                    cancelButton?.visibility = View.VISIBLE
                    recyclerView?.visibility = View.GONE
                    cancelButton?.text = getString(R.string.back)
                    // The title comes from the state, so one branch serves both the error and the
                    // declined messages built in onTournamentClick.
                    titleView?.text = it.header
                }

                is TournamentListState -> {
                    cancelButton?.text = getString(R.string.dialog_cancel)
                    titleView?.text = getString(R.string.label_select_tournament)
                    recyclerView?.visibility = View.VISIBLE
                    tournamentView?.visibility = View.GONE
                    infoView?.visibility = View.GONE
                    okButton?.visibility = View.INVISIBLE
                    retryButton?.visibility = View.INVISIBLE
                    cancelButton?.visibility = View.VISIBLE
                    progressBar?.visibility = View.GONE
                    val tournaments = it.tournaments
                    // Passing this as listener sends row taps to onTournamentClick.
                    tournamentAdapter = SubmitTournamentAdapter(tournaments, requireActivity(), this)
                    recyclerView?.adapter = tournamentAdapter
                }

                is TournamentSelectedState -> {
                    cancelButton?.text = getString(R.string.back)
                    titleView?.text = getString(R.string.label_select_species)
                    recyclerView?.visibility = View.VISIBLE
                    tournamentView?.visibility = View.VISIBLE
                    infoView?.visibility = View.GONE
                    progressBar?.visibility = View.GONE
                    okButton?.visibility = View.INVISIBLE
                    retryButton?.visibility = View.INVISIBLE
                    cancelButton?.visibility = View.VISIBLE
                    tournamentView?.text = it.tournament.name
                    // A tournament whose species list is null shows an empty list instead of
                    // failing.
                    val species = it.tournament.species ?: listOf()
                    speciesAdapter = SpeciesAdapter(species, requireActivity(), this)
                    recyclerView?.adapter = speciesAdapter
                }

                is SpeciesSelectedDialogState -> {
                    // The species adapter from the previous state is not replaced, so the list
                    // stays as it was and only the OK button appears.
                    cancelButton?.text = getString(R.string.back)
                    titleView?.text = getString(R.string.label_select_species)
                    recyclerView?.visibility = View.VISIBLE
                    tournamentView?.visibility = View.VISIBLE
                    infoView?.visibility = View.GONE
                    progressBar?.visibility = View.GONE
                    okButton?.visibility = View.VISIBLE
                    retryButton?.visibility = View.INVISIBLE
                    cancelButton?.visibility = View.VISIBLE
                    tournamentView?.text = it.tournament.name
                }

                is SubmitSuccessState -> {
                    tournamentView?.visibility = View.GONE
                    infoView?.apply {
                        visibility = View.VISIBLE
                        text = it.message
                    }
                    progressBar?.visibility = View.GONE
                    // Cancel is hidden here, so OK is the only way out, and onOkClicked turns it
                    // into DismissState.
                    okButton?.visibility = View.VISIBLE
                    retryButton?.visibility = View.INVISIBLE
                    cancelButton?.visibility = View.INVISIBLE
                    recyclerView?.visibility = View.GONE
                    titleView?.text = getString(R.string.dialog_success)
                }
            }
        }
        // Runs on every onCreate, including after the dialog is recreated; onRetryClicked makes
        // the same call with force = true.
        viewModel.loadTournaments()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        infoView = view.findViewById(R.id.tv_info)
        titleView = view.findViewById(R.id.tv_title)
        tournamentView = view.findViewById(R.id.tv_tournament)
        progressBar = view.findViewById(R.id.progress_bar)
        okButton = view.findViewById(R.id.bt_ok)
        retryButton = view.findViewById(R.id.bt_retry)
        cancelButton = view.findViewById(R.id.bt_cancel)
        recyclerView = view.findViewById(R.id.rv_items)
        recyclerView?.layoutManager = LinearLayoutManager(requireContext())

        okButton?.setOnClickListener(this)
        retryButton?.setOnClickListener(this)
        cancelButton?.setOnClickListener(this)
    }

    /**
     * Acts only while the tournament list is shown. Checks run in order: a missing participation
     * gives the error message first, then the time window, and only a tournament that passes both
     * moves on to species selection. Each refusal keeps the list state as previousState, so Back
     * returns to the list.
     */
    override fun onTournamentClick(tournament: Tournament) {
        val submitTournamentState = viewModel.state.value ?: return
        if (submitTournamentState !is TournamentListState) return
        // With no catchTimestamp the click is ignored. Its value, read by Date as epoch
        // milliseconds, is the time checked against the tournament window.
        val catchTimestamp = viewModel.catchTimestamp ?: return
        val caughtAt = DateUtils2.toUtcDateTime(Date(catchTimestamp))
        // A null result means the user has no participation in this tournament, and the first
        // branch below blocks the step.
        val myParticipation = UserManager.getParticipation(tournament.id)

        when {
            myParticipation == null -> {
                viewModel.state.value = BlockingDialogState(
                    submitTournamentState,
                    getString(R.string.dialog_error),
                    getString(R.string.error_occurred_try_again_later)
                )
            }

            // All three conditions must pass. A catch exactly at the start time is not before it
            // and passes the first test, but it still fails if TimespanUtils.isActiveAt returns
            // false for that moment, for example outside the tournament's daily hours.
            caughtAt.isBefore(tournament.getStartDateLocal())
                    || caughtAt.isAfter(tournament.getEndDateLocal())
                    || !TimespanUtils.isActiveAt(
                        caughtAt,
                        tournament
                    )                   -> {
                viewModel.state.value = BlockingDialogState(
                    submitTournamentState,
                    getString(R.string.dialog_declined),
                    getString(R.string.declined_not_during_tournament_hours)
                )
            }

            else                        -> {
                // The tournament is carried in the new state so that the species step and the
                // later submit can read it.
                viewModel.state.value =
                    TournamentSelectedState(
                        tournament
                    )
            }
        }

    }

    /**
     * A tap counts only when the current state is a TournamentSelectedState. The species is stored
     * together with the tournament so that onOkClicked has both ids.
     */
    override fun onSpecieClick(species: Specie) {
        val tournamentSelectedState = viewModel.state.value ?: return
        if (tournamentSelectedState !is TournamentSelectedState) return
        viewModel.state.value =
            SpeciesSelectedDialogState(
                tournamentSelectedState.tournament,
                species
            )
    }


    /**
     * Dispatches on the view id. A null view or any other id falls through and does nothing.
     */
    override fun onClick(view: View?) {
        val id = view?.id
        when (id) {
            R.id.bt_cancel -> {
                handleBack()
            }

            R.id.bt_ok -> {
                onOkClicked()
            }

            R.id.bt_retry -> {
                onRetryClicked()
            }
        }
    }

    /**
     * From either species state, Back rebuilds the list from viewModel.tournaments and does
     * nothing if that cache is null. From a blocking message it restores the saved state. From any
     * other state it writes DismissState and closes the dialog.
     */
    private fun handleBack() {
        when (viewModel.state.value) {
            is TournamentSelectedState, is SpeciesSelectedDialogState -> {
                viewModel.tournaments?.let { tournaments ->
                    viewModel.state.value = TournamentListState(tournaments)
                }
            }

            is BlockingDialogState                                    -> {
                // The state is read again with a checked cast, and the method returns if it is no
                // longer a BlockingDialogState.
                val blockingDialogState =
                    viewModel.state.value as? BlockingDialogState ?: return
                viewModel.state.value = blockingDialogState.previousState
            }

            else                                                      -> {
                viewModel.state.value =
                    DismissState
                dismissAllowingStateLoss()
            }
        }
    }

    private fun onOkClicked() {
        when (val blockingState = viewModel.state.value) {
            is SpeciesSelectedDialogState -> {
                // Sends the tournament id and the species id held by the current state. What is
                // drawn next comes through the same state observer.
                viewModel.submitToAnother(
                    blockingState.tournament.id,
                    blockingState.species.id
                )
            }

            is SubmitSuccessState         -> {
                // The observer turns this into dismissAllowingStateLoss.
                viewModel.state.value = DismissState
            }

            else                          -> Unit
        }
    }

    // Repeats the action whose target state failed to load
    private fun onRetryClicked() {
        // Retry only works from an error. The error's intendedState is matched against class
        // objects to choose which call to repeat.
        val errorDialogState = viewModel.state.value as? ErrorDialogState ?: return
        when (errorDialogState.intendedState) {
            TournamentListState::class -> {
                // force = true asks for the list to be loaded again rather than reused.
                viewModel.loadTournaments(force = true)
            }

            SubmitSuccessState::class  -> {
                // Unlike onOkClicked, this call passes no ids.
                viewModel.submitToAnother()
            }

            else                       -> Unit
        }
    }

    companion object {
        val TAG = "STADialogFragment"
        /**
         * Takes no arguments: everything the dialog shows comes from the shared view model.
         */
        fun newInstance() = SubmitToAnotherDialogFragment()
    }
}
