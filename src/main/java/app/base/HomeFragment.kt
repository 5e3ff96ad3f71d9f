/*
 * Shows the home screen: a list of tournament headers from HomeViewModel, two buttons that open
 * the fish-in and set-up flows, a banner ad and pull-to-refresh. initFromState wires the views,
 * the ad and the LiveData observer. The observer keeps the list current and uses loadingState's
 * tried-to-download flag so that an empty list triggers at most one sync request before the
 * loading overlay is hidden. onResultWithIntent runs when a sync finishes; it stops the refresh
 * spinner for tournament syncs and clears the overlay. Header taps, header actions and dialog
 * results are routed through TournamentNavigator using the dialog controller.
 */
package app.base

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapters.TournamentAction
import app.adapters.TournamentHeaderAdapter
import app.model.BaseFlags
import app.model.PlainFlags
import app.navigation.TournamentNavigator
import app.screens.ScreenType
import app.sync.SyncAdapter2
import app.sync.SyncAdapter2.SyncType
import app.viewmodels.HomeViewModel
import com.lorvebex.android.R
import com.lorvebex.android.model.TournamentHeader
import com.lorvebex.android.room.FDRoomDatabase
import com.lorvebex.android.utils.AdEvents
import com.lorvebex.android.utils.AppUtils
import com.lorvebex.android.utils.Logs
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.firebase.analytics.FirebaseAnalytics

