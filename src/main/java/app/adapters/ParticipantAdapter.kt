/*
 * Shows participant rows followed by a footer row, and reports taps on a row to an
 * OnParticipantClickListener. getItemViewType picks row or footer from the size of items, and
 * onCreateViewHolder inflates the matching layout. bindItem hands rows to bindParticipant, which
 * fills the text fields and stores the row's position in the view tag. onClick reads that tag back
 * to find the wrapper it passes to the listener, so a row only reports clicks once it has been
 * bound.
 */
package app.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import app.footer.FooterListAdapter
import com.lorvebex.android.R
import com.lorvebex.android.remoteapi.responses.ParticipantListJSONResponse.UserWrapper
import holder.BaseViewHolder
import holder.ParticipantViewHolder

/**
 * Adapter that displays a list of participants
 */
class ParticipantAdapter(participants: List<UserWrapper>?,
                         activity: Activity,
                         private val listener: OnParticipantClickListener)
    : FooterListAdapter(participants, activity), View.OnClickListener {

    /**
     * String resource supplied to FooterListAdapter through this override.
     */
    override val errorTextRes: Int = R.string.error_not_online_participants

    /**
     * Receives the wrapper of the tapped row; onClick calls it only after the tagged position
     * passes its bounds check.
     */
    interface OnParticipantClickListener {
        fun onParticipantClick(wrapper: UserWrapper)
    }

    override fun bindItem(holder: BaseViewHolder, position: Int) {
        bindParticipant(holder as ParticipantViewHolder, position)
    }

    override fun getItemViewType(position: Int): Int {
        // Positions below the item count are rows and every later position is the footer, so with
        // null items every position is a footer; e.g. with 3 items, positions 0 to 2 are rows and
        // 3 is the footer.
        return if (position < (items?.size ?: 0)) {
            TYPE_ITEM
        } else {
            TYPE_FOOTER
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParticipantViewHolder {
        var view: View? = null
        when (viewType) {
            TYPE_FOOTER -> view = inflater.inflate(R.layout.list_item_choose_participant_progressbar,
                    parent, false)
            TYPE_ITEM -> view = inflater.inflate(R.layout.list_item_choose_participant, parent, false)
        }
        return ParticipantViewHolder(view!!)
    }

    /**
     * Binds a item to the given holder at the specified position
     * @param holder Holder to which the item will be bound to
     * @param position Position of the item in the list
     */
    protected fun bindParticipant(holder: ParticipantViewHolder, position: Int) {
        // A value that is not a UserWrapper yields null, and the holder's views then keep whatever
        // they showed before.
        val wrapper = items?.get(position) as? UserWrapper

        if (wrapper != null) {
            val participant = wrapper.user

            holder.nameText?.text = (participant.fullName)
            holder.addressText?.text = (participant.address)
            holder.phoneText?.text = (participant.phoneNumber)
            holder.emailText?.text = (participant.email)
            // Stores the position so onClick can map the tapped view back to its wrapper.
            holder.itemView.tag = position
            holder.itemView.setOnClickListener(this)
        }
    }

    /**
     * Called when a item view is clicked.
     */
    override fun onClick(v: View) {
        val position = v.tag as Int

        // A tag can outlast a change to the list, so a position outside the current items is
        // ignored instead of read.
        if (items == null || position < 0 || position >= items!!.size) return

        (items?.get(position) as? UserWrapper)?.let {
            listener.onParticipantClick(it)
        }
    }

    companion object {
        /**
         * Type for the footer row; both types use ParticipantViewHolder and only the inflated
         * layout differs.
         */
        private val TYPE_FOOTER = 0

        /** Normal list item  */
        private val TYPE_ITEM = 1
    }
}
