/*
 * Resolves every view a leaderboard row layout may hold once, when the holder is created, adding
 * to BaseViewHolder's footer views. One holder class therefore serves each row layout, and binding
 * code checks each field for null instead of searching the view tree.
 */
package holder

import android.view.View
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.gms.ads.AdView
import com.lorvebex.android.R

/**
 * A leaderboard row: an entry, a sponsor or the ad. A null view means the row's layout lacks it.
 */
open class EntryViewHolder(itemView: View) : BaseViewHolder(itemView) {
    val entryButton: View? = itemView.findViewById(R.id.item_container)
    val verifiedButton: View? = itemView.findViewById(R.id.verified_btn)
    val rankText: TextView? = itemView.findViewById(R.id.rank)
    val rankSpacer: View? = itemView.findViewById(R.id.rank_spacer)
    val stripe: View? = itemView.findViewById(R.id.stripe)
    val avatar: SimpleDraweeView? = itemView.findViewById(R.id.photo)
    val nameText: TextView? = itemView.findViewById(R.id.name)
    val speciesText: TextView? = itemView.findViewById(R.id.species)
    val scoreText: TextView? = itemView.findViewById(R.id.score)
    val pendingBadge: View? = itemView.findViewById(R.id.pending_badge)
    /**
     * Found by id like the rest, so it is non-null only in a row layout that includes adView.
     */
    val adView: AdView? = itemView.findViewById(R.id.adView)
}
