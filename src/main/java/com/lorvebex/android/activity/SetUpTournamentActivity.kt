/*
 * Runs a multi-step tournament setup wizard on a SteppersView. Each step is a SteppersItem paired
 * with a fragment whose validity callbacks turn that step's continue button on and off.
 * onInitialize puts the standard seven steps into the base class's steps list and registers this
 * activity as the view's finish and cancel listener. It then starts CheckAndUpdateIntentService
 * and submits an UpdateSetUpAssetsTask, whose result comes back through handleTaskResult. Choosing
 * a tournament type swaps step 6 and adds or drops the rounds step, so steps is mutable state
 * shared by onInitialize, onTournamentTypeSelected and the view. Cancel, the toolbar home button
 * and showHome all open a confirmation dialog.
 */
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
import app.base.TextFieldFragment
import app.fragments.FragmentProgressListener
import me.drozdzynski.library.steppers.SteppersItem
import me.drozdzynski.library.steppers.SteppersView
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

class SetUpTournamentActivity : BaseStepperActivity<ActivityPresenter, BaseFlags>(), View.OnClickListener, Refreshable, StepperCallback, SteppersItem.OnStepReachedListener, StepperController, FragmentProgressListener {
    /**
     * Holds a step index from a relaunch intent, or -1 when none is pending. Only whether it is
     * non-negative is read, in onStart, which rebuilds the stepper and resets it to -1.
     */
    private var stepNumberRequest = -1

    override fun getLayoutId(): Int {
        return R.layout.activity_stepper
    }

    override fun getName(): String {
        return "SetUpTournamentActivity"
    }

    /**
     * A negative value is ignored just like a missing one, so any earlier pending request stays in
     * place. For example, -5 leaves a previous 2 untouched.
     */
    private fun readStepNumber(intent: Intent) {
        val extras = intent.extras
        if (extras != null) {
            // An intent with extras but no "step_number" records no request.
            val stepNumber = extras.getInt("step_number", -1)
            if (stepNumber >= 0) {
                this.stepNumberRequest = stepNumber
            }
        }
    }

    override fun onStepReached(step: Int) {
        // Only the divisions step (index 3) triggers the divisions hint, and only while the
        // activity is active.
        if (step == 3 && isActive) {
            AppUtils.showDivisionsHintIfNeeded(this, true)
        }
    }

