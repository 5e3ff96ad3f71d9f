/*
 * Shows tournament headers, choosing each row's look from whether the tournament has ended and
 * whether the current user is among the host's members. getItemViewType classifies a header,
 * onCreateViewHolder picks that class's layout, and bind fills in the text, logo and action
 * button. setHeaders swaps the list without sending any change notification. Row taps and button
 * taps both reach onClick, which tells them apart by view class and reads the position tag set in
 * bind.
 */
package app.adapters

import android.app.Activity
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.lorvebex.android.FDApplication
import com.lorvebex.android.R
import com.lorvebex.android.model.Tournament
import com.lorvebex.android.model.TournamentHeader
import com.lorvebex.android.user.UserManager
import com.lorvebex.android.utils.DateFormats
import com.lorvebex.android.utils.DateUtils2
import java.util.Date

class TournamentHeaderAdapter(
    activity: Activity,
    private val listener: OnHeaderClickListener?
) : RecyclerView.Adapter<TournamentItemViewHolder>(), View.OnClickListener {
    /**
     * Read once at construction and compared with host members in isUserHosting.
     */
    private val userId = UserManager.userId
    private val inflater = LayoutInflater.from(activity)
    private val dateFormatter = DateFormats()
    /**
     * A res-scheme URI whose path is the drawable's id, shown when a header has no thumbnail.
     */
    private val placeholderUri = Uri.Builder()
        .scheme("res")
        .path(R.drawable.icon_128.toString())
        .build()

    private var headers: List<TournamentHeader>? = null

    interface OnHeaderClickListener {
        fun onHeaderClick(header: TournamentHeader)
        fun onHeaderAction(action: TournamentAction, header: TournamentHeader)
    }

    /**
     * Returns false when there is no header, null when the host or its members are null, and
     * otherwise whether the members include userId. Callers test == true, so null counts as not
     * hosting.
     */
    private fun isUserHosting(position: Int): Boolean? {
        val header = getHeader(position) ?: return false
        return header.host?.members?.contains(userId)
    }

    fun getHeader(position: Int): TournamentHeader? = headers?.get(position)

    fun bind(holder: TournamentItemViewHolder, position: Int) {
        val header = getHeader(position) ?: return
        holder.topText?.text = header.name
        // Any status other than ap, in any letter case, shows its display name; an ap status
        // leaves the text blank.
        if (!header.approval_status.equals("ap", ignoreCase = true)) {
            holder.approvalText?.text = Tournament.getAPStatusName(FDApplication.getInstance(), header.approval_status)
        } else {
            holder.approvalText?.text = ""
        }
        holder.startDateText?.text = DateUtils2.formatDefaultDateTime(header.startDateObj, dateFormatter)
        holder.endDateText?.text = DateUtils2.formatDefaultDateTime(header.endDateObj, dateFormatter)

        // Both branches set a scale type because holders are reused. A real logo is fitted to the
        // view, while the placeholder is centred without being enlarged.
        if (header.logo_thumbnail != null) {
            holder.iconView?.setImageURI(header.logo_thumbnail)
            val hierarchy = holder.iconView?.hierarchy as? GenericDraweeHierarchy
            hierarchy?.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
        } else {
            holder.iconView?.setImageURI(placeholderUri, null)
            val hierarchy = holder.iconView?.hierarchy as? GenericDraweeHierarchy
            hierarchy?.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
        }

        // Only PREVIOUS_HOST rows show the button, labelled rehost for a hosting user and results
        // otherwise; all other rows hide it.
        when (holder.itemViewType) {
            TYPE_PREVIOUS_HOST -> {
                if (isUserHosting(position) == true) {
                    holder.button?.text = FDApplication.getInstance().getString(R.string.home_list_btn_rehost)
                } else {
                    holder.button?.text = FDApplication.getInstance().getString(R.string.home_list_btn_results)
                }
                holder.button?.visibility = View.VISIBLE
            }
            else -> {
                holder.button?.text = FDApplication.getInstance().getString(R.string.home_list_btn_invite)
                holder.button?.visibility = View.GONE
            }
        }

        holder.itemView.tag = position
        holder.button?.tag = position
        holder.button?.setOnClickListener(this)
    }

    // region RecyclerView methods

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TournamentItemViewHolder {
        // Upcoming and current-host rows get their own layouts; previous-host and normal rows
        // share the grayed-out one.
        val view = when (viewType) {
            TYPE_UPCOMING -> inflater.inflate(R.layout.list_item_home_tournament_primary, parent, false)
            TYPE_CURRENT_HOST -> inflater.inflate(R.layout.list_item_home_tournament_secondary, parent, false)
            else -> inflater.inflate(R.layout.list_item_home_tournament_grayed_out, parent, false)
        }
        view.setOnClickListener(this@TournamentHeaderAdapter)
        return TournamentItemViewHolder(view)
    }

    fun setHeaders(items: List<TournamentHeader>?) {
        headers = items
    }

    override fun getItemCount(): Int {
        return headers?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        val header = headers?.get(position)
        return if (header != null) {
            // A header that ended yesterday is PREVIOUS_HOST. One ending tomorrow is CURRENT_HOST
            // if the user hosts it, and UPCOMING otherwise. A missing header or end date gives
            // NORMAL. Because the check uses the current time, a row's type can change between
            // calls.
            if (header.endDateObj == null) {
                TYPE_NORMAL
            } else {
                val now = Date()
                if (header.endDateObj!!.time < now.time) {
                    TYPE_PREVIOUS_HOST
                } else {
                    if (isUserHosting(position) == true) {
                        TYPE_CURRENT_HOST
                    } else {
                        TYPE_UPCOMING
                    }
                }
            }
        } else {
            TYPE_NORMAL
        }
    }

    override fun onBindViewHolder(holder: TournamentItemViewHolder, position: Int) {
        bind(holder, position)
    }

    override fun onClick(view: View) {
        if (view is Button) {
            val pos = view.tag as? Int
            if (pos == null)
                return
            val header = getHeader(pos) ?: return
            // The type is recomputed from the current time rather than taken from the holder. Only
            // a previous-host row turns a button tap into a REHOST or RESULTS action.
            if (getItemViewType(pos) == TYPE_PREVIOUS_HOST) {
                if (isUserHosting(pos) == true) {
                    listener?.onHeaderAction(TournamentAction.REHOST, header)
                } else {
                    listener?.onHeaderAction(TournamentAction.RESULTS, header)
                }
            }
        } else {
            val pos = view.tag as? Int ?: return
            val header = getHeader(pos) ?: return
            listener?.onHeaderClick(header)
        }
    }

    // endregion

    companion object {
        private const val TYPE_CURRENT_HOST = 1
        private const val TYPE_UPCOMING = 0
        private const val TYPE_PREVIOUS_HOST = 2
        private const val TYPE_NORMAL = 3
    }
}
