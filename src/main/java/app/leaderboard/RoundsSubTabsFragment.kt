/*
 * Shows the bracket rounds of one category in one division as view pager pages with tabs, and
 * forwards results, visibility changes and remote events to the pages' action takers. onCreate
 * must run before initFromState, because it reads the arguments built by newInstance, sorts the
 * category's rounds by start date and sizes subActionTakers. initFromState then creates the pager
 * adapter and opens the page of the latest round that has already started, or position rounds.size
 * once the last round has ended. Child pages register and unregister their takers by page position
 * through setActionTaker and clearActionTaker.
 */
package app.leaderboard

import android.content.Intent
import android.os.Bundle
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.base.TournamentFragment
import app.model.BaseFlags
import app.screens.ScreenType
import actions.ActionTaker
import actions.ActionTakerHost
import app.leaderboard.responses.RemoteTask
import app.tournament.pages.BracketRoundPagerAdapter
import com.lorvebex.android.R
import com.lorvebex.android.model.BracketRound
import com.lorvebex.android.model.Category
import com.lorvebex.android.model.Division
import com.google.android.material.tabs.TabLayout
import java.util.Date
import kotlin.math.max

class RoundsSubTabsFragment : TournamentFragment<BaseFlags>() , ActionTakerHost {
    private var viewPager: ViewPager? = null
    /**
     * Indexed by page position, with rounds.size + 1 slots; a slot with no registered taker is
     * null.
     */
    lateinit var subActionTakers: Array<ActionTaker?>
    private var pagerAdapter: PagerAdapter? = null
    private var tabLayout: TabLayout? = null

    private var wildCard: Boolean = false
    lateinit var rounds: List<BracketRound>

    private var divisionId: Long = 0


    private var categoryId: Long = 0


    private var categoryType: String? = null

    lateinit var url:String


    /**
     * Picks the start page from the sorted rounds. rounds must be non-empty, since last() throws
     * on an empty list.
     */
    private fun setupPagerAndTabs() {
        pagerAdapter = createAdapter()
        viewPager?.setAdapter(pagerAdapter)

        // Показываем сразу открываем соответствующую вкладку
        val now = Date()

        // ищем с конца самый позднюю активную дату.
        val lastPassedIndex =
            rounds.indexOfLast {r:BracketRound -> val startDateObj = r.startDateObj
                startDateObj != null && startDateObj.before(now)}
        // With start times t1 < t2 < t3 and now between t2 and t3, indexOfLast gives 1 and the
        // pager opens position 1. When no round has started it gives -1, which max turns into 0.
        // This relies on rounds being sorted by start date.
        var position = max(lastPassedIndex, 0)

        // для последней пытаемся найти дату закрытия
        val lastItem = rounds.last()
        // A last round without an end date never moves the pager here. Once the last round has
        // ended, the position becomes rounds.size, one past the last round's index.
        if (lastItem.endDateObj?.before(now) == true) {
            position = rounds.lastIndex+1
        }
        viewPager?.currentItem = position
        // Tabs are bound after currentItem is set, and they take their pages from the same pager.
        tabLayout = requireView().findViewById(R.id.child_tabLayout)

        tabLayout?.setupWithViewPager(viewPager)
    }



    private fun createAdapter(): PagerAdapter {
        val frontPageAdapter: PagerAdapter
        val fragmentManager = childFragmentManager
        frontPageAdapter = BracketRoundPagerAdapter(fragmentManager, findDivision(), findCategory(), url)
        return frontPageAdapter
    }


    /**
     * Positions at or beyond the array size are dropped, so a page index outside the array cannot
     * grow it.
     */
    override fun setActionTaker(taker: ActionTaker, position: Int) {
        if (subActionTakers.size>position) {
            subActionTakers[position] = taker
        }

    }

    override fun clearActionTaker(taker: ActionTaker, position: Int) {
        // As in setActionTaker, positions outside the array are ignored.
        if (subActionTakers.size > position) {
            subActionTakers[position] = null
        }
    }

    override fun createDefaultState(): BaseFlags {
        return BaseFlags()
    }

    override fun hasChildFragments(): Boolean {
        return true
    }

