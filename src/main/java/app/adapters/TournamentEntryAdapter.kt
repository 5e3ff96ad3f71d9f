/*
 * Builds the tournament leaderboard list: one row per entry, a single ad row and a trailing
 * footer. adPosition and getItemViewType decide where the ad and the footer go. They also pick a
 * verified, unverified or denied type from each entry's verified flag, shifting positions past the
 * ad back by one to find the entry. onCreateViewHolder picks the layout for that type, with
 * separate host variants, and starts an ad request for holders that carry an ad view. bindEntry
 * fills entry rows and tags their buttons with the entry index, which onClick uses to call the
 * verified-button listener or forward to the item click listener.
 */
package app.adapters

import android.app.Activity
import android.graphics.PointF
import android.os.Bundle
import android.util.Log
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import app.footer.FooterListAdapter
import app.leaderboard.EntrySubmissions
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.lorvebex.android.FDApplication
import com.lorvebex.android.R
import com.lorvebex.android.model.leaderboard.Entry
import com.lorvebex.android.utils.AdEvents
import com.lorvebex.android.utils.AppUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.firebase.analytics.FirebaseAnalytics
import holder.BaseViewHolder
import holder.EntryViewHolder
import java.util.Locale

open class TournamentEntryAdapter(
        activity: Activity,
        leaderboardList: List<Entry>?,
        _adapterListener: AdapterView.OnItemClickListener?,
        private val verifiedButtonListener: OnVerifiedButtonClickListener,
        private val isHost: Boolean,
        private var showRanks: Boolean,
        private var showSpecies: Boolean = false)
    : FooterListAdapter(leaderboardList, activity), AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Fresco focus point at the horizontal centre and the top edge, so a cropped avatar keeps its
     * top part.
     */
    private val focusPoint = PointF(0.5f, 0.0f)
    private val analytics = FirebaseAnalytics.getInstance(activity)

    /**
     * onItemClick forwards to this listener, so the adapter itself can be passed wherever an
     * OnItemClickListener is wanted.
     */
    private var itemClickListener: AdapterView.OnItemClickListener? = null

    init {
        itemClickListener = _adapterListener
    }

    /**
     * The ad follows the sixth entry, or the last entry in shorter lists; e.g. 10 entries put it
     * at 6, 3 entries at 3, and a null or empty list at 0.
     */
    private val adPosition: Int
        get() = if (items != null && items!!.size >= 6) 6 else items?.size ?: 0

    interface OnVerifiedButtonClickListener {
        fun onVerifiedButtonClick(entry: Entry?)
    }

    /**
     * Entries plus one ad row and one footer row, so a null list still shows those two; e.g. 10
     * entries give 12, with the footer at 11.
     */
    override fun getItemCount(): Int = if (items != null) items!!.size + 2 else 2

    override fun getItemViewType(position: Int): Int {
        // The ad and the footer are tested first, so an empty list yields only those two rows.
        return if (position == adPosition) {
            TYPE_AD
        } else if (position == itemCount - 1) {
            TYPE_FOOTER
        } else if (items == null || items!!.size == 0) {
            TYPE_VERIFIED
        } else {
            var pos = position

            // Entries after the ad slot are shifted by one position
            if (adPosition <= pos) {
                // E.g. with the ad at 6, position 7 reads entry 6 and position 10 reads entry 9.
                pos--
            }

            val entry = items?.getOrNull(pos) as Entry?

            if (entry?.verified == null) {
                TYPE_DENIED
            } else if (entry.verified == true) {
                TYPE_VERIFIED
            } else {
                TYPE_UNVERIFIED
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EntryViewHolder {
        val view: View?

        when (viewType) {
            TYPE_AD -> view = inflater!!.inflate(R.layout.list_item_tournament_entry_ad, null)
            // Hosts get their own layout variant for each entry type.
            TYPE_VERIFIED -> view = if (isHost) {
                inflater!!.inflate(R.layout.list_item_tournament_entry_verified_is_host, null)
            } else {
                inflater!!.inflate(R.layout.list_item_tournament_entry_verified, null)
            }
            TYPE_DENIED -> view = if (isHost) {
                inflater!!.inflate(R.layout.list_item_tournament_entry_denied_is_host, null)
            } else {
                inflater!!.inflate(R.layout.list_item_tournament_entry_denied, null)
            }
            TYPE_UNVERIFIED -> view = if (isHost) {
                inflater!!.inflate(R.layout.list_item_tournament_entry_unverified_is_host, null)
            } else {
                inflater!!.inflate(R.layout.list_item_tournament_entry_unverified, null)
            }
            else -> view = inflater!!.inflate(R.layout.list_item_fish_in_a_tournament_progressbar,
                    parent, false)
        }

        val holder = EntryViewHolder(view!!)
        val adView = holder.adView
        // Only holders that expose an ad view start a request, and this happens once per created
        // holder rather than on each bind.
        if (adView != null) {
            val adRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)

            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    Log.d("Admob", "Ad loaded")
                }

                // A failed load at once issues a fresh request on the same view.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    val retryRequest = AdRequest.Builder().build()
                    adView.loadAd(retryRequest)
                }

                override fun onAdOpened() {
                    Log.d("Admob", "Ad opened")
                }

                // Ad clicks and closes are logged as analytics events with empty parameter
                // bundles.
                override fun onAdClicked() {
                    analytics.logEvent(AdEvents.CLICK_EVENT, Bundle())
                }

                override fun onAdClosed() {
                    analytics.logEvent(AdEvents.CLOSED_EVENT, Bundle())
                }
            }
        }

        return holder
    }

    override fun bindItem(holder: BaseViewHolder, position: Int) {
        bindEntry(holder as EntryViewHolder, position)
    }

    protected open fun bindEntry(holder: EntryViewHolder, position: Int) {
        // Ad rows load their content from the request started in onCreateViewHolder, so there is
        // nothing to bind here.
        if (getItemViewType(position).toInt() == TYPE_AD) return

        var pos = position

        // Uses the same shift as getItemViewType, so pos becomes this row's index into items.
        if (adPosition <= pos) {
            pos--
        }

        val entry = items?.getOrNull(pos) as Entry?

        if (entry != null) {
            holder.nameText?.text = entry.name

            holder.scoreText?.let {
                // Locale.ENGLISH makes the decimal separator a dot before
                // AppUtils.formatDecimalPlaces runs; e.g. a score of 12.5 becomes "12.50" first.
                val text = String.format(Locale.ENGLISH,
                        "%.2f",
                        entry.score)

                it.text = AppUtils.formatDecimalPlaces(text)
            }

            val url = entry.participation?.user?.avatarThumbnail

            if (url != null)  {
                (holder.avatar?.hierarchy as? GenericDraweeHierarchy)?.actualImageFocusPoint = focusPoint
                holder.avatar?.setImageURI(entry.participation?.user?.avatarThumbnail)
            } else {
                // Clearing with a null Uri stops a recycled holder from showing the previous
                // entry's avatar.
                holder.avatar?.setImageURI(null as Uri?)
            }

            // Tags hold the entry index, not the adapter position, so onClick can index items
            // directly.
            holder.verifiedButton?.tag = pos
            holder.verifiedButton?.setOnClickListener(this)

            holder.entryButton?.tag = pos
            holder.entryButton?.setOnClickListener(this)

            holder.let {
                it.pendingBadge?.visibility =
                        if (entry.isPending) View.VISIBLE
                        else View.GONE
            }

            // Species and rank settings are applied on every bind, so a recycled row gets its
            // visibility reset either way.
            if (showSpecies) {
                holder.speciesText?.text = entry.speciesName
                holder.speciesText?.visibility = View.VISIBLE
            } else {
                holder.speciesText?.visibility = View.GONE
            }

            if (showRanks) {
                // INVISIBLE hides the spacer but keeps its room in the layout.
                holder.rankSpacer?.visibility = (View.INVISIBLE)

                // Stripes alternate on rs_order: odd values show one, while even values hide it,
                // and null counts as 0.
                if ((entry.rs_order ?: 0) % 2 == 0) {
                    holder.stripe?.visibility = (View.GONE)
                } else {
                    holder.stripe?.visibility = (View.VISIBLE)
                }

                // In this mode no rank number is shown.
                holder.rankText?.text = (null)

                // A blank or null name is shown with the bye label, and its score is blanked only
                // when it is exactly zero.
                if (entry.name == null || entry.name!!.isEmpty()) {
                    holder.nameText?.text = (FDApplication.getInstance().getString(R.string.bye))

                    if (entry.score == 0f) {
                        holder.scoreText?.text = ("")
                    }
                } else {
                    // When EntrySubmissions reports no valid submission ids, the score text is
                    // cleared even though a formatted value was set above.
                    val validSubmissionIds = EntrySubmissions.validSubmissionIds(entry)

                    if (validSubmissionIds == null || validSubmissionIds.isEmpty()) {
                        // if there are no more valid submission ids, then hide the score
                        if (holder.scoreText == null) return

                        holder.scoreText?.text = ("")
                    }
                }
            } else {
                // With ranks off, the rank is shown followed by a dot, e.g. "3.".
                holder.rankText?.text = ("${entry.rank}.")
            }
        }
    }

    override fun onClick(v: View) {
        // The verified button is told apart by its view id; every other tagged view, such as the
        // entry button, goes to the item click listener.
        if (v.id == R.id.verified_btn) {
            val position = v.tag as Int

            items?.let { list ->
                (list.getOrNull(position) as Entry?)?.let {
                    verifiedButtonListener.onVerifiedButtonClick(it)
                }
            }

            return
        }

        val position = v.tag as Int
        // Parent and view are null here; position and id both carry the entry index from the tag,
        // not the adapter position.
        itemClickListener?.onItemClick(null, null, position, position.toLong())
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Forwards to the listener given at construction, so callers can treat this adapter as
        // that listener.
        itemClickListener?.onItemClick(parent, view, position, id)
    }

    companion object {
        /** Type for the footer progress item  */
        const val TYPE_FOOTER = 0

        /** Type for a verified entry  */
        const val TYPE_VERIFIED = 1

        /** Type for an entry that has not been verified  */
        const val TYPE_UNVERIFIED = 2

        /** Type for an entry who's verification was denied  */
        const val TYPE_DENIED = 3

        /** Type for an ad item  */
        const val TYPE_AD = 4
    }
}
