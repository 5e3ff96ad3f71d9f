package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvebex.android.R
import com.lorvebex.android.model.BracketRound
import com.lorvebex.android.model.Category
import com.lorvebex.android.model.Division

/**
 * The list of a set-up page (categories, bracket rounds; divisions and species through the
 * subclasses): a row shows the item, a tap on it goes to the page as onItemClick, and its remove
 * button takes it out of the list, tells the page onItemRemoved and lets the page save the rest
 * through onLeave.
 */
open class CategoryAdapter<T> @JvmOverloads constructor(
    context: Context,
    val categories: MutableList<T>,
    private val listener: CategoryListeners.CategoryListener<T>,
    private val proceedListener: CategoryListeners.ProceedListener? = null
) : RecyclerView.Adapter<CategoryAdapter.ItemViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
        val remove: View = view.findViewById(R.id.remove)
    }

    override fun getItemCount(): Int = categories.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
        ItemViewHolder(inflater.inflate(R.layout.list_item_setup_item, parent, false))

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = categories[position]
        holder.title.text = textOf(item)
        holder.title.setOnClickListener { listener.onItemClick(item) }
        holder.remove.setOnClickListener {
            val index = categories.indexOf(item)
            if (index >= 0) {
                categories.removeAt(index)
                notifyDataSetChanged()
                listener.onItemRemoved(item)
                proceedListener?.onLeave(index)
            }
        }
    }

    private fun textOf(item: T): String? = when (item) {
        is Category -> item.name
        is BracketRound -> "${item.name}: ${item.startDate} - ${item.endDate}"
        is Division -> item.toCustomString()
        else -> item.toString()
    }
}
