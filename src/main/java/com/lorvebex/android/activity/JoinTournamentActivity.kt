/*
 * Runs a three-step tournament payment flow, with personal info, fee and checkout steps, in a
 * stepper, after looking up the tournament by the "tournament_id" extra in the local Room
 * database; if no tournament is found, the activity closes at once. The tournament is held in a
 * CheckoutViewModel and exposed through getTournament. An interstitial ad loads during
 * initialization, and showAdOverlay keeps its callback in pendingAction, running it immediately
 * when no ad is loaded, or else after the ad is dismissed, fails to show or is clicked. Activity
 * results and the stepper's finish event are forwarded to the current action taker.
 */
package com.lorvebex.android.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import app.base.TextFieldFragment
import app.base.TextFieldFragment.StepValidityListener
import app.checkout.CheckoutViewModel
import app.join.personal.CheckoutFragment
import app.join.personal.PersonalInfoFragment
import app.join.personal.TournamentFeeFragment
import app.model.BaseFlags
import app.session.SessionScreen
import state.ActivityPresenter
import com.lorvebex.android.R
import com.lorvebex.android.activity.base.BaseStepperActivity
import com.lorvebex.android.model.Tournament
import com.lorvebex.android.room.FDRoomDatabase
import com.lorvebex.android.utils.AdEvents
import com.lorvebex.android.utils.CrashReporter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.analytics.FirebaseAnalytics
import app.base.BaseFragment
import me.drozdzynski.library.steppers.SteppersItem
import me.drozdzynski.library.steppers.SteppersView