    /**
     * Handles UpdateAssets task results. The progress dialog is dismissed on every call, but an
     * error dialog appears only for a null or failed task. An error type of 3 picks the not-online
     * message; a missing error type or any other value, such as 5, picks the generic one. Both
     * dialogs pass 1 as the second argument.
     */
    private fun showAssetUpdateError(remoteTask: RemoteTask?) {
        dismissProgressDialog()
        if (remoteTask == null || !remoteTask.isSuccess) {
            val errorType = remoteTask?.errorType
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
     * Builds the bracket rounds step, which only onTournamentTypeSelected adds, when bracket is
     * chosen. The fragment's validity callbacks toggle this item's continue button, and the
     * fragment is also the step's leave listener.
     */
    private fun createRoundsStep(): SteppersItem {
        val step7 = SteppersItem()
        step7.setLabel(getString(R.string.setup_tournament_step7_rounds))
        val bracketRoundsFragment = BracketRoundsFragment()
        bracketRoundsFragment.setListener(object : TextFieldFragment.StepValidityListener {
            override fun onStepInvalid() {
                step7.setPositiveButtonEnable(false)
            }

            override fun onStepValid() {
                step7.setPositiveButtonEnable(true)
            }
        })
        step7.setFragment(bracketRoundsFragment)
        step7.setOnLeaveListener(bracketRoundsFragment)
        // Starts with continue off until the fragment reports onStepValid.
        step7.setPositiveButtonEnable(false)
        return step7
    }

    /**
     * Builds the closing step, which stays last in steps in both modes. Its continue button stays
     * off until FinalStepFragment reports valid.
     */
    private fun createFinalStep(): SteppersItem {
        val step8 = SteppersItem()
        step8.setLabel(getString(R.string.setup_tournament_step_final_title))
        val finalStepFragment = FinalStepFragment()
        finalStepFragment.setListener(object : TextFieldFragment.StepValidityListener {
            override fun onStepInvalid() {
                step8.setPositiveButtonEnable(false)
            }

            override fun onStepValid() {
                step8.setPositiveButtonEnable(true)
            }
        })
        step8.setFragment(finalStepFragment)
        step8.setOnLeaveListener(finalStepFragment)
        step8.setPositiveButtonEnable(false)
        return step8
    }

    /**
     * Builds the contact info step, first in the sequence. As in every factory here, the anonymous
     * listener captures its own local item, so a fragment can only enable the button of the step
     * it belongs to.
     */
    private fun createStep1(): SteppersItem {
        val step1 = SteppersItem()
        step1.setLabel(getString(R.string.setup_tournament_step1_title))
        val contactInfoFragment = ContactInfoFragment()
        contactInfoFragment.setListener(object : TextFieldFragment.StepValidityListener {
            override fun onStepInvalid() {
                step1.setPositiveButtonEnable(false)
            }

            override fun onStepValid() {
                step1.setPositiveButtonEnable(true)
            }
        })
        step1.setFragment(contactInfoFragment)
        step1.setOnLeaveListener(contactInfoFragment)
        step1.setPositiveButtonEnable(false)
        return step1
    }

    /**
     * Builds the tournament info step at index 1. Continue stays off until the fragment calls
     * onStepValid.
     */
    private fun createStep2(): SteppersItem {
        val step2 = SteppersItem()
        step2.setLabel(getString(R.string.setup_tournament_step2_title))
        val tournamentInfoFragment = TournamentInfoFragment()
        tournamentInfoFragment.setListener(object : TextFieldFragment.StepValidityListener {
            override fun onStepInvalid() {
                step2.setPositiveButtonEnable(false)
            }

            override fun onStepValid() {
                step2.setPositiveButtonEnable(true)
            }
        })
        step2.setFragment(tournamentInfoFragment)
        step2.setOnLeaveListener(tournamentInfoFragment)
        step2.setPositiveButtonEnable(false)
        return step2
    }

    /**
     * Builds the tournament type step at index 2.
     */
    private fun createStep3(): SteppersItem {
        val step3 = SteppersItem()
        step3.setLabel(getString(R.string.setup_tournament_step3_title))
        val tournamentTypeFragment = TournamentTypeFragment()
        tournamentTypeFragment.setListener(object : TextFieldFragment.StepValidityListener {
            override fun onStepInvalid() {
                step3.setPositiveButtonEnable(false)
            }

            override fun onStepValid() {
                step3.setPositiveButtonEnable(true)
            }
        })
        step3.setFragment(tournamentTypeFragment)
        step3.setOnLeaveListener(tournamentTypeFragment)
        // Unlike most steps, the type step starts with continue on, not waiting for onStepValid.
        step3.setPositiveButtonEnable(true)
        return step3
    }

    /**
     * Builds the divisions step at index 3. This is the only step whose arrival is reported to
     * onStepReached.
     */
    private fun createStep4(): SteppersItem {
        val step4 = SteppersItem()
        step4.setLabel(getString(R.string.setup_tournament_step4_title))
        val divisionSetupFragment = DivisionSetupFragment()
        divisionSetupFragment.setListener(object : TextFieldFragment.StepValidityListener {
            override fun onStepInvalid() {
                step4.setPositiveButtonEnable(false)
            }

            override fun onStepValid() {
                step4.setPositiveButtonEnable(true)
            }
        })
        // Only step 4 calls setNotifyEveryVisit(true) and registers this activity through
        // setOnStepReachedListener. The activity implements SteppersItem.OnStepReachedListener for
        // that call.
        step4.setNotifyEveryVisit(true)
        step4.setOnStepReachedListener(this)
        step4.setFragment(divisionSetupFragment)
        step4.setOnLeaveListener(divisionSetupFragment)
        // Starts with continue on, like the type step.
        step4.setPositiveButtonEnable(true)
        return step4
    }

    /**
     * Builds the species step at index 4. Continue waits for the fragment's onStepValid.
     */
    private fun createStep5(): SteppersItem {
        val step5 = SteppersItem()
        step5.setLabel(getString(R.string.setup_tournament_step5_title))
        val speciesSetupFragment = SpeciesSetupFragment()
        speciesSetupFragment.setListener(object : TextFieldFragment.StepValidityListener {
            override fun onStepInvalid() {
                step5.setPositiveButtonEnable(false)
            }

            override fun onStepValid() {
                step5.setPositiveButtonEnable(true)
            }
        })
        step5.setFragment(speciesSetupFragment)
        step5.setOnLeaveListener(speciesSetupFragment)
        step5.setPositiveButtonEnable(false)
        return step5
    }

    /**
     * Bracket version of the step at index 5. It has the same label as the standard one but uses a
     * TournamentCategoriesFragment, and onTournamentTypeSelected reads that fragment class to tell
     * the current type.
     */
    private fun createBracketStep6(): SteppersItem {
        val step6 = SteppersItem()
        step6.setLabel(getString(R.string.setup_tournament_step6_title))
        val tournamentCategoriesFragment = TournamentCategoriesFragment()
        tournamentCategoriesFragment.setListener(object : TextFieldFragment.StepValidityListener {
            override fun onStepInvalid() {
                step6.setPositiveButtonEnable(false)
            }

            override fun onStepValid() {
                step6.setPositiveButtonEnable(true)
            }
        })
        step6.setFragment(tournamentCategoriesFragment)
        step6.setOnLeaveListener(tournamentCategoriesFragment)
        step6.setPositiveButtonEnable(false)
        return step6
    }

    /**
     * Standard version of the step at index 5, built with a CategoriesFragment. onInitialize
     * installs this version, so a new wizard starts in standard mode.
     */
    private fun createStandardStep6(): SteppersItem {
        val step6 = SteppersItem()
        step6.setLabel(getString(R.string.setup_tournament_step6_title))
        val categoriesFragment = CategoriesFragment()
        categoriesFragment.setListener(object : TextFieldFragment.StepValidityListener {
            override fun onStepInvalid() {
                step6.setPositiveButtonEnable(false)
            }

            override fun onStepValid() {
                step6.setPositiveButtonEnable(true)
            }
        })
        step6.setFragment(categoriesFragment)
        step6.setOnLeaveListener(categoriesFragment)
        step6.setPositiveButtonEnable(false)
        return step6
    }

    override fun onInitialize(activityPresenter: ActivityPresenter?) {
        super.onInitialize(activityPresenter)
        val builder = SteppersView.Config()
        // The builder is configured before it is handed to the view. Then setConfig, setItems and
        // build run in that order.
        builder.setOnFinishListener(this)
        builder.setOnCancelListener(this)
        builder.setFragmentManager(supportFragmentManager)
        // Appends steps in display order, giving seven steps indexed 0 to 6: contact, info, type,
        // divisions, species, standard categories, final. onStepReached and
        // onTournamentTypeSelected rely on these positions.
        this.steps.add(this.createStep1())
        this.steps.add(this.createStep2())
        this.steps.add(this.createStep3())
        this.steps.add(this.createStep4())
        this.steps.add(this.createStep5())
        this.steps.add(this.createStandardStep6())
        this.steps.add(this.createFinalStep())
        // If steppersView is null, the three calls below are skipped and the steps are never
        // shown.
        val steppersView = steppersView
        steppersView?.setConfig(builder)
        steppersView?.setItems(this.steps)
        steppersView?.build()
        this.showExistingDialog()
        // After the view is built, the asset work starts. The service is launched with
        // download_user_data set to true, and the task, tagged with this activity's name, reports
        // back through handleTaskResult.
        val extras = Bundle()
        extras.putBoolean("download_user_data", true)
        this.navigateTo(CheckAndUpdateIntentService::class.java, extras, null)
        this.submitTask(UpdateSetUpAssetsTask(this.getName()))
    }

    override fun newActivityState(): ActivityPresenter {
        return ActivityPresenter()
    }

    /**
     * Called from finishActivity and from a confirmed cancel in handleFlag. It posts on the
     * default EventBus and clears the presenter's action taker.
     */
    protected fun cancelTournament() {
        EventBus.getDefault().post(TournamentSetupCancelledEvent())
        presenter?.setActionTaker(null)
    }

    override fun finishActivity() {
        this.cancelTournament()
        super.finishActivity()
    }

    /**
     * Opens the new tournament summary through TournamentNavigator instead of reloading this
     * screen.
     */
    override fun refresh() {
        TournamentNavigator.openNewTournamentSummary(this)
    }

    // Step 6 and the rounds step depend on the selected tournament type.
    override fun onTournamentTypeSelected(tournamentType: TournamentType) {
        // Infers the current type from the class of the fragment at index 5: a CategoriesFragment
        // means standard, anything else means bracket. Picking the type already in place changes
        // nothing.
        val tournamentType2 = if (this.steps[5].fragment is CategoriesFragment) TournamentType.standard else TournamentType.bracket
        if (tournamentType != tournamentType2) {
            when (tournamentType) {
                // Starting from the 7 standard steps, index 5 is replaced and the rounds step goes
                // in at index 6. That pushes the final step to index 7, for 8 steps in all.
                TournamentType.bracket -> {
                    this.steps[5] = this.createBracketStep6()
                    steps.add(6, this.createRoundsStep())
                    val steppersView = steppersView
                    steppersView?.notifyStepsChanged()
                }
                // Index 5 goes back to a CategoriesFragment, and every rounds step is removed by
                // fragment class. So 8 steps shrink to 7, with the final step back at index 6.
                TournamentType.standard -> {
                    this.steps[5] = this.createStandardStep6()
                    this.steps.removeAll { it.fragment is BracketRoundsFragment }
                    val steppersView2 = steppersView
                    steppersView2?.notifyStepsChanged()
                }
            }
        }
    }

    /**
     * The returned value is ignored; the call only shows the confirmation dialog.
     */
    override fun onCancelRequested() {
        isBackBlocked()
    }

    /**
     * A confirmed dialog cancels the setup and then goes back. A declined dialog is passed to the
     * base class.
     */
    override fun handleFlag(dialogFragment: DialogFragment, confirm: Boolean): Boolean {
        if (confirm) {
            cancelTournament()
            this.onBackPressed()
            return true
        }
        return super.handleFlag(dialogFragment, confirm)
    }

    /**
     * Always returns true, so back navigation never proceeds without the dialog. The message comes
     * from the intent's dialog_text extra, or the default cancel question when that extra is
     * absent.
     */
    override fun isBackBlocked(): Boolean {
        val string = intent.getStringExtra("dialog_text") ?: getString(R.string.cancel_tournament_are_you_sure)
        showMessageDialog(getString(R.string.are_you_sure), string, true)
        return true
    }

    /**
     * Only UpdateAssets results are acted on. Null tasks, null types and all other types are
     * dropped.
     */
    override fun handleTaskResult(remoteTask: RemoteTask?) {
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
        supportActionBar?.setTitle(R.string.setup_tournament_title)
    }

    override fun onClick(view: View) {
        if (!isActive) {
            return
        }
        view.id
    }

    /**
     * A relaunch delivers its step request here, and onStart acts on it the next time it runs.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        this.readStepNumber(intent)
    }

    /**
     * While active, the toolbar's up button is consumed by the cancel confirmation. When inactive
     * it returns false, so the up button is not handled here. Other items go to the base class.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == android.R.id.home) {
            return when {
                !isActive -> false
                else -> isBackBlocked()
            }
        }
        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * When a step request is pending, the stepper is rebuilt and the request is cleared, so a
     * later start does not rebuild again.
     */
    override fun onStart() {
        super.onStart()
        if (stepNumberRequest >= 0) {
            val steppersView = steppersView
            steppersView?.build()
            stepNumberRequest = -1
        }
    }

    /**
     * Forwards progress updates to the current action taker, if there is one.
     */
    override fun onProgress(dialog: DialogFragment?, message: String?, progress: Long) {
        val actionTaker = actionTaker
        actionTaker?.onFragmentRecreate(dialog, message, progress)
    }

    /**
     * The base result is ignored. A dialog whose int_type argument is 1 finishes the activity and
     * counts as handled. Missing arguments give null, which is not 1, so the method returns false.
     */
    override fun canHandle(dialogFragment: DialogFragment): Boolean {
        super.canHandle(dialogFragment)
        val intType = dialogFragment.arguments?.getInt("int_type")
        return when {
            intType != 1 -> false
            else -> {
                this.finish()
                true
            }
        }
    }

    /**
     * Always opens the cancel confirmation and reports the event handled, whatever skipFragment
     * is.
     */
    override fun showHome(skipFragment: Boolean): Boolean {
        isBackBlocked()
        return true
    }

    companion object
}
