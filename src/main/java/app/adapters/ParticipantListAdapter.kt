/*
 * Turns participant wrappers into rows showing name, city, shirt size, division, contact details
 * and join date. Positions past the list get a progress-bar row. getItemViewType picks the row
 * kind, onCreateViewHolder inflates its layout, and bindItem hands item rows to bindParticipant.
 * That method tags each row with its position, which onClick reads back to pass the clicked
 * wrapper to the optional listener.
 */
package app.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import app.footer.FooterListAdapter
import com.lorvebex.android.R
import com.lorvebex.android.model.Tournament
import com.lorvebex.android.remoteapi.responses.ParticipantListJSONResponse.UserWrapper
import com.lorvebex.android.utils.DateFormats
import com.lorvebex.android.utils.DateUtils2
import holder.BaseViewHolder
import holder.ParticipantViewHolder

class ParticipantListAdapter(
    list: List<UserWrapper>?,
    private val tournament: Tournament,
    activity: Activity,
    private val listener: OnParticipantClickListener?
) : FooterListAdapter(list, activity), View.OnClickListener {
    private val dateFormatter = DateFormats()
    /**
     * Resolved once from the theme's selectableItemBackground attribute. getResourceId yields 0 if
     * the attribute is unset, and the TypedArray is recycled before the id is kept.
     */
    private val selectableBackgroundRes =
        activity.obtainStyledAttributes(intArrayOf(com.yalantis.ucrop.R.attr.selectableItemBackground)).let { array ->
            val resId = array.getResourceId(0, 0)
            array.recycle()
            resId
        }

    override fun bindItem(holder: BaseViewHolder, position: Int) {
        bindParticipant(holder as ParticipantViewHolder, position)
    }

    /**
     * interface for item selection callbacks
     */
    interface OnParticipantClickListener {
        fun onParticipantClick(wrapper: UserWrapper)
    }

    override fun getItemViewType(position: Int): Int {
        // With 20 items, positions 0 to 19 are participant rows (type 1) and position 20 is type
        // 0, the progress-bar row.
        return if (position < (items?.size ?: 0)) 1 else 0
    }

    protected fun bindParticipant(holder: ParticipantViewHolder, position: Int) {
        val wrapper = items?.get(position) as UserWrapper? ?: return
        val user = wrapper.user

        holder.nameText?.text = user.fullName
        holder.cityText?.text = user.city

        // The size text is cleared when there is no size, so a recycled row never keeps the
        // previous participant's size.
        if (user.tshirtSize != null) {
            val sizeFormat = activity.getString(R.string.participants_size)
            holder.sizeText?.text = String.format(sizeFormat, user.tshirtSize)
        } else {
            holder.sizeText?.text = null
        }

        // get division names using division id
        val idx = wrapper.division
        // The wrapper carries only a division id, and the name comes from the tournament; an
        // unknown id leaves the text null.
        val division = tournament.getDivisionById(idx)
        holder.divisionText?.text = division?.name
        holder.phoneText?.text = user.phoneNumber
        holder.emailText?.text = user.email

        val datestr = DateUtils2.formatDateTime(wrapper.create_date, dateFormatter)
        holder.joinedText?.text = "Joined: $datestr"
        holder.itemView.tag = position
        holder.itemView.setOnClickListener(this)
        // Both branches set a background, so a recycled row never keeps an earlier row's
        // highlight.
        if (wrapper.isHighlighted) {
            holder.itemView.setBackgroundResource(R.color.blue)
        } else {
            holder.itemView.setBackgroundResource(selectableBackgroundRes)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParticipantViewHolder {
        var view: View? = null
        when (viewType) {
            0 -> view =
                inflater.inflate(R.layout.list_item_fish_in_a_tournament_progressbar, parent, false)
            1 -> view = inflater.inflate(R.layout.list_item_participant, parent, false)
        }
        return ParticipantViewHolder(view!!)
    }

    override fun onClick(v: View) {
        if (listener == null) {
            return
        }
        val position = v.tag as Int
        // A tag that no longer points inside the list is ignored.
        if (position >= 0 && position < (items?.size ?: 0)) {
            val wrapper = items?.get(position) as UserWrapper? ?: return
            listener.onParticipantClick(wrapper)
        }
    }

}