class JoinTournamentActivity : BaseStepperActivity<ActivityPresenter, BaseFlags>(), View.OnClickListener,
    SteppersView.OnFinishListener, SessionScreen, SteppersView.OnCancelListener, SteppersItem.OnStepReachedListener {

    private val viewModel: CheckoutViewModel by viewModels()
    /**
     * Registered as a field initializer, so registration happens during construction, before the
     * activity starts, as the Activity Result API requires.
     */
    val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult())
        { result: ActivityResult ->
            onActivityResultInternal(result)
        }

    private var interstitialAd: InterstitialAd? = null
    private lateinit var analytics: FirebaseAnalytics
    private var pendingAction: (() -> Unit)? = null

    /**
     * -1 means no step request is pending; onStart acts only on values of 0 or more.
     */
    private var stepNumber = -1;

    /**
     * If there is no action taker, the result is dropped.
     */
    private fun onActivityResultInternal(result: ActivityResult) {
        actionTaker?.onResult(result)
    }

    /**
     * The checkout step's continue button starts enabled and then follows the validity reports
     * from CheckoutFragment.
     */
    private fun createPaymentStep3(): SteppersItem {
        val step = SteppersItem()

        val title = getString(R.string.tourney_payment_step3_title)
        step.setLabel(title)

        val fragment: TextFieldFragment<BaseFlags> = CheckoutFragment()
        fragment.setListener(object : StepValidityListener {
            override fun onStepValid() {
                step.setPositiveButtonEnable(true)
            }

            override fun onStepInvalid() {
                step.setPositiveButtonEnable(false)
            }
        })

        step.setFragment(fragment)
        step.setPositiveButtonEnable(true)
        return step
    }

    /**
     * Only a non-negative "step_number" overwrites stepNumber; a missing key reads as -1 and keeps
     * the current value.
     */
    private fun readStepNumber(intent: Intent) {
        intent.extras?.let { extras ->
            var i = extras.getInt("step_number", -1)
            if (i >= 0) {
                stepNumber = i
            }
        }
    }

    /**
     * This step has no validity listener, so its continue button stays enabled; the fragment is
     * also registered to be told when the step is left.
     */
    private fun createPaymentStep1(): SteppersItem {
        val step = SteppersItem()
        val title = getString(R.string.tourney_payment_step1_title)
        step.setLabel(title)

        val fragment: BaseFragment = PersonalInfoFragment()
        step.setFragment(fragment)
        step.setOnLeaveListener(fragment)

        step.setPositiveButtonEnable(true)

        return step
    }

    /**
     * This is the only step that reports back to the activity through onStepReached.
     */
    private fun createPaymentStep2(): SteppersItem {
        val step = SteppersItem()
        val title = getString(R.string.tourney_payment_step2_title)
        step.setLabel(title)

        val fragment: BaseFragment = TournamentFeeFragment()
        fragment.setListener(object : StepValidityListener {
            override fun onStepValid() {
                step.setPositiveButtonEnable(true)
            }

            override fun onStepInvalid() {
                step.setPositiveButtonEnable(false)
            }
        })

        step.setOnStepReachedListener(this)

        step.setFragment(fragment)
        step.setOnLeaveListener(fragment)

        // The listener set above switches the continue button on and off as TournamentFeeFragment
        // reports validity.
        step.setPositiveButtonEnable(false)

        return step
    }

    override fun onInitialize(presenter: ActivityPresenter?) {
        analytics = FirebaseAnalytics.getInstance(this)

        // Long.MIN_VALUE serves as the marker for an absent extra before the database lookup.
        val id = intent.getLongExtra("tournament_id", Long.MIN_VALUE)
        CrashReporter.log2("joining tournament mOnCreate with ID $id")

        val tourney = FDRoomDatabase.getInstance().getSecondaryDao()
            .findById(id)
        val checkoutViewModel = viewModel
        // Finishing here, before super.onInitialize, means the stepper and the ad are never set up
        // for a missing tournament.
        if (tourney == null) {
            finish()
            return
        }

        checkoutViewModel.setTournament(tourney)

        super.onInitialize(presenter)

        val builder = SteppersView.Config()
        val pay = getString(R.string.tourney_pay)
        builder.setContinueLabel(3, pay)
        builder.setOnFinishListener(this)
        builder.setOnCancelListener(this)
        builder.setFragmentManager(supportFragmentManager)

        // Steps are added in this order, so stepIndex 1 in onStepReached is the TournamentFeeFragment
        // step. That step is the only one created with its continue button off.
        steps.add(createPaymentStep1())
        steps.add(createPaymentStep2())
        steps.add(createPaymentStep3())

        // The config and items must be set before build() so the stepper is built with all three
        // steps.
        steppersView?.setConfig(builder)
        steppersView?.setItems(steps)
        steppersView?.build()

        val adRequest: AdRequest = AdRequest.Builder().build()
        // Loading is asynchronous, so until onAdLoaded runs, interstitialAd stays null and
        // showAdOverlay runs its action without an ad.
        InterstitialAd.load(
            this, getString(R.string.adunitid_join), adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad

                    interstitialAd?.let { ad ->
                        ad.fullScreenContentCallback = object :
                            FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d(
                                    "BaseStateSavingActivity",
                                    "Ad was dismissed."
                                )
                                analytics.logEvent(AdEvents.CLOSED_EVENT, Bundle())

                                runPendingAction()
                            }

                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                // Called when fullscreen content failed to show.
                                Log.d(
                                    "BaseStateSavingActivity",
                                    "Ad failed to show."
                                )

                                runPendingAction()
                            }

                            override fun onAdShowedFullScreenContent() {
                                Log.d(
                                    "BaseStateSavingActivity",
                                    "Ad showed fullscreen content."
                                )
                            }

                            override fun onAdClicked() {
                                analytics.logEvent(AdEvents.CLICK_EVENT, Bundle())

                                runPendingAction()
                            }
                        }
                    }

                    Log.i("BaseStateSavingActivity", "onAdLoaded")
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.i("BaseStateSavingActivity", adError.message)
                    // After a failed load, showAdOverlay falls back to running the pending action
                    // directly.
                    interstitialAd = null
                }
            })
    }

    /**
     * The action is run and then cleared. Because of this, dismiss, show failure and click
     * together invoke it at most once per showAdOverlay call.
     */
    fun runPendingAction() {
        if (pendingAction != null) {
            pendingAction!!()
            pendingAction = null
        }
    }

    /**
     * Makes the stepper adapter redraw its steps, for example after step state changes outside the
     * stepper.
     */
    fun refreshStepperAdapter() {
        val adapter = this.steppersView?.getSteppersAdapter()
        adapter?.notifyDataSetChanged()
    }

    /**
     * Hook called from both onBackPressed and finishActivity; it does nothing here.
     */
    open fun onLeaveFlow() {}

    override fun getTournament(): Tournament? =
        viewModel.getTournament();

    /**
     * The alert appears only while the activity is active, so reaching the fee step in the
     * background shows nothing.
     */
    override fun onStepReached(stepIndex: Int) {
        if (stepIndex == 1) {
            if (isActive) {
                val title = getString(R.string.setup_tournament_divisions)
                val message = getString(R.string.setup_tournament_questionmark)

                showAlert(title, message)
            }
        }
    }

    override fun finishActivity() {
        onLeaveFlow()
        super.finishActivity()
    }

    /**
     * A second call made before the first action runs replaces it, so only the latest action is
     * invoked.
     */
    override fun showAdOverlay(onUserSeenAd: () -> Unit) {
        this.pendingAction = onUserSeenAd

        if (null == interstitialAd) {
            runPendingAction()
        } else {
            interstitialAd?.show(this)
        }
    }

    /**
     * Only an action taker that implements OnFinishListener receives the finish event; any other
     * taker ignores it.
     */
    override fun onFinish() {
        actionTaker.let { taker ->
            if (taker is SteppersView.OnFinishListener) {
                taker.onFinish()
            }
        }
    }

    override fun getName(): String {
        return "JoinTournamentActivity"
    }

    /**
     * Cancelling goes through onBackPressed, so onLeaveFlow runs the same way as on a back press.
     */
    override fun onCancel() {
        onBackPressed()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_stepper
    }

    override fun onSetupViews() {
        val toolbar = findViewById<Toolbar>(R.id.my_toolbar)
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        actionBar?.setTitle(R.string.tourney_payment_title)
    }

    override fun onBackPressed() {
        onLeaveFlow()

        super.onBackPressed()
    }

    override fun onClick(view: View) {
        if (isActive) {
            return
        }

        when (view.id) {
        }
    }

    /**
     * The step number read here is acted on at the next onStart.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        readStepNumber(intent);
    }

    override fun onStart() {
        super.onStart()

        // A step number received through onNewIntent triggers steppersView.build() once, and then
        // the request is cleared.
        if (stepNumber >= 0) {
            steppersView?.build()
            stepNumber = -1;
        }
    }

    override fun newActivityState() = ActivityPresenter()
}
