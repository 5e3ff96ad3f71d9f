/*
 * Lists tournaments that can be chosen for submission, with a progress-bar row past the end of the
 * list. Promoted tournaments get view type 2, but onCreateViewHolder inflates the same layout for
 * types 1 and 2, so the two differ only in which holder pool they use. Binding tags each row with
 * its position, and onClick uses that tag to pass the tournament to the listener.
 */
package app.adapters

import android.app.Activity
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import app.footer.FooterListAdapter
import com.lorvebex.android.R
import com.lorvebex.android.model.Tournament
import holder.BaseViewHolder
import holder.TournamentViewHolder

class SubmitTournamentAdapter(items: List<Tournament>, activity: Activity, private val listener: OnTournamentSelectListener) : FooterListAdapter(items, activity), View.OnClickListener {

    private var title: String? = null

    /**
     * interface for item selection callbacks
     */
    interface OnTournamentSelectListener {
        fun onTournamentClick(tournament: Tournament)
    }

    override fun bindItem(holder: BaseViewHolder, position: Int) {
        bindTournament(holder as TournamentViewHolder, position)
    }

    override val noMoreItemsText: String
        get() = title.orEmpty()

    override fun getItemViewType(position: Int): Int {
        when {
            // For a list of 10, position 10 is type 0; a promoted tournament at position 3 is type
            // 2; a null or unpromoted entry is type 1.
            position >= (items?.size ?: 0) -> return 0
            (items?.get(position) as? Tournament)?.promoted ?: false -> return 2
            else -> return 1
        }
    }

    protected fun bindTournament(holder: TournamentViewHolder, position: Int) {
        val tournament = items?.get(position) as? Tournament ?: return

        holder.itemView.tag = position
        holder.itemView.setOnClickListener(this)

        holder.nameText?.text = tournament.name
        holder.bodyOfWaterText?.text = tournament.body_of_water
        holder.stateText?.text = tournament.state

        val logo = tournament.logo_thumbnail
        if (logo != null) {
            val uri = Uri.parse(logo)
            holder.logoImage?.setImageURI(uri, null)
        } else {
            // With no logo the image is cleared. The cast selects the String overload of
            // setImageURI, because a bare null would be ambiguous between the overloads.
            holder.logoImage?.setImageURI(null as String?)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TournamentViewHolder {
        val view = if (viewType == 0)
            inflater.inflate(R.layout.list_item_submit_to_another_progressbar, parent, false) // same loading layout as Tournament List
        else
            inflater.inflate(R.layout.list_item_submit_to_another_tournament, parent, false)
        return TournamentViewHolder(view)
    }

    override fun onClick(view: View) {
        val position = view.tag as? Int ?: return
        val tournament = items?.get(position) as? Tournament
        if (tournament != null) {
            listener.onTournamentClick(tournament)
        }
    }

}
