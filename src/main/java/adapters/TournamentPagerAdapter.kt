package adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.lorvebex.android.R
import com.lorvebex.android.activity.TournamentDetailsActivity
import ui.tournament.OverviewFragment
import ui.tournament.ParticipantsFragment
import ui.tournament.PhotosFragment
import ui.tournament.PrizesFragment
import ui.tournament.SponsorsFragment

/**
 * The pages of the tournament details, in the positions each tab registers under: the overview,
 * sponsors, prizes and photos, and for the host the participants. The activity's tabCount decides
 * whether the last page is shown.
 */
class TournamentPagerAdapter(fm: FragmentManager, private val activity: TournamentDetailsActivity) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val titles = intArrayOf(
        R.string.tab_overview, R.string.tab_sponsors, R.string.tab_prizes, R.string.tab_photos,
        R.string.tab_participants
    )

    override fun getCount(): Int = activity.tabCount

    override fun getItem(position: Int): Fragment = when (position) {
        0 -> OverviewFragment.newInstance()
        1 -> SponsorsFragment.newInstance()
        2 -> PrizesFragment.newInstance()
        3 -> PhotosFragment.newInstance()
        else -> ParticipantsFragment.newInstance()
    }

    override fun getPageTitle(position: Int): CharSequence = activity.getString(titles[position])
}
