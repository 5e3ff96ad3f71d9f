/*
 * Pages one category's leaderboard by timespan, with countResult supplying both the page count and
 * the timespan per position. A null timespan is the overall page. Titles come from the timespan
 * name, or else its start day. Each page's URL is derived from the timespan's id or its start and
 * end days.
 */
package app.tournament.pages

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.leaderboard.CategoryLeaderboardFragment
import app.leaderboard.CountResult
import com.lorvebex.android.R
import com.lorvebex.android.model.Category
import com.lorvebex.android.model.Division
import com.lorvebex.android.model.ITimespan
import com.lorvebex.android.model.Tournament
import java.util.Locale
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

class TimespanPagerAdapter(
    fm: FragmentManager,
    private val context: Context,
    private val tournament: Tournament,
    private val division: Division,
    private val category: Category,
    private val url: String,
    private val countResult: CountResult
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * With the US locale, month names stay English on any device, so day 5 of month 3 shows as "5
     * March".
     */
    private val dayMonthFormatter: DateTimeFormatter =
        DateTimeFormat.forPattern("d MMMM")
            .withLocale(Locale.US)
    /**
     * The day and month are zero-padded, so day 5 of month 3 gives "05-03-" followed by the year.
     */
    private val dateFormatter: DateTimeFormatter =
        DateTimeFormat.forPattern("dd-MM-y")
            .withLocale(Locale.US)

    /**
     * The timespans list must hold at least count entries, because each position indexes it
     * directly.
     */
    override fun getCount(): Int = countResult.count

    override fun getPageTitle(position: Int): CharSequence? {
        getCount()
        if (countResult.timespans[position] === null) {
                return context.getString(R.string.overall)
            }

        if ((countResult.timespans[position] as ITimespan).name == null) {
            // An unnamed timespan is titled by its UTC start day.
            return (countResult.timespans[position] as ITimespan).startOfDayUTC.toString(dayMonthFormatter)
        }

        return (countResult.timespans[position] as ITimespan).name
    }

    override fun getItem(position: Int): Fragment {
        val timespan = countResult.timespans[position]

        // A null timespan keeps the base url. Id 9 appends "9" with no trailing slash. Otherwise
        // the start and end days are appended, each followed by "/".
        val adjustedUrl = when {
            timespan == null -> url
            timespan.id != null -> url + timespan.id
            else -> {
                val startDate = timespan.startOfDayUTC.toString(dateFormatter)
                val endDate = timespan.endOfDayUTC.toString(dateFormatter)

                url + startDate + "/" + endDate + "/"
            }
        }

        // Every page uses the same fragment kind and differs only in position and URL.
        return CategoryLeaderboardFragment.FACTORY.newInstance(
            position,
            division.id,
            category.id,
            category.type,
            adjustedUrl,
            true,
            category.translate_to_weight
        )
    }
}
