package app.join.personal

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapters.CategoryListeners
import com.lorvebex.android.R
import com.lorvebex.android.model.payment.Participant

/**
 * The participants entered on the join form's personal-info step, each with a remove button; the
 * list is the step's own, so a removal shows in the step's model too. (app.adapters'
 * ParticipantAdapter is another list: the participants of a tournament, to choose from.)
 */
class ParticipantAdapter(
    private val activity: Activity,
    private val participants: MutableList<Participant>,
    private val listener: CategoryListeners.CategoryListener<Participant>
) : RecyclerView.Adapter<ParticipantAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.name)
        val address: TextView = view.findViewById(R.id.address)
        val remove: View = view.findViewById(R.id.remove)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(activity.layoutInflater.inflate(R.layout.list_item_join_participant, parent, false))

    override fun getItemCount(): Int = participants.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val participant = participants[position]
        holder.name.text = "${participant.firstName} ${participant.lastName}"
        holder.address.text = "${participant.address1}, ${participant.zipCode} ${participant.city}"
        holder.remove.setOnClickListener {
            participants.remove(participant)
            notifyDataSetChanged()
            listener.onItemRemoved(participant)
        }
    }
}
