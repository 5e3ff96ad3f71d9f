/*
 * Builds one leaderboard tab per category of a division's tournament, keeping only categories
 * whose id is a key in the leaderboard map. Filtering may rename the shared Category objects in
 * place. The kept categories are sorted once into sortedCategories. Count, titles and fragments
 * all index into that list. Each fragment is chosen by the category's bracket rounds and
 * daily-leaderboard setting, and gets its endpoint from that category's leaderboard map entry.
 */
package app.tournament.pages

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.base.TournamentFragment
import app.leaderboard.CategoryLeaderboardFragment
import app.leaderboard.RoundsSubTabsFragment
import app.leaderboard.SubTabsCategoryLeaderboardFragment
import com.lorvebex.android.model.Category
import com.lorvebex.android.model.Division
import com.lorvebex.android.model.Tournament
import java.util.ArrayList
import java.util.Collections

class CategoryPagerAdapter(
    fm: FragmentManager,
    private val context: Context,
    private val tournament: Tournament,
    private val division: Division,
    private val leaderboardsByCategories: Map<String, Map<String, *>>
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    val sortedCategories = buildCategories(tournament, leaderboardsByCategories)

    /**
     * The input order is kept and id.toString() is matched against the keys, so id 12 matches key
     * "12". Categories with no specie are renamed only when the tournament has species.
     */
    private fun filterCategories(keys: Set<String>, categories: List<Category>, leaderboards: Map<String, Map<String, *>>): MutableList<Category> {
        val filteredCategories: MutableList<Category> = ArrayList()
        for (category in categories) {
            if (keys.contains(category.id.toString())) {
                if (category.specie == null && !tournament.species.isNullOrEmpty()) {
                    val leaderboard = leaderboards[category.id.toString()]
                    if (leaderboard != null && leaderboard.containsKey("category_name")) {
                        // A category_name that is present but null sets the name to null, which
                        // then sorts the category last. A value that is not a String throws
                        // ClassCastException.
                        val name: String? = leaderboard["category_name"] as String?
                        if (name != category.name) {
                            category.name = name
                        }
                    } else {
                        category.updateName(tournament)
                    }
                }
                filteredCategories.add(category)
            }
        }
        return filteredCategories
    }

    /**
     * A null tournament or null map yields an empty list, so the pager shows no pages.
     */
    private fun buildCategories(tournament: Tournament?, leaderboards: Map<String, Map<String, *>>?): List<Category> {
        if (tournament == null) {
            return ArrayList()
        }

        if (leaderboards == null) {
            return ArrayList()
        }
        val leaderboardKeys: Set<String> = leaderboards.keys
        val filteredCategories = filterCategories(
            leaderboardKeys,
            tournament.categories ?: emptyList(), leaderboards
        )
        // The sort is stable, so categories that compare equal keep their filtered order.
        Collections.sort(filteredCategories) { category1, category2 -> compareCategories(category1, category2) }
        return filteredCategories
    }

    override fun getCount(): Int {
        return sortedCategories.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return sortedCategories[position].name
    }

    override fun getItem(position: Int): Fragment {
        val category = sortedCategories[position]
        var fragment: TournamentFragment<*>

        // The branches are tried in order. A category with bracket rounds gets the rounds sub-tabs
        // even when daily leaderboards are enabled. A missing "endpoint" key passes null.
        if (!category.bracket_rounds.isNullOrEmpty()) {
            fragment = RoundsSubTabsFragment.FACTORY.newInstance(
                position,
                division.id,
                category.id,
                category.type,
                leaderboardsByCategories[category.id.toString()]?.get("endpoint") as String?
            )
            fragment.tournament = tournament
        } else if (category.daily_leaderboards_enabled && tournament.startDateObj?.before(tournament.endDateObj) == true) {
            fragment = SubTabsCategoryLeaderboardFragment.newInstance(
                position,
                division.id,
                category.id,
                category.type,
                leaderboardsByCategories[category.id.toString()]?.get("endpoint") as String?
            )
            fragment.tournament = tournament
        } else {
            // Only this branch leaves the fragment's tournament unset.
            fragment = CategoryLeaderboardFragment.FACTORY.newInstance(
                position,
                division.id,
                category.id,
                category.type,
                leaderboardsByCategories[category.id.toString()]?.get("endpoint") as String?,
                false,
                category.translate_to_weight
            )
        }

        return fragment
    }

    companion object {
        /**
         * A category missing a name or type goes after the other one. The contains checks on
         * "Stringer", "Mixed Bag" and "Points" decide order before names do.
         */
        private fun compareCategories(category1: Category, category2: Category): Int {
            val name1 = category1.name
            val type1 = category1.type

            val name2 = category2.name
            val type2 = category2.type

            // Two categories that both lack a name or type compare as equal.
            return if (name1 == null || type1 == null) {
                if (name2 == null || type2 == null) 0 else 1
            } else if (name2 == null) {
                -1
            } else if (type2 == null) {
                -1
            } else if (type1.contains("Mixed Bag") && type2.contains("Stringer")) {
                // The type checks are tested before names. "Mixed Bag" against "Stringer" gives 1,
                // so Stringer comes first. A "Points" type against a "Weight" type gives -1, so
                // Points comes first.
                1
            } else if (type1.contains("Stringer") && type2.contains("Mixed Bag")) {
                -1
            } else if (type1.contains("Points") && !type2.contains("Points")) {
                -1
            } else if (type2.contains("Points") && !type1.contains("Points")) {
                1
            } else {
                // String.compareTo is case-sensitive, so "Walleye" sorts before "bass" because
                // uppercase letters come first.
                name1.compareTo(name2)
            }
        }
    }
}
