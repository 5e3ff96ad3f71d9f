package com.lorvebex.android.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.DialogFragment
import org.greenrobot.eventbus.EventBus
import app.ids.Refreshable
import app.ids.StepperCallback
import com.lorvebex.android.R
import com.lorvebex.android.activity.base.BaseStepperActivity
import com.lorvebex.android.model.TournamentType
import com.lorvebex.android.service.CheckAndUpdateIntentService
import com.lorvebex.android.utils.AppUtils
import stepper.StepperController
import events.TournamentSetupCancelledEvent
import app.model.BaseFlags
import fragments.StepFragment
import app.fragments.FragmentProgressListener
import me.drozdzynski.library.steppers.SteppersView
import me.drozdzynski.library.steppers.b_2
import app.navigation.TournamentNavigator
import state.ActivityPresenter
import app.leaderboard.responses.RemoteTask
import tournament.setup.BracketRoundsFragment
import tournament.setup.CategoriesFragment
import tournament.setup.ContactInfoFragment
import tournament.setup.DivisionSetupFragment
import setup.FinalStepFragment
import tournament.setup.SpeciesSetupFragment
import tournament.setup.TournamentCategoriesFragment
import tournament.setup.TournamentInfoFragment
import tournament.setup.TournamentTypeFragment
import app.tasks.UpdateSetUpAssetsTask
import app.tasks.TaskType

/**
 * Tournament setup as a stepper. A standard setup has seven steps. A bracket setup has eight, with
 * the rounds step at index 6 just before the final step. onTournamentTypeSelected relies on index
 * 5 always holding one of the two step-6 variants.
 */
class SetUpTournamentActivity : BaseStepperActivity<ActivityPresenter, BaseFlags>(), View.OnClickListener, Refreshable, StepperCallback, b_2.a_2, StepperController, FragmentProgressListener {
    /**
     * -1 means no pending step request. readStepNumber sets it only for non-negative values, and
     * onStart puts it back to -1 once it has been used.
     */
    private var stepNumberRequest = -1

    override fun getLayoutId(): Int {
        return R.layout.activity_stepper
    }

    override fun getName(): String {
        return "SetUpTournamentActivity"
    }

    private fun readStepNumber(intent: Intent) {
        val extras = intent.extras
        if (extras != null) {
            // Bundle.getInt returns 0 when the key is absent, so any intent with extras but no
            // "step_number" still records a request of 0.
            val stepNumber = extras.getInt("step_number")
            if (stepNumber >= 0) {
                this.stepNumberRequest = stepNumber
            }
        }
    }

    override fun onStepReached(step: Int) {
        // Only step 2 triggers the divisions hint, and only while the activity is active.
        if (step == 2 && isActive) {
            AppUtils.showDivisionsHintIfNeeded(this, true)
        }
    }

    private fun showAssetUpdateError(remoteTask: RemoteTask?) {
        dismissProgressDialog()
        // A null task is treated the same as a failed one. A successful task only dismisses the
        // progress dialog.
        if (remoteTask == null || !remoteTask.isSuccess) {
            val errorType = remoteTask?.errorType
            // A missing error type falls back to the generic message. Only type 3 gets the
            // not-online text.
            if (errorType == null) {
                showResultDialog(getString(R.string.error_could_not_update_assets), 1)
            } else if (errorType.type == 3) {
                showResultDialog(getString(R.string.error_could_not_update_assets_not_online), 1)
            } else {
                showResultDialog(getString(R.string.error_could_not_update_assets), 1)
            }
        }
    }

    /**
     * Used only for bracket tournaments. It is inserted and removed by onTournamentTypeSelected.
     */
    private fun createRoundsStep(): b_2 {
        val step7 = b_2()
        step7.k(getString(R.string.setup_tournament_step7_rounds))
        val bracketRoundsFragment = BracketRoundsFragment()
        // Each listener captures its own step object, so a fragment's validity reports affect only
        // the step that hosts it.
        bracketRoundsFragment.listener = object : StepFragment.StepValidityListener {
            override fun onStepInvalid() {
                step7.m(false)
            }

            override fun onStepValid() {
                step7.m(true)
            }
        }
        step7.j(bracketRoundsFragment)
        step7.o(bracketRoundsFragment)
        // Starts at m(false) until the fragment reports onStepValid.
        step7.m(false)
        return step7
    }

    private fun createFinalStep(): b_2 {
        val step8 = b_2()
        step8.k(getString(R.string.setup_tournament_step_final_title))
        val finalStepFragment = FinalStepFragment()
        finalStepFragment.listener = object : StepFragment.StepValidityListener {
            override fun onStepInvalid() {
                step8.m(false)
            }

            override fun onStepValid() {
                step8.m(true)
            }
        }
        step8.j(finalStepFragment)
        step8.o(finalStepFragment)
        step8.m(false)
        return step8
    }

