/*
 * Hosts a fixed set of tab pages in a ViewPager linked to a TabLayout and routes activity-level
 * events to per-tab ActionTaker objects. Tabs register their taker into a slot indexed by tab
 * position through addActionTaker and clear it with removeActionTaker. Data changes, loading
 * changes and tournament changes go to every registered taker, while dialog callbacks and toolbar
 * menu taps go only to the taker of the page the pager currently shows. The TabLayout lookup in
 * onInitialize has to happen before initTabs, otherwise setUpViewPager links nothing to the pager.
 * Toolbar actions open the home, submissions or settings screens unless the visible tab claims
 * them.
 */
package com.lorvebex.android.activity.base

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import actions.ActionTaker
import actions.ActionTakerHost
import com.lorvebex.android.R
import com.lorvebex.android.activity.ContentActivity
import com.lorvebex.android.activity.HelperContentActivity
import com.lorvebex.android.model.Tournament
import com.google.android.material.tabs.TabLayout
import app.model.BaseFlags
import app.leaderboard.responses.RemoteTask
import app.host.TabbedHost
import state.ActivityPresenter
import app.screens.ScreenType

abstract class BaseTabActivity<AT : ActivityPresenter, FT : BaseFlags> : BaseFDActivity<AT, FT>(),
    TabbedHost {

    private var viewPager: ViewPager? = null
    private var isFreshStart: Boolean = false
    /**
     * One slot per tab position, where null means no taker is registered for that page;
     * initActionTakers sizes it from tabCount.
     */
    private var actionTakers: Array<ActionTaker?>? = null
    private var pagerAdapter: PagerAdapter? = null
    private var tabLayout: TabLayout? = null
    /**
     * Fixed at three pages; it also sizes the taker array and bounds every position check below.
     */
    override val tabCount: Int
        get() = 3
    open val layoutResId: Int = R.layout.activity_fragment_tabs

    override fun onInitialize(activityState: ActivityPresenter?) {
        setContentView(layoutResId)
        isFreshStart = activityState == null
        initActionTakers()
        setUpToolbar()
        // stateKeeper must already be non-null here; the controller set here is cleared again in
        // onDestroy.
        stateKeeper!!.setController(this)
        tabLayout = findViewById<View>(R.id.tabLayout) as TabLayout
    }

    override fun createActivityState(): ActivityPresenter? {
        return newActivityState()
    }

    override fun onDataChanged(refreshed: Boolean, intent: Intent?) {
        actionTakers?.takeIf { it.isNotEmpty() }?.forEach { it?.onResultWithIntent(refreshed, intent) }
    }

    /**
     * Out-of-range indexes are ignored: with three tabs, selectTab(3) or selectTab(-1) does
     * nothing, and with no TabLayout the bound is 0, so every index is ignored.
     */
    override fun selectTab(index: Int) {
        if (index < (tabLayout?.tabCount ?: 0) && index >= 0) {
            tabLayout?.getTabAt(index)?.select()
        }
    }

    /**
     * Delivery order is the activity itself if its name matches the receiver, then each registered
     * taker by name, then any taker with child fragments that can dispatch the result further
     * down. The first match returns true; false means nobody took the result.
     */
    override fun deliverTaskResult(result: RemoteTask): Boolean {
        if (name == result.receiver) {
            onResultReceived(result)
            return true
        }

        actionTakers?.takeIf { it.isNotEmpty() }?.forEach {
            if (it != null && it.name == result.receiver) {
                it.onEvent(result)
                return true
            } else if (it?.hasChildFragments() == true && (it as ActionTakerHost).dispatchEvent(result)) {
                return true
            }
        }
        return false
    }

    protected open fun onResultReceived(result: RemoteTask) {}

    /**
     * True only when the launching intent carries a "back_fragment_type" extra; its value is never
     * read.
     */
    open fun hasBackFragment(): Boolean {
        return intent.extras?.containsKey("back_fragment_type") == true
    }

    override fun onLoadingChanged(loading: Boolean) {
        super.onLoadingChanged(loading)
        // After the base class handles the change, each registered taker is told the new loading
        // state.
        actionTakers?.takeIf { it.isNotEmpty() }?.forEach {
            it?.onVisibilityChanged(loading)
        }
    }

    /**
     * Detaches the adapter and clears the tabs so a subclass can rebuild them; it looks the
     * TabLayout up again instead of using the field.
     */
    protected fun resetViews() {
        viewPager = findViewById<View>(R.id.viewpager) as ViewPager
        viewPager?.adapter = null
        val tabLayout = findViewById<View>(R.id.tabLayout) as TabLayout
        tabLayout.setupWithViewPager(null)
        tabLayout.removeAllTabs()
    }

    protected fun getTabLayout(): TabLayout? {
        return tabLayout
    }

    open fun getToolbarTitle(): String? {
        return null
    }

    /**
     * The base class gets the first chance; otherwise the dialog choice goes to the taker of the
     * visible page. A missing pager gives position -1, which fails the 0 until tabCount check, so
     * the result is false; an empty slot also gives false.
     */
    override fun handleIndex(dialog: DialogFragment, index: Int): Boolean {
        if (super.handleIndex(dialog, index)) {
            return true
        }
        val actionTakers = actionTakers
        if (actionTakers != null && actionTakers.isNotEmpty()) {
            val position = viewPager?.currentItem ?: -1
            if (position in 0 until tabCount) {
                actionTakers[position]?.run {
                    onFragmentChanged(dialog, index)
                    return true
                }
            }
        }
        return false
    }

    /**
     * Same routing as handleIndex, forwarding the entered text to the visible page's taker.
     */
    override fun handleText(dialog: DialogFragment, text: String): Boolean {
        if (super.handleText(dialog, text)) {
            return true
        }
        val actionTakers = actionTakers
        if (actionTakers != null && actionTakers.isNotEmpty()) {
            val position = viewPager?.currentItem ?: -1
            if (position in 0 until tabCount) {
                actionTakers[position]?.run {
                    onFragmentTag(dialog, text)
                    return true
                }
            }
        }
        return false
    }

    /**
     * Same routing as handleIndex, forwarding the checked state.
     */
    override fun handleFlag(dialog: DialogFragment, isChecked: Boolean): Boolean {
        if (super.handleFlag(dialog, isChecked)) {
            return true
        }
        val actionTakers = actionTakers
        if (actionTakers != null && actionTakers.isNotEmpty()) {
            val position = viewPager?.currentItem ?: -1
            if (position in 0 until tabCount) {
                actionTakers[position]?.run {
                    onFragmentToggled(dialog, isChecked)
                    return true
                }
            }
        }
        return false
    }

    /**
     * Replaces any existing array, which drops every registered taker.
     */
    protected fun initActionTakers() {
        actionTakers = Array(tabCount) { null }
    }

    /**
     * Unlike the handlers above, this needs a pager; when the visible page has a taker, that
     * taker's onFragmentRemoved is called and the dialog counts as handled.
     */
    override fun canHandle(dialog: DialogFragment): Boolean {
        if (super.canHandle(dialog)) {
            return true
        }
        val pager = viewPager
        if (pager != null) {
            val actionTakers = actionTakers
            if (actionTakers != null && actionTakers.isNotEmpty()) {
                val position = pager.currentItem
                if (position in 0 until tabCount) {
                    actionTakers[position]?.run {
                        onFragmentRemoved(dialog)
                        return true
                    }
                }
            }
        }
        return false
    }

    override fun handleBackPress() {
        super.onBackPressed()
    }

    /**
     * position must lie in 0 until tabCount or the array write throws; the passed taker is not
     * compared, so whatever sits in that slot is cleared.
     */
    override fun removeActionTaker(actionTaker: ActionTaker, position: Int) {
        actionTakers?.takeIf { it.isNotEmpty() }?.let {
            it[position] = null
        }
    }

    override fun addActionTaker(actionTaker: ActionTaker, position: Int) {
        actionTakers?.takeIf { it.isNotEmpty() }?.let {
            it[position] = actionTaker
        }
    }

    /**
     * Tournament changes reach every registered taker, whichever page is visible.
     */
    override fun onTournamentChanged(tournament: Tournament) {
        actionTakers?.forEach { it?.setTournament(tournament) }
    }

    override fun navigateHomeAndFinish() {
        openHome()
        finish()
        overridePendingTransition(R.anim.left_in, R.anim.right_out)
    }

    /**
     * The new-task and clear-task flags make the home screen the root of a fresh task, so
     * navigateHomeAndFinish leaves no earlier activities behind.
     */
    private fun openHome() {
        val intent = Intent(applicationContext, ContentActivity::class.java).apply {
            putExtra("fragment_type", ScreenType.Home)
            putExtra("use_own_backstack_only", false)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(intent)
    }

    private fun openMySubmissions() {
        val intent = Intent(applicationContext, HelperContentActivity::class.java).apply {
            putExtra("fragment_type", ScreenType.MySubmissions)
            putExtra("use_own_backstack_only", false)
        }
        startActivity(intent)
    }

    private fun openSettings() {
        val intent = Intent(applicationContext, HelperContentActivity::class.java).apply {
            putExtra("fragment_type", ScreenType.SettingsHost)
            putExtra("use_own_backstack_only", false)
        }
        startActivity(intent)
    }

    /**
     * The extras check runs before super.onBackPressed, and the reverse slide animation applies
     * only when the launching intent carried a back target.
     */
    override fun onBackPressed() {
        val hasBack = hasBackFragment()
        super.onBackPressed()
        if (hasBack) {
            overridePendingTransition(R.anim.left_in, R.anim.right_out)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTabs()
    }

    protected open fun initTabs() {
        setUpViewPager()
    }

    protected abstract fun createPagerAdapter(): PagerAdapter

    protected fun setUpToolbar() {
        val my_toolbar_id = R.id.my_toolbar
        val toolbar = findViewById<View>(my_toolbar_id) as Toolbar
        setSupportActionBar(toolbar)
        toolbar.title = getToolbarTitle()
        supportActionBar?.title = getToolbarTitle()
    }

    protected open fun setUpViewPager() {
        viewPager = findViewById<View>(R.id.viewpager) as ViewPager
        // Keeps every other page alive: with three tabs the limit is 2, and a tab count of 0 would
        // give -1, clamped to 0.
        viewPager?.offscreenPageLimit = (tabCount - 1).coerceAtLeast(0)
        pagerAdapter = createPagerAdapter()
        viewPager?.adapter = pagerAdapter
        tabLayout?.setupWithViewPager(viewPager)
    }

    /**
     * Both icons must exist in the menu resource, or the non-null assertions throw; each is
     * wrapped, tinted with the status bar color and set back on its item.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_toolbar, menu)
        val action_settings_id = R.id.action_settings
        val settingsMenuItem = menu.findItem(action_settings_id)
        var settingsIcon = settingsMenuItem.icon!!
        settingsIcon = DrawableCompat.wrap(settingsIcon)
        DrawableCompat.setTint(settingsIcon, ContextCompat.getColor(this, R.color.status_bar))
        settingsMenuItem.icon = settingsIcon

        val action_my_submissions_id = R.id.action_my_submissions
        val submissionsMenuItem = menu.findItem(action_my_submissions_id)
        var submissionsIcon = submissionsMenuItem.icon!!
        submissionsIcon = DrawableCompat.wrap(submissionsIcon)
        DrawableCompat.setTint(submissionsIcon, ContextCompat.getColor(this, R.color.status_bar))
        submissionsMenuItem.icon = submissionsIcon

        return true
    }

    /**
     * Each toolbar action first checks isActive and then lets the visible tab's taker claim it
     * through a flag; a claimed tap returns true without navigating.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                if (!isActive) return false
                val position = viewPager?.currentItem ?: -1
                // Home is claimed through isOptionEnabled; with position -1 or an empty slot the
                // check is false and the activity navigates home.
                if (actionTakers?.takeIf { it.isNotEmpty() }?.let {
                        (position in 0 until tabCount) && it[position].let { taker -> taker != null && taker.isOptionEnabled }
                    } == true) {
                    return true
                }
                // After navigating home, the base handler still runs and its result is returned.
                navigateHomeAndFinish()
                super.onOptionsItemSelected(item)
            }
            R.id.action_my_submissions -> {
                if (!isActive) return false
                val position = viewPager?.currentItem ?: -1

                // My submissions is claimed through isBackEnabled.
                if (actionTakers?.takeIf { it.isNotEmpty() }?.let {
                        (position in 0 until tabCount) && it[position].let { taker -> taker != null && taker.isBackEnabled }
                    } == true) {
                    return true
                }
                onMySubmissionsAction()
                true
            }
            R.id.action_settings -> {
                if (!isActive) return false
                val position = viewPager?.currentItem ?: -1
                // Here the tab claims Settings through isRetained.
                if (actionTakers?.takeIf { it.isNotEmpty() }?.let {
                        (position in 0 until tabCount) && it[position].let { taker -> taker != null && taker.isRetained }
                    } == true) {
                    return true
                }
                onSettingsAction()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    open fun onMySubmissionsAction() {
        openMySubmissions()
    }

    open fun onSettingsAction() {
        openSettings()
    }

    /**
     * Clears the controller registered in onInitialize before the base teardown.
     */
    override fun onDestroy() {
        stateKeeper?.clearController()
        super.onDestroy()
    }
}
