/*
 * Hosts a swipeable set of timespan leaderboard pages for one division and category. onCreate
 * reads the ids, category type, start position and url from the arguments. initFromState finds the
 * pager and asks the controller for a CountSubtabsTask. Its result returns through onEvent to
 * setupSubtabs, which builds the TimespanPagerAdapter, selects a clamped start page and links the
 * TabLayout. Child pages register as ActionTakers by position, and activity results, visibility
 * changes and task results whose receiver matches a child's name are forwarded to them.
 */
package app.leaderboard

import actions.ActionTaker
import actions.ActionTakerHost
import android.content.Intent
import android.os.Bundle
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.base.TournamentFragment
import com.lorvebex.android.R
import com.lorvebex.android.model.Category
import com.lorvebex.android.model.Division
import com.google.android.material.tabs.TabLayout
import app.tournament.pages.TimespanPagerAdapter
import app.leaderboard.responses.RemoteTask
import app.screens.ScreenType
import app.model.BaseFlags
import app.tasks.CountSubtabsTask
import app.tasks.TaskType
import kotlin.math.max
import kotlin.math.min

class SubTabsCategoryLeaderboardFragment : TournamentFragment<BaseFlags>(),
    ActionTakerHost {
    private var viewPager: ViewPager? = null
    /**
     * Indexed by page position. It stays null until the first count result arrives, so
     * registrations made before then are dropped.
     */
    private var actionTakers: Array<ActionTaker?>? = null
    private var pagerAdapter: PagerAdapter? = null
    private var divisionId: Long = 0
    private var categoryId: Long = 0
    private var categoryType: String? = null
    private var tabLayout: TabLayout? = null
    lateinit var url: String
    private var isWildCard = false
    /**
     * Holds the latest count result. Its count sets the page total and the array size, and its
     * position sets the start page.
     */
    private var subtabsInfo: CountResult? = null

    private fun createPagerAdapter(cr: CountResult): PagerAdapter {
        return TimespanPagerAdapter(
            childFragmentManager, requireActivity(),
            requireTournament2(), getDivision(),
            getCategory(), url, cr
        )
    }

    private fun setupSubtabs(task: RemoteTask) {
        // A payload that is not a CountResult sets subtabsInfo to null, and the pager is then left
        // unchanged.
        subtabsInfo = task.payload as? CountResult
        if (subtabsInfo != null) {
            // Grown when a later count result reports more tabs; existing registrations are kept.
            if (actionTakers == null || actionTakers!!.size < subtabsInfo!!.count) {
                // copyOf keeps the existing entries and pads with nulls. The array only ever
                // grows: a smaller count keeps the larger array.
                actionTakers = actionTakers?.copyOf(subtabsInfo!!.count) ?: arrayOfNulls(subtabsInfo!!.count)
            }
            pagerAdapter = createPagerAdapter(subtabsInfo!!)
            viewPager?.adapter = pagerAdapter
            // The start page is clamped into range. With count 4, position 7 becomes min(7, 3) =
            // 3, and -2 becomes 0. With count 0, min gives -1 and max turns it into 0.
            val currentItem = max(0, min(subtabsInfo!!.position, subtabsInfo!!.count - 1))
            viewPager?.currentItem = currentItem
            tabLayout = requireView().findViewById(R.id.child_tabLayout)
            tabLayout?.setupWithViewPager(viewPager)
        }
    }

    override fun applyActionBarTitle() {}

    override fun setActionTaker(actionTaker: ActionTaker, position: Int) {
        // A position outside the current array is ignored.
        if ((actionTakers?.size ?: 0) > position) {
            actionTakers!![position] = actionTaker
        }
    }

    override fun clearActionTaker(actionTaker: ActionTaker, position: Int) {
        if (actionTakers != null && actionTakers!!.size > position) {
            actionTakers!![position] = null
        }
    }

    override fun createDefaultState(): BaseFlags {
        return BaseFlags()
    }

    override fun hasChildFragments(): Boolean {
        return true
    }

    /**
     * Every registered child receives the activity result. Empty slots are skipped.
     */
    override fun onResultWithIntent(resultOk: Boolean, data: Intent) {
        if (actionTakers != null && actionTakers!!.size > 0) {
            for (a in actionTakers!!) {
                a?.onResultWithIntent(resultOk, data)
            }
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_subtabs
    }

    /**
     * Returns pendingCount, which onCreate loads from the "position" argument.
     */
    override fun getRetryCount(): Int {
        return pendingCount
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (actionTakers != null && actionTakers!!.size > 0) {
            // Children follow the host's visibility, so off-screen pages learn when the whole tab
            // is hidden or shown.
            for (taker in actionTakers!!) {
                taker?.onVisibilityChanged(visible)
            }
        }
    }

    override fun onEvent(result: RemoteTask?) {
        // The base class sees every result first. Only CountSubtabs results rebuild the pager
        // here.
        super.onEvent(result)
        if (result != null && result.getType() === TaskType.CountSubtabs) {
            setupSubtabs(result)
        }
    }

    /**
     * Hands the result to the first registered child whose name equals the result's receiver.
     * Returns false when no child matches.
     */
    override fun dispatchEvent(result: RemoteTask?): Boolean {
        if (actionTakers != null && actionTakers!!.size > 0) {
            for (a in actionTakers!!) {
                if (a != null && a.name == result?.getReceiver()) {
                    a.onEvent(result)
                    return true
                }
            }
        }
        return false
    }

    override fun usesDialogController(): Boolean {
        return false
    }

    override fun initFromState(state: BaseFlags?) {
        super.initFromState(state)
        viewPager = requireView().findViewById(R.id.child_viewpager)
        // Up to three pages on each side of the current one stay created, so their child
        // ActionTakers remain registered while the user swipes.
        viewPager?.setOffscreenPageLimit(3)
        // The pager stays empty until this task's result reaches onEvent.
        controller?.execute(CountSubtabsTask(name, loadTournament(), getCategory()))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dataModel = arguments
        if (dataModel != null) {
            divisionId = dataModel.getLong("division_id")
            categoryId = dataModel.getLong("category_id")
            categoryType = dataModel.getString("category_type")
            pendingCount = dataModel.getInt("position")
            // A missing url becomes an empty string, so the lateinit property is still set
            // whenever arguments exist.
            url = dataModel.getString("url") ?: ""
        }
        // Only the exact type string "Wild Card" sets isWildCard.
        if (categoryType != null && categoryType == "Wild Card") {
            isWildCard = true
        }
    }

    override fun toString(): String {
        return getName()
    }

    override fun getName(): String {
        // The url is part of the name, so instances for different urls get distinct names; this
        // name is passed with tasks and matched when their results are delivered.
        return super.getName() + ";url=" + url
    }

    override fun getFragmentType(): ScreenType {
        return ScreenType.SubTabsCategoryLeaderboard
    }

    fun getCategory(): Category {
        // Both lookups use !!, so a missing tournament or an unknown categoryId throws here.
        // getDivision behaves the same way.
        return loadTournament()!!.getCategory(categoryId)!!
    }

    fun getDivision(): Division {
        return loadTournament()!!.getDivisionById(divisionId)!!
    }

    companion object {
        /**
         * The values are stored under the keys that onCreate reads back.
         */
        fun newInstance(
            position: Int,
            divisionId: Long,
            categoryId: Long,
            categoryType: String?,
            url: String?
        ): SubTabsCategoryLeaderboardFragment {
            val fragment = SubTabsCategoryLeaderboardFragment()
            val bundle = Bundle()
            bundle.putInt("position", position)
            bundle.putLong("division_id", divisionId)
            bundle.putLong("category_id", categoryId)
            bundle.putString("category_type", categoryType)
            bundle.putString("url", url)
            fragment.arguments = bundle
            return fragment
        }
    }
}
