/*
 * Extends TournamentEntryAdapter so that sponsor rows are mixed into the leaderboard. The count is
 * entries plus sponsors plus two. getItemViewType keeps position 0 as a leaderboard entry when
 * entries exist, puts the ad second to last and the footer last, and makes every other position a
 * sponsor. bindEntry and onCreateViewHolder handle the sponsor type here and pass all other types
 * to the parent, so the parent's entry binding runs only for non-sponsor rows.
 */
package app.adapters

import android.app.Activity
import android.graphics.PointF
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import com.lorvebex.android.R
import com.lorvebex.android.model.Sponsor
import com.lorvebex.android.model.leaderboard.Entry
import com.google.firebase.analytics.FirebaseAnalytics
import holder.BaseViewHolder
import holder.EntryViewHolder

class SponsoredEntryAdapter(
        activity: Activity,
        leaderboardList: List<Entry>?,
        private val sponsors: List<Sponsor>,
        _adapterListener: AdapterView.OnItemClickListener?,
        verifiedButtonListener: TournamentEntryAdapter.OnVerifiedButtonClickListener,
        isHost: Boolean,
        showRanks: Boolean)
    : TournamentEntryAdapter(
        activity,
        leaderboardList,
        _adapterListener,
        verifiedButtonListener,
        isHost,
        showRanks) {

    private val focusPoint2 = PointF(0.5f, 0.0f)
    private val analytics2 = FirebaseAnalytics.getInstance(activity)

    /**
     * Second-to-last position, just before the footer; e.g. with 3 entries and 2 sponsors the
     * count is 7, so the ad sits at 5 and the footer at 6.
     */
    private val adPosition: Int
        get() = itemCount - 2

    public override fun bindItem(holder: BaseViewHolder, position: Int) {
        bindEntry(holder as EntryViewHolder, position)
    }

    override fun getItemCount(): Int = if (items != null) {
        sponsors.size + items!!.size + 2
    } else 2

    /**
     * Only position 0 can fall through to the parent's typing; with a null or empty list, position
     * 0 is a sponsor as well.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0 && items != null && items!!.size > 0) {
            super.getItemViewType(position)
        } else if (position == adPosition) {
            TournamentEntryAdapter.TYPE_AD
        } else if (position == itemCount - 1) {
            TYPE_FOOTER
        } else {
            TYPE_SPONSOR
        }
    }

    override fun bindEntry(holder: EntryViewHolder, position: Int) {
        val viewType = getItemViewType(position)

        if (viewType == TYPE_SPONSOR) {
            // Skips the single leading entry row when entries exist; e.g. with no entries and 2
            // sponsors, positions 0 and 1 read sponsors 0 and 1, while with entries, position 1
            // reads sponsor 0. An index past the end gives null, which leaves the texts empty.
            val entry = sponsors.getOrNull(position - Math.min(1, items?.size ?: 0))
            // The safe cast leaves the row unfilled instead of throwing if the holder is of
            // another kind.
            val sponsorViewHolder = holder as? DescriptionViewHolder

            sponsorViewHolder?.nameText?.text = (entry?.name)
            sponsorViewHolder?.description?.text = (entry?.description)
            sponsorViewHolder?.avatar?.setImageURI(entry?.logo)
        } else {
            super.bindEntry(holder, position)
            // Runs after the parent's binding, so these settings override its rank spacer and
            // stripe choices: no rank gap and a stripe on every entry row.
            holder.rankSpacer?.visibility = (View.GONE)
            holder.stripe?.visibility = (View.VISIBLE)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EntryViewHolder {
        val holder: EntryViewHolder

        if (viewType == TYPE_SPONSOR) {
            val view = inflater.inflate(R.layout.list_item_tournament_entry_sponsor, null)
            holder = DescriptionViewHolder(view)
        } else {
            holder = super.onCreateViewHolder(parent, viewType)
        }

        return holder
    }

    companion object {
        /**
         * Kept apart from the parent's type constants, which run from 0 to 4.
         */
        private val TYPE_SPONSOR = 5
    }
}