    private fun createStep1(): b_2 {
        val step1 = b_2()
        step1.k(getString(R.string.setup_tournament_step1_title))
        val contactInfoFragment = ContactInfoFragment()
        contactInfoFragment.listener = object : StepFragment.StepValidityListener {
            override fun onStepInvalid() {
                step1.m(false)
            }

            override fun onStepValid() {
                step1.m(true)
            }
        }
        step1.j(contactInfoFragment)
        step1.o(contactInfoFragment)
        step1.m(false)
        return step1
    }

    private fun createStep2(): b_2 {
        val step2 = b_2()
        step2.k(getString(R.string.setup_tournament_step2_title))
        val tournamentInfoFragment = TournamentInfoFragment()
        tournamentInfoFragment.listener = object : StepFragment.StepValidityListener {
            override fun onStepInvalid() {
                step2.m(false)
            }

            override fun onStepValid() {
                step2.m(true)
            }
        }
        step2.j(tournamentInfoFragment)
        step2.o(tournamentInfoFragment)
        step2.m(false)
        return step2
    }

    private fun createStep3(): b_2 {
        val step3 = b_2()
        step3.k(getString(R.string.setup_tournament_step3_title))
        val tournamentTypeFragment = TournamentTypeFragment()
        tournamentTypeFragment.setListener(object : StepFragment.StepValidityListener {
            override fun onStepInvalid() {
                step3.m(false)
            }

            override fun onStepValid() {
                step3.m(true)
            }
        })
        step3.j(tournamentTypeFragment)
        step3.o(tournamentTypeFragment)
        // Unlike most steps, the type step starts at m(true) rather than waiting for onStepValid.
        step3.m(true)
        return step3
    }

    private fun createStep4(): b_2 {
        val step4 = b_2()
        step4.k(getString(R.string.setup_tournament_step4_title))
        val divisionSetupFragment = DivisionSetupFragment()
        divisionSetupFragment.listener = object : StepFragment.StepValidityListener {
            override fun onStepInvalid() {
                step4.m(false)
            }

            override fun onStepValid() {
                step4.m(true)
            }
        }
        // Only step 4 calls n(true) and registers this activity through l. The activity implements
        // b_2.a_2 for that call.
        step4.n(true)
        step4.l(this)
        step4.j(divisionSetupFragment)
        step4.o(divisionSetupFragment)
        // Starts at m(true), like the type step.
        step4.m(true)
        return step4
    }

    private fun createStep5(): b_2 {
        val step5 = b_2()
        step5.k(getString(R.string.setup_tournament_step5_title))
        val speciesSetupFragment = SpeciesSetupFragment()
        speciesSetupFragment.listener = object : StepFragment.StepValidityListener {
            override fun onStepInvalid() {
                step5.m(false)
            }

            override fun onStepValid() {
                step5.m(true)
            }
        }
        step5.j(speciesSetupFragment)
        step5.o(speciesSetupFragment)
        step5.m(false)
        return step5
    }

    private fun createBracketStep6(): b_2 {
        val step6 = b_2()
        step6.k(getString(R.string.setup_tournament_step6_title))
        val tournamentCategoriesFragment = TournamentCategoriesFragment()
        tournamentCategoriesFragment.listener = object : StepFragment.StepValidityListener {
            override fun onStepInvalid() {
                step6.m(false)
            }

            override fun onStepValid() {
                step6.m(true)
            }
        }
        step6.j(tournamentCategoriesFragment)
        step6.o(tournamentCategoriesFragment)
        step6.m(false)
        return step6
    }

    private fun createStandardStep6(): b_2 {
        val step6 = b_2()
        step6.k(getString(R.string.setup_tournament_step6_title))
        val categoriesFragment = CategoriesFragment()
        categoriesFragment.listener = object : StepFragment.StepValidityListener {
            override fun onStepInvalid() {
                step6.m(false)
            }

            override fun onStepValid() {
                step6.m(true)
            }
        }
        step6.j(categoriesFragment)
        step6.o(categoriesFragment)
        step6.m(false)
        return step6
    }

    override fun onInitialize(activityPresenter: ActivityPresenter?) {
        super.onInitialize(activityPresenter)
        val builder = SteppersView.a_2()
        // The builder is configured before it is handed to the view. Then c(builder), d(steps) and
        // a() run in that order.
        builder.h(this)
        builder.g(this)
        builder.f(supportFragmentManager)
        // The insertion order fixes the indices. The standard categories step sits at index 5, so
        // a fresh setup counts as standard until bracket is picked.
        this.steps.add(this.createStep1())
        this.steps.add(this.createStep2())
        this.steps.add(this.createStep3())
        this.steps.add(this.createStep4())
        this.steps.add(this.createStep5())
        this.steps.add(this.createStandardStep6())
        this.steps.add(this.createFinalStep())
        val steppersView = steppersView
        steppersView?.c(builder)
        steppersView?.d(this.steps)
        steppersView?.a()
        this.showExistingDialog()
        val extras = Bundle()
        // Asks CheckAndUpdateIntentService to download user data. The asset task below reports
        // back through handleTaskResult as TaskType.UpdateAssets.
        extras.putBoolean("download_user_data", true)
        this.navigateTo(CheckAndUpdateIntentService::class.java, extras, null)
        this.submitTask(UpdateSetUpAssetsTask(this.getName()))
    }

