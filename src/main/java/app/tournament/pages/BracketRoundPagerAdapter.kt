/*
 * Shows one pager tab per bracket round of a category, plus a final champion tab. The rounds are
 * sorted once at construction, from the largest capacity to the smallest. The title and fragment
 * methods both index into that sorted list. A position equal to the list size marks the champion
 * tab.
 */
package app.tournament.pages

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.leaderboard.BracketRoundLeaderboardFragment
import app.leaderboard.BracketWinnerLeaderboardFragment
import com.lorvebex.android.FDApplication
import com.lorvebex.android.R
import com.lorvebex.android.model.BracketRound
import com.lorvebex.android.model.Category
import com.lorvebex.android.model.Division
import java.util.Comparator

class BracketRoundPagerAdapter(
    fm: FragmentManager,
    private val division: Division,
    private val category: Category,
    private val url: String
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * The !! throws at construction if bracket_rounds is null. With capacities 4, 16 and 8, the
     * order becomes 16, 8, 4 at positions 0, 1 and 2.
     */
    private val sortedBracketRounds: List<BracketRound> =
        category.bracket_rounds!!.sortedWith(BracketRoundCapacityComparator())

    override fun getCount(): Int {
        // The extra page is the champion page. Three rounds give four pages, with the champion at
        // position 3.
        return sortedBracketRounds.size + 1
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // lastIndex + 1 equals the list size, so only the trailing champion position matches.
        return if (position == sortedBracketRounds.lastIndex + 1) {
            FDApplication.getInstance().getString(R.string.bracket_champion_title)
        } else {
            sortedBracketRounds[position].name
        }
    }

    override fun getItem(position: Int): Fragment {
        if (position == sortedBracketRounds.lastIndex + 1) {
            // The champion page reuses the round at index sortedBracketRounds.lastIndex for its id
            // and URL.
            val bracketRound = sortedBracketRounds[sortedBracketRounds.lastIndex]
            // No separator is added after url. A base ending in "/" with id 7 gives "…/round/7".
            val roundUrl = url + "round/" + bracketRound.id

            return BracketWinnerLeaderboardFragment.FACTORY.newInstance(
                position,
                division.id,
                category.id,
                bracketRound.id ?: -1,
                category.type,
                roundUrl,
                true
            )
        }

        // Each other position maps straight to a sorted round, and a null round id is passed as
        // -1.
        val round = sortedBracketRounds[position]
        val roundUrl = url + "round/" + round.id

        return BracketRoundLeaderboardFragment.newInstance(
            position,
            division.id,
            category.id,
            round.id ?: -1,
            category.type,
            roundUrl,
            true
        )
    }

    /**
     * compareValues counts null as smaller, so once reversed, rounds with a null capacity sort
     * after rounds that have one.
     */
    class BracketRoundCapacityComparator : Comparator<BracketRound> {
        override fun compare(first: BracketRound, second: BracketRound): Int {
            // The arguments go to compareValues as (second, first), reversing the capacity order it would
            // give for (first, second).
            return compareValues(second.capacity, first.capacity)
        }
    }
}
