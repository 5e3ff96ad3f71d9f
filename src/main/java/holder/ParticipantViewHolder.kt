package holder

import android.view.View
import android.widget.TextView
import com.lorvebex.android.R

/**
 * A participant row. The participants tab's rows show city, size, division and join date, the
 * rows of the participant chooser the address; a view the row lacks is null.
 */
class ParticipantViewHolder(itemView: View) : BaseViewHolder(itemView) {
    val nameText: TextView? = itemView.findViewById(R.id.name)
    val addressText: TextView? = itemView.findViewById(R.id.address)
    val cityText: TextView? = itemView.findViewById(R.id.city)
    val sizeText: TextView? = itemView.findViewById(R.id.size)
    val divisionText: TextView? = itemView.findViewById(R.id.division)
    val phoneText: TextView? = itemView.findViewById(R.id.phone)
    val emailText: TextView? = itemView.findViewById(R.id.email)
    val joinedText: TextView? = itemView.findViewById(R.id.joined)
}
