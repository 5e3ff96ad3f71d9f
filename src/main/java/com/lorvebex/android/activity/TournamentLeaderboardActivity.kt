/*
 * Drives a two-request load and builds the tabs from it. initTabs asks for the tournament named by
 * the intent. A GetTournament result keeps whichever tournament is now held and requests
 * TournamentsListTask with its id. A GetLeaderboards result reaches showLeaderboards, which picks
 * a division and builds categoryAdapter. tabCount and createPagerAdapter both read that adapter,
 * so the pager may be set up only after it exists.
 */
package com.lorvebex.android.activity

import android.view.Menu
import android.view.MenuItem
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.viewpager.widget.PagerAdapter
import app.leaderboard.responses.LeaderboardsTask
import app.leaderboard.responses.RemoteTask
import app.leaderboard.responses.TournamentInfoTask
import app.model.BaseFlags
import app.navigation.TournamentNavigator
import app.tasks.TaskType
import app.tasks.TournamentTask
import app.tasks.TournamentsListTask
import app.tournament.pages.CategoryPagerAdapter
import com.lorvebex.android.R
import com.lorvebex.android.activity.base.BaseTabActivity
import com.lorvebex.android.user.UserManager
import state.ActivityPresenter

/**
 * A tournament's leaderboards (tournament_id), one tab per category of the user's division; one
 * without a division, such as the host, sees the first division. The tabs are built once the
 * tournament is refreshed and its leaderboard endpoints have arrived.
 */
class TournamentLeaderboardActivity : BaseTabActivity<ActivityPresenter, BaseFlags>() {
    /**
     * Null until showLeaderboards finds a division. Until then tabCount is 0, and
     * createPagerAdapter throws through !!.
     */
    private var categoryAdapter: CategoryPagerAdapter? = null

    override val tabCount: Int
        get() = categoryAdapter?.count ?: 0

    override fun newActivityState(): ActivityPresenter {
        return ActivityPresenter()
    }

    override fun getName(): String {
        return "TournamentLeaderboardActivity"
    }

    override fun getToolbarTitle(): String? {
        return tournament?.name
    }

    override fun initTabs() {
        // A missing extra sends Long.MIN_VALUE as the id.
        submitTask(TournamentTask(name, intent.getLongExtra("tournament_id", Long.MIN_VALUE)))
    }

    override fun createPagerAdapter(): PagerAdapter {
        return categoryAdapter!!
    }

    /** Settings and My submissions, then the tournament's details, where a fish is entered. */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.menu_toolbar_leaderboard, menu)
        val infoMenuItem = menu.findItem(R.id.action_tournament_info)
        // The menu item must declare an icon, or !! throws. The tint is applied to the wrapped
        // drawable, which then replaces the item's icon.
        val infoIcon = DrawableCompat.wrap(infoMenuItem.icon!!)
        DrawableCompat.setTint(infoIcon, ContextCompat.getColor(this, R.color.status_bar))
        infoMenuItem.icon = infoIcon
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_tournament_info) {
            TournamentNavigator.openLeaderboardInfo(this, tournament)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResultReceived(result: RemoteTask) {
        when (result.type) {
            TaskType.GetTournament -> {
                // A failed refresh falls back to the stored tournament.
                (result as TournamentInfoTask).tournament?.let { setTournament(it) }
                // Copied to a local so it can be smart-cast. The error shows only when neither the
                // refresh nor the stored state holds a tournament.
                val tournament = tournament
                if (tournament != null) {
                    submitTask(TournamentsListTask(name, tournament.id))
                } else {
                    showError(result.errorMessage)
                }
            }
            TaskType.GetLeaderboards -> showLeaderboards(result as LeaderboardsTask)
            else -> {}
        }
    }

    private fun showLeaderboards(result: LeaderboardsTask) {
        val tournament = tournament
        val byDivision = result.leaderboards?.leaderboardsByCategoriesByDivisions
        // Any missing piece shows the task's error and leaves no tabs.
        if (!result.isSuccess || tournament == null || byDivision == null) {
            showError(result.errorMessage)
            return
        }
        // Keys are division ids as strings. If the user's division is 7 and the keys are "3" and
        // "5", the first listed division with a key wins. With no match the method returns without
        // tabs or an error.
        val division = tournament.getDivisionById(UserManager.getDivisionId(tournament))
            ?.takeIf { byDivision.containsKey(it.id.toString()) }
            ?: tournament.divisions?.firstOrNull { byDivision.containsKey(it.id.toString()) }
            ?: return
        // The chosen division's key was checked just above, so the lookup finds its categories.
        categoryAdapter = CategoryPagerAdapter(
            supportFragmentManager, this, tournament, division, byDivision[division.id.toString()]!!
        )
        // Runs after the adapter is assigned, because setUpViewPager reads createPagerAdapter.
        initActionTakers()
        setUpViewPager()
    }
}
