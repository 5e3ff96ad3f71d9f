/*
 * Shows a fixed three-card summary of one tournament in a RecyclerView: host contact, event
 * details, and a final card with create and edit buttons. getItemViewType returns the position, so
 * each position gets its own holder class from onCreateViewHolder, and onBindViewHolder fills that
 * holder from the same Tournament. Every holder extends SummaryViewHolder, which carries the
 * numbered step badge and three generic text slots that each card fills in its own way. Clicks on
 * both buttons go to the listener the caller passes in.
 */
package app.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import com.lorvebex.android.FDApplication
import com.lorvebex.android.R
import com.lorvebex.android.model.Tournament
import com.lorvebex.android.model.TournamentType

import me.drozdzynski.library.steppers.RoundedView

class TournamentSummaryAdapter(
    private val activity: Activity,
    private val tournament: Tournament,
    mOnClickListener: View.OnClickListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object

    private val listener: View.OnClickListener = mOnClickListener
    private val inflater: LayoutInflater = activity.layoutInflater
    /**
     * Resolved once at construction and placed before the tournament type on the details card.
     */
    private val typeLabel = activity.getString(R.string.setup_tournament_summary_tournament_type)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SummaryViewHolder {
        return when (viewType) {
            0 ->
                SummaryViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.list_item_summary1, parent, false)
                )
            1 ->
                DetailsViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.list_item_summary2, parent, false)
                )
            else -> {
                // Any view type other than 0 or 1 builds the button card, and with the item count
                // fixed at 3 that means type 2.
                val viewHolder = ButtonsViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.list_item_summary3, parent, false), listener
                )
                // A non-negative id relabels the create button as rehost or update, and a negative
                // id keeps the label from the layout. The label is set at creation because it
                // depends only on this adapter's single tournament.
                if (tournament.id >= 0) {
                    if (tournament.isToRehost)
                        viewHolder.createButton.setText(R.string.home_list_btn_rehost)
                    else
                        viewHolder.createButton.setText(R.string.update)
                }
                viewHolder
            }
        }
    }

    override fun getItemCount(): Int {
        // Three cards, one for each of the view types 0, 1 and 2.
        return 3
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onBindViewHolder(h: RecyclerView.ViewHolder, position: Int) {
        // The cast holds for every card because all three holder classes extend SummaryViewHolder.
        val holder = h as SummaryViewHolder
        holder.roundedView.markActive()
        // The badge shows the 1-based step, so position 1 shows "2".
        holder.roundedView.setText("" + (position + 1))
        when (position) {
            0 -> {
                holder.hostNameText?.let {
                    it.text = tournament.host?.firstName + " " + tournament.host?.lastName
                }
                holder.hostEmailText?.let { it.text = tournament.host?.email }
                holder.hostPhoneText?.let { it.text = tournament.host?.phone }
            }

            1 -> {
                // The details card reuses the three generic slots for the name, the body of water,
                // and the zip code followed by the state.
                val h = holder as DetailsViewHolder
                h.hostNameText?.let { it.text = tournament.name }
                h.hostEmailText?.let { it.text = tournament.body_of_water }
                h.hostPhoneText?.let { it.text = tournament.zip_code + " " + tournament.stateObjName }
                h.dateText?.let {
                    // The line break puts the end date on its own line below the start date.
                    it.text = tournament.startDateTimeFormatted + " - \n" +
                            tournament.endDateTimeFormatted
                }
                h.typeText?.let { it.text = "$typeLabel: ${tournament.tournament_type}" }
                // This clears rows from an earlier bind. Without it, a rebound holder would list
                // every division, category and round again.
                h.listContainer.removeAllViews()
                (tournament.divisions ?: emptyList()).forEach {
                    addPlusItem(h.listContainer, it.toCustomString())
                }

                (tournament.categories ?: emptyList()).forEach {
                    addPlusItem(h.listContainer, it.name)
                }

                // Dated round rows are added only for bracket tournaments, after the divisions and
                // categories.
                if (tournament.tournament_type == TournamentType.bracket) {
                    (tournament.bracketStringerCategory?.bracket_rounds
                        ?: emptyList()).forEach {
                        addDatedItem(h.listContainer, it.name, it.startDate, it.endDate)
                    }
                }
            }
            2 -> {
                val h = holder as ButtonsViewHolder
                // On the button card, the second slot shows the localized yes or no for
                // isHostAsAngler.
                h.hostEmailText?.let {
                    it.text =
                        if (tournament.isHostAsAngler) FDApplication.context.getString(R.string.spinner_yes) else FDApplication.context.getString(
                            R.string.spinner_no
                        )
                }
            }
        }
    }

    /**
     * Inflates one row without attaching it, so it takes the container's layout params. It then
     * sets the title, tints the add icon orange and appends the row to the container.
     */
    private fun addPlusItem(layout: LinearLayout, title: String?) {
        val v = inflater.inflate(R.layout.list_item_plus, layout, false)

        (v.findViewById(R.id.title) as TextView).text = title

        val imageView = v.findViewById(R.id.icon) as ImageView
        val drawable = ContextCompat.getDrawable(v.context, R.drawable.ic_add_circle_black_24dp)
        drawable?.let {
            // The tint is applied to a DrawableCompat-wrapped copy. If getDrawable returns null,
            // the icon stays as the layout defines it.
            val wrappedDrawable = DrawableCompat.wrap(it)
            DrawableCompat.setTint(
                wrappedDrawable,
                ContextCompat.getColor(v.context, R.color.orange)
            )
            imageView.setImageDrawable(wrappedDrawable)
        }
        layout.addView(v)
    }

    /**
     * Works like addPlusItem, but adds start and end lines, each with its localized label in
     * front, such as "Start: " followed by the date.
     */
    private fun addDatedItem(layout: LinearLayout, title: String?, startDate: String?, endDate: String?) {
        val v = inflater.inflate(R.layout.list_item_plus_date, layout, false)

        (v.findViewById(R.id.title) as TextView).text = title
        (v.findViewById(R.id.start_date) as TextView).text = activity.getString(R.string.start) + ": " +startDate
        (v.findViewById(R.id.end_date) as TextView).text =  activity.getString(R.string.end) + ": " + endDate

        val imageView = v.findViewById(R.id.icon) as ImageView
        val drawable = ContextCompat.getDrawable(v.context, R.drawable.ic_add_circle_black_24dp)
        drawable?.let {
            val wrappedDrawable = DrawableCompat.wrap(it)
            DrawableCompat.setTint(
                wrappedDrawable,
                ContextCompat.getColor(v.context, R.color.orange)
            )
            imageView.setImageDrawable(wrappedDrawable)
        }
        layout.addView(v)
    }

    /**
     * Base holder for all three cards. The badge is declared non-null, so every summary layout
     * must contain it, while the three text slots may be missing.
     */
    open class SummaryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val roundedView: RoundedView = view.findViewById(R.id.roundedView)
        val hostNameText: TextView? = view.findViewById(R.id.text1)
        val hostEmailText: TextView? = view.findViewById(R.id.text2)
        val hostPhoneText: TextView? = view.findViewById(R.id.text3)
    }

    /**
     * Adds the date, type and list views. These are declared non-null, so list_item_summary2 must
     * provide all three.
     */
    class DetailsViewHolder(view: View) : SummaryViewHolder(view) {
        val dateText: TextView = view.findViewById(R.id.text4)
        val typeText: TextView = view.findViewById(R.id.text5)
        val listContainer: LinearLayout = view.findViewById(R.id.list)
    }

    class ButtonsViewHolder(view: View, onClickListener: View.OnClickListener) :
        TournamentSummaryAdapter.SummaryViewHolder(view) {
        val createButton: Button
        val editButton: Button

        init {
            createButton = view.findViewById(R.id.button_create)
            editButton = view.findViewById(R.id.button_edit)
            // Both buttons share one listener, which gets the clicked button as its argument and
            // can tell the two apart by that view.
            createButton.setOnClickListener(onClickListener)
            editButton.setOnClickListener(onClickListener)
        }
    }
}
