/*
 * Tabbed tournament screen whose pages come from a TournamentPagerAdapter on the support fragment
 * manager. Its tab count depends on whether the current user hosts the tournament returned by
 * getTournament.
 */
package com.lorvebex.android.activity

import android.app.Activity
import android.content.Intent
import adapters.TournamentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.lorvebex.android.activity.base.BaseTabActivity
import com.lorvebex.android.user.UserManager
import app.model.BaseFlags
import state.ActivityPresenter

class TournamentDetailsActivity : BaseTabActivity<ActivityPresenter, BaseFlags>() {
    override fun createPagerAdapter(): PagerAdapter {
        val supportFragmentManager = supportFragmentManager
        return TournamentPagerAdapter(supportFragmentManager, this)
    }

    /**
     * Hosts get one extra tab: 5 tabs instead of the 4 everyone else sees. The value is recomputed
     * on every read.
     */
    override val tabCount: Int
        get() = if (UserManager.isUserHost(getTournament())) 5 else 4

    override fun newActivityState(): ActivityPresenter {
        return ActivityPresenter()
    }

    override fun getName(): String {
        return "TournamentDetailsActivity"
    }

    // Close when request 99 comes back with RESULT_OK.
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == 99 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    companion object
}