class HomeFragment : TournamentFragment<PlainFlags>(), View.OnClickListener,
    TournamentHeaderAdapter.OnHeaderClickListener, SwipeRefreshLayout.OnRefreshListener {

    private var fishButton: Button? = null
    private var setUpButton: Button? = null
    private var recyclerView: RecyclerView? = null
    private var overlayView: View? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var adapter: TournamentHeaderAdapter? = null
    private var adView: AdView? = null
    private var analytics: FirebaseAnalytics? = null
    private var mainHandler: Handler? = null
    private val viewModel: HomeViewModel by viewModels()

    override fun getFragmentType(): ScreenType {
        return ScreenType.Home
    }

    override fun createDefaultState(): PlainFlags {
        return PlainFlags()
    }

    /**
     * Uses requireView(), so it must run after the fragment's view exists. The views must be
     * looked up before the observer is registered, because the observer's callback uses the
     * adapter, overlay and swipe layout.
     */
    override fun initFromState(state: BaseFlags?) {
        super.initFromState(state)

        mainHandler = Handler(Looper.getMainLooper())
        overlayView = requireView().findViewById(R.id.overlay_with_pb)
        swipeRefreshLayout = requireView().findViewById(R.id.swipe_container)
        swipeRefreshLayout?.setColorSchemeResources(R.color.primary_dark, R.color.accent, R.color.aqua)
        swipeRefreshLayout?.setOnRefreshListener(this)
        recyclerView = requireView().findViewById(R.id.recyclerview)
        fishButton = requireView().findViewById(R.id.fish_in_a_tournament)
        setUpButton = requireView().findViewById(R.id.set_up_a_tournament)
        fishButton?.setOnClickListener(this)
        setUpButton?.setOnClickListener(this)
        adapter = TournamentHeaderAdapter(requireActivity(), this)
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = LinearLayoutManager(activity)

        adView = requireView().findViewById(R.id.adView)
        Log.d("AdUnitId", adView?.adUnitId.toString())
        analytics = FirebaseAnalytics.getInstance(requireActivity())
        val adRequest = AdRequest.Builder().build()
        adView?.loadAd(adRequest)
        adView?.adListener = object : AdListener() {
            override fun onAdLoaded() {
                Log.d("Admob", "Ad loaded")
            }

            // Each failed load schedules another request 10000 ms later on the ad view, so
            // repeated failures keep retrying every ten seconds.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Retry loading the ad after ten seconds
                adView?.postDelayed({
                    val adRequest = AdRequest.Builder().build()
                    adView?.loadAd(adRequest)
                }, 10000)
            }

            override fun onAdOpened() {
                Log.d("Admob", "Ad opened")
            }

            override fun onAdClicked() {
                // Click and close events are sent to Firebase Analytics with an empty parameter
                // bundle.
                analytics?.logEvent(AdEvents.CLICK_EVENT, Bundle())
            }

            override fun onAdClosed() {
                analytics?.logEvent(AdEvents.CLOSED_EVENT, Bundle())
            }
        }

        val tournaments = viewModel.tournaments
        // Bound to viewLifecycleOwner, so updates stop when the fragment's view is destroyed. Each
        // emission replaces all adapter data and refreshes the whole list.
        tournaments.observe(viewLifecycleOwner) { headers ->
            adapter?.setHeaders(headers)
            adapter?.notifyDataSetChanged()
            val isEmpty = headers.isEmpty()
            val isSyncing = SyncAdapter2.isSyncActive(activity)
            // The refresh spinner stays visible while a sync is still active, so a partial result
            // does not end the pull-to-refresh animation early.
            if (!isSyncing) {
                swipeRefreshLayout?.setRefreshing(false)
            }
            if (isEmpty) {
                Log.d("Syncdebug", "Cursor is empty")
                // Request a download only once; afterwards hide the overlay when no sync is running
                if (!loadingState.isTriedToDownloadTournaments()) {
                    loadingState.setTriedToDownloadTournaments(true)
                    showOverlay()
                    Log.d("Syncdebug", "Requesting Tournaments sync")
                    SyncAdapter2.requestTournamentsRefresh(activity)
                } else {
                    if (!isSyncing) {
                        Log.d("Syncdebug", "Cursor is empty but we tried downloading already")
                        Log.d(LOG_TAG, "Requested once and tried to download tournaments")

                        hideOverlay()
                    }
                }
            } else {
                Log.d("Syncdebug", "Cursor is not empty")
                hideOverlay()
                // Clearing the flag once data exists means that if the list later becomes empty, a
                // fresh download is tried again. Example: the first empty emission sets the flag,
                // shows the overlay and requests a sync. Further empty emissions while that sync
                // runs do nothing. If the list is still empty once the sync stops, the overlay is
                // hidden and no second request is made.
                loadingState.setTriedToDownloadTournaments(false)
            }
        }


    }


    override fun onHeaderClick(tournament: TournamentHeader) {
        TournamentNavigator.openHomeTournament(controller, tournament)
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_home
    }

    override fun onResultWithIntent(success: Boolean, resultData: Intent) {
        Log.d("Syncdebug", "onSyncFinished in HomeFragment, this = $this")
        super.onResultWithIntent(success, resultData)
        // An identity check works for enum constants, since deserialized enums resolve to the same
        // instance. Only the TournamentsOnly and Everything sync types stop the spinner; other
        // sync types leave it as it is.
        if (resultData.getSerializableExtra("sync_type") === SyncType.TournamentsOnly || resultData.getSerializableExtra(
                "sync_type"
            ) === SyncType.Everything
        ) {
            swipeRefreshLayout?.setRefreshing(false)
        }
        Log.d("Syncdebug", "restarting loader on main thread, HF.this$this")
        // The overlay is hidden after any finished sync, whatever its type or success.
        if (overlayView?.visibility == View.VISIBLE) hideOverlay()
    }

    private fun hideOverlay() {
        overlayView?.visibility = View.GONE
    }

    private fun showOverlay() {
        overlayView?.visibility = View.VISIBLE
    }

    override fun onBackPressedHandled(): Boolean {
        return true
    }

    override fun isOptionEnabled(): Boolean {
        return true
    }

    override fun getName(): String {
        return NAME
    }

    override fun onHeaderAction(action: TournamentAction, tournamentHeader: TournamentHeader) {
        when (action) {
            // RESULTS and REHOST open dialog screens. INVITE shares the tournament id through the
            // controller's activity.
            TournamentAction.RESULTS -> TournamentNavigator.openHomeResults(getDialogController(), tournamentHeader)
            TournamentAction.INVITE -> AppUtils.shareTournament(
                controller!!.activity(),
                tournamentHeader.id
            )
            TournamentAction.REHOST -> {
                // REHOST needs the full tournament record, not just the header. If the secondary
                // DAO finds no row for the id, nothing happens.
                val tournament = FDRoomDatabase.getInstance()
                    .getSecondaryDao()
                    .findById(tournamentHeader.id)
                tournament?.let {
                    TournamentNavigator.openRehostTournament(getDialogController(), it)
                }
            }
        }
    }

    override fun onFragmentChanged(dialog: DialogFragment, which: Int) {
        // Only dialogs whose arguments mark them as the tell-your-friends dialog are handled;
        // results from any other dialog are ignored.
        if (dialog.arguments?.getBoolean("isTellYourFriendsDialog") == true) {
            // Button 2 goes on to the email-friends screen. Every other button just dismisses the
            // dialog.
            if (which == 2) {
                dialog.dismiss()
                // Long.MIN_VALUE marks a missing tournament_id. In that case the dialog is
                // dismissed without navigating.
                val id: Long = dialog.arguments?.getLong("tournament_id", Long.MIN_VALUE) ?: Long.MIN_VALUE
                if (id != Long.MIN_VALUE) {
                    TournamentNavigator.openHomeEmailFriends(getDialogController(), id)
                }
            } else {
                dialog.dismiss()
            }
        }
    }

    /**
     * Only requests the sync. The spinner is cleared later, either by the observer once no sync is
     * active or by onResultWithIntent.
     */
    override fun onRefresh() {
        SyncAdapter2.requestTournamentsRefresh(activity)
    }

    override fun onClick(view: View) {
        // Clicks are ignored unless the controller exists and is active, so the buttons do nothing
        // while navigation is unavailable.
        if (this.controller?.isActive == true) {
            when (view.id) {
                R.id.fish_in_a_tournament -> TournamentNavigator.openFishInATournament(
                    getDialogController()
                )
                R.id.set_up_a_tournament -> TournamentNavigator.openSetUpTournament(
                    getDialogController()
                )
            }
        }
    }

    override fun onStart() {
        // Makes the host activity rebuild its options menu when this screen becomes visible;
        // isOptionEnabled returns true here.
        activity?.invalidateOptionsMenu()
        super.onStart()
    }

    companion object {

        /**
         * Exposes the same name that getName returns, so it can be read without an instance.
         */
        val screenName: String
            get() = NAME
        private const val NAME = "HomeFragment"
        private val LOG_TAG = Logs.tagFor(HomeFragment::class.java)
    }
}
