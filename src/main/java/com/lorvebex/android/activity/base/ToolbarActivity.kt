/*
 * Sets up a toolbar for a single-fragment activity, picks its menu by the tag of the fragment in
 * content_frame, and turns home, my submissions and settings taps into fragment pushes. When
 * checkBack is false, each show method first lets the current actionTaker claim the action.
 * Otherwise it reuses a fragment already registered under the screen's tag or creates a new one,
 * and hands it to pushFragment. Menu taps closer together than clickIntervalMs are not routed to
 * these methods.
 */
package com.lorvebex.android.activity.base

import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.lorvebex.android.R
import com.lorvebex.android.activity.WebActivity
import app.settings.SettingsFragment
import app.model.BaseFlags
import state.ActivityPresenter
import app.base.HomeFragment
import app.base.MySubmissionsFragment

abstract class ToolbarActivity<AT : ActivityPresenter, FT : BaseFlags> :
    BaseSingleFragmentActivity<AT, FT>() {
    /**
     * Time of the last routed tap in milliseconds since the epoch; starting at 0 lets the first
     * tap through.
     */
    private var lastClickTime: Long = 0
    private val clickIntervalMs = 300L

    override fun onSetupViews() {
        val my_toolbar_id = R.id.my_toolbar
        val toolbar = findViewById<View>(my_toolbar_id) as Toolbar
        setSupportActionBar(toolbar)
    }

    override fun getLayoutId(): Int = R.layout.activity_single_fragment_with_toolbar

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val f = supportFragmentManager.findFragmentById(R.id.content_frame)
        val tag = f?.tag
        // A null tag fails all three comparisons, because String?.equals on null matches only
        // null, so such fragments get the standard menu.
        if (tag.equals("MySubmissionsFragment") || tag.equals(
                "MySingleSubmissionFragment"
            ) || tag.equals("MyApiSingleSubmissionFragment")
        ) {

            val layout_toolbar_id = R.menu.menu_toolbar_help
            menuInflater.inflate(layout_toolbar_id, menu)
            val action_help_id = R.id.action_help
            val item = menu.findItem(action_help_id)
            val actionView = item.actionView
            // Help is wired to the action view's click listener rather than handled in
            // onOptionsItemSelected.
            actionView?.setOnClickListener { openHelp() }

        } else {

            val layout_toolbar_id = R.menu.menu_toolbar
            menuInflater.inflate(layout_toolbar_id, menu)

            val action_settings_id = R.id.action_settings
            val settingsMenuItem = menu.findItem(action_settings_id)
            // Both icons must exist in menu_toolbar, or the non-null assertions throw; they get
            // the same status bar tint as in the tabbed activity.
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
        }
        return true
    }

    private fun openHelp() {
        val intent = Intent(this, WebActivity::class.java).apply {
            putExtra("url", getString(R.string.help_url))
            putExtra("title", getString(R.string.digital_livewell_help))
        }
        startActivity(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val currentTime = System.currentTimeMillis()
        // Ignore repeated taps that come within the click interval
        if (currentTime > lastClickTime + clickIntervalMs) {
            lastClickTime = currentTime
            return when (item.itemId) {
                android.R.id.home -> showHome(false)
                R.id.action_my_submissions -> showMySubmissions(false)
                R.id.action_settings -> showSettings(false)
                else -> super.onOptionsItemSelected(item)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * With checkBack false, a taker whose isOptionEnabled is true keeps the tap, and checkBack
     * true skips that check; a HomeFragment found by tag is pushed again instead of creating a new
     * one.
     */
    open fun showHome(checkBack: Boolean): Boolean {
        if (!isActive) return false
        if (!checkBack && actionTaker?.isOptionEnabled == true) return true
        var fragment = supportFragmentManager.findFragmentByTag(HomeFragment.screenName)
        if (fragment == null) {
            fragment = HomeFragment()
        }
        pushFragment(fragment, HomeFragment.screenName)
        return true
    }

    override fun showSettings(checkBack: Boolean): Boolean {
        if (!isActive) return false
        // Here the current taker claims Settings through isRetained.
        if (!checkBack && actionTaker?.isRetained == true) return true
        var fragment = supportFragmentManager.findFragmentByTag(SettingsFragment.screenName)
        if (fragment == null) {
            fragment = SettingsFragment()
        }
        pushFragment(fragment, SettingsFragment.screenName)
        return true
    }

    override fun showMySubmissions(checkBack: Boolean): Boolean {
        if (!isActive) return false
        // Here the current taker claims My submissions through isBackEnabled.
        if (!checkBack && actionTaker?.isBackEnabled == true) return true

        var fragment = supportFragmentManager.findFragmentByTag(MySubmissionsFragment.getScreenName())
        if (fragment == null) {
            fragment = MySubmissionsFragment()
        }
        pushFragment(fragment, MySubmissionsFragment.getScreenName())
        return true
    }


}