    override fun usesDialogController(): Boolean {
        return false
    }

    /**
     * Every registered taker gets the result, not only the one for the visible page.
     */
    override fun onResultWithIntent(isOk: Boolean, data: Intent) {
        if (subActionTakers.isNotEmpty()) {
            for (actionTaker in subActionTakers) {
                actionTaker?.onResultWithIntent(isOk, data)
            }
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_subtabs
    }

    /**
     * pendingCount holds the "position" argument stored in onCreate.
     */
    override fun getRetryCount(): Int {
        return pendingCount
    }


    override fun onVisibilityChanged(isVisibleToUser: Boolean) {
        super.onVisibilityChanged(isVisibleToUser)
        if (subActionTakers.isNotEmpty()) {
            for (actionTaker in subActionTakers) {
                actionTaker?.onVisibilityChanged(isVisibleToUser)
            }
        }
    }

    override fun dispatchEvent(event: RemoteTask?): Boolean {
        if (subActionTakers.isNotEmpty()) {
            for (actionTaker in subActionTakers) {
                // An event goes only to the first taker whose name equals its receiver. A null
                // event is compared as a null name.
                if (actionTaker != null && actionTaker.name == event?.receiver) {
                    actionTaker.onEvent(event)
                    return true
                }

            }
        }
        return false
    }

    override fun initFromState(savedState: BaseFlags?) {
        super.initFromState(savedState)

        viewPager = requireView().findViewById(R.id.child_viewpager)
        // ViewPager keeps up to three pages on each side of the current one alive instead of
        // recreating them.
        viewPager?.setOffscreenPageLimit(3)

        setupPagerAndTabs()
    }

    override fun getName(): String {
        // The url suffix makes both the name and toString differ between instances opened for
        // different urls.
        return super.getName() + ";url=" + url
    }

    override fun getFragmentType(): ScreenType {
        return ScreenType.SubTabsRoundsCategoryLeaderboard
    }

    /**
     * Left empty, so this screen sets no action bar title.
     */
    override fun applyActionBarTitle() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val arguments = arguments

        // Arguments from newInstance are required, since rounds is only set inside this branch and
        // is read right after it.
        if (arguments != null) {
            divisionId = arguments.getLong("division_id")
            categoryId = arguments.getLong("category_id")

            categoryType =  arguments.getString("category_type")

            val category = findCategory()

            // Throws if the category cannot be found or has no bracket_rounds list.
            val instantLabelsDefault = category.bracket_rounds

            rounds = instantLabelsDefault!!.sortedWith(StartDateComparator())


            pendingCount = arguments.getInt("position")
            url = arguments.getString("url") ?: ""
        }
        // One slot per round plus one, matching the position rounds.size that setupPagerAndTabs
        // can select.
        subActionTakers = arrayOfNulls(rounds.size+1)

        if ("Wild Card" == categoryType) {
            wildCard = true
        }
    }

    override fun toString(): String {
        return name
    }



    /**
     * compareValues puts rounds with a null start date before all dated ones.
     */
    class StartDateComparator : Comparator<BracketRound> {
        override fun compare(e1: BracketRound, e2: BracketRound): Int {
            return compareValues(e1.startDateObj, e2.startDateObj)
        }
    }


    /**
     * Both lookups throw a NullPointerException when the tournament or the id is not found.
     */
    fun findCategory(): Category {
        return loadTournament()!!.getCategory(categoryId)!!
    }


    fun findDivision(): Division {
        return loadTournament()!!.getDivisionById(divisionId)!!
    }

    companion object FACTORY {
        /**
         * The keys written here are the ones onCreate reads. A null url is later read as "", and
         * position becomes the retry count.
         */
        fun newInstance(
            position: Int,
            mDivisionId: Long,
            mCategoryId: Long,
            categoryType: String?,
            url:String?
        ): RoundsSubTabsFragment {
            val fragment = RoundsSubTabsFragment()
            val args = Bundle()

            args.putInt("position", position)
            args.putLong("division_id", mDivisionId)
            args.putLong("category_id", mCategoryId)
            args.putString("category_type", categoryType)
            args.putString("url", url)
            fragment.arguments = args
            return fragment
        }
    }


}