    override fun newActivityState(): ActivityPresenter {
        return ActivityPresenter()
    }

    protected fun cancelTournament() {
        EventBus.getDefault().post(TournamentSetupCancelledEvent())
        // Clears the presenter's action taker after posting the cancel event.
        presenter.setActionTaker(null)
    }

    override fun finishActivity() {
        // Posts the cancel event and clears the action taker before the base finish.
        this.cancelTournament()
        super.finishActivity()
    }

    override fun refresh() {
        TournamentNavigator.openNewTournamentSummary(this)
    }

    // Step 6 and the rounds step depend on the selected tournament type.
    override fun onTournamentTypeSelected(tournamentType: TournamentType) {
        // The current type is read from the fragment at index 5: CategoriesFragment means
        // standard, anything else means bracket.
        val tournamentType2 = if ((this.steps[5] as b_2).a() is CategoriesFragment) TournamentType.standard else TournamentType.bracket
        // Picking the type already in place changes nothing, so the rounds step is never inserted
        // twice.
        if (tournamentType != tournamentType2) {
            when (tournamentType) {
                TournamentType.bracket -> {
                    // Standard to bracket: index 5 is replaced and rounds are inserted at 6, ahead
                    // of the final step. Seven steps become eight.
                    this.steps[5] = this.createBracketStep6()
                    steps.add(6, this.createRoundsStep())
                    val steppersView = steppersView
                    steppersView?.b()
                }
                TournamentType.standard -> {
                    this.steps[5] = this.createStandardStep6()
                    // Rounds are removed by fragment type rather than by index, which brings eight
                    // steps back to seven.
                    this.steps.removeAll { it.a() is BracketRoundsFragment }
                    val steppersView2 = steppersView
                    steppersView2?.b()
                }
            }
        }
    }

    override fun onCancelRequested() {
        // The return value is ignored. The confirmation dialog is the only effect.
        isBackBlocked()
    }

    override fun handleFlag(dialogFragment: DialogFragment, confirm: Boolean): Boolean {
        // Confirming posts the cancel event before navigating back. Any other answer goes to the
        // base handler.
        if (confirm) {
            cancelTournament()
            this.onBackPressed()
            return true
        }
        return super.handleFlag(dialogFragment, confirm)
    }

    override fun isBackBlocked(): Boolean {
        // A "dialog_text" extra overrides the default confirmation text.
        val string = intent.getStringExtra("dialog_text") ?: getString(R.string.cancel_tournament_are_you_sure)
        showMessageDialog(getString(R.string.are_you_sure), string, true)
        // Always true, so back is always intercepted and replaced by the confirmation dialog.
        return true
    }

    override fun handleTaskResult(remoteTask: RemoteTask?) {
        // Only UpdateAssets results are acted on. Null tasks and other types are ignored.
        if (remoteTask?.type != null) {
            when (remoteTask.type) {
                TaskType.UpdateAssets -> showAssetUpdateError(remoteTask)
                else -> { }
            }
        }
    }

    override fun onSetupViews() {
        setSupportActionBar(findViewById(R.id.my_toolbar))
        val supportActionBar = supportActionBar
        supportActionBar?.v(R.string.setup_tournament_title)
    }

    override fun onClick(view: View) {
        if (!isActive) {
            return
        }
        view.id
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        this.readStepNumber(intent)
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == 16908332) {
            // When inactive, returns false without showing a dialog. When active, shows the
            // confirmation dialog and consumes the event.
            return when {
                !isActive -> false
                else -> isBackBlocked()
            }
        }
        return super.onOptionsItemSelected(menuItem)
    }

    override fun onStart() {
        super.onStart()
        // A request stored by onNewIntent is consumed once, on the next onStart.
        if (stepNumberRequest >= 0) {
            val steppersView = steppersView
            steppersView?.a()
            stepNumberRequest = -1
        }
    }

    override fun onProgress(dialog: DialogFragment?, message: String?, progress: Long) {
        val actionTaker = actionTaker
        // Progress is dropped when there is no current action taker.
        actionTaker?.onProgress(dialog, message, progress)
    }

    override fun canHandle(dialogFragment: DialogFragment): Boolean {
        // The base result is ignored.
        super.canHandle(dialogFragment)
        // Missing arguments give null, which is not 1, so the dialog is not handled here.
        val intType = dialogFragment.arguments?.getInt("int_type")
        return when {
            // Only dialogs whose int_type is 1 are handled; they finish the activity.
            intType != 1 -> false
            else -> {
                this.finish()
                true
            }
        }
    }

    override fun showHome(skipFragment: Boolean): Boolean {
        // Home is always routed to the confirmation dialog, whatever skipFragment is.
        isBackBlocked()
        return true
    }

    companion object
}
