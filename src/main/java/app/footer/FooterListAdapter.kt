/*
 * Base RecyclerView adapter that adds one footer row after the item list and leaves item binding
 * and view types to subclasses. onBindViewHolder goes through bindRow. Rows whose view type is 0
 * go to the footer binder, and all other rows go to bindItem. The footer shows a spinner or a
 * message, chosen from the offline flag and whether the network is available at bind time.
 */
package app.footer

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lorvebex.android.R
import com.lorvebex.android.utils.AppUtils
import holder.BaseViewHolder

abstract class FooterListAdapter(
    var items: List<Any>?,
    val activity: Activity
) : RecyclerView.Adapter<BaseViewHolder>() {
    /**
     * When true, the footer shows a spinner if the network is available again, or the error text
     * if it is not. When false, it always shows text.
     */
    var offline: Boolean = false

    val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    // One extra row for the footer
    override fun getItemCount(): Int = (items?.let { list -> list.size + 1 }) ?: 1

    override fun getItemId(position: Int) = position.toLong()

    /**
     * Subclasses can override both footer messages. errorTextRes is a string resource id, and
     * noMoreItemsText is read from the activity each time it is used.
     */
    open val errorTextRes: Int = R.string.error_not_online_pull_to_refresh

    protected open val noMoreItemsText: String
        get() = activity.getString(R.string.tournaments_no_more_items)

    abstract override fun getItemViewType(position: Int): Int

    /**
     * Worked cases: offline with network gives a visible spinner and hidden text. Offline without
     * network gives errorTextRes with no spinner. Online gives errorTextRes if the network is
     * down, otherwise noMoreItemsText, with the spinner hidden either way.
     */
    private fun bindFooter(holder: BaseViewHolder) {
        if (offline) {
            if (AppUtils.isNetworkAvailable()) {
                holder.progressView?.let { progressView -> progressView.visibility = View.VISIBLE }
                holder.textView?.let { textView -> textView.visibility = View.GONE }
            } else {
                holder.textView?.let { textView -> textView.setText(errorTextRes) }
                holder.progressView?.let { progressView -> progressView.visibility = View.GONE }
                holder.textView?.let { textView -> textView.visibility = View.VISIBLE }
            }
        } else {
            if (!AppUtils.isNetworkAvailable()) {
                holder.textView?.let { textView -> textView.setText(errorTextRes) }
            } else {
                holder.textView?.let { textView -> textView.setText(noMoreItemsText) }
            }
            holder.progressView?.let { progressView -> progressView.visibility = View.GONE }
            holder.textView?.let { textView -> textView.visibility = View.VISIBLE }
        }
    }

    open fun bindRow(holder: BaseViewHolder, position: Int) {
        // Only view type 0 selects the footer. getItemCount reserves one extra row for it, so 3
        // items give 4 rows, and a null list gives 1. The subclass's getItemViewType decides which
        // row returns 0.
        if (getItemViewType(position) == 0) {
            bindFooter(holder)
        } else {
            bindItem(holder, position)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        bindRow(holder, position)
    }

    protected abstract fun bindItem(holder: BaseViewHolder, position: Int)
}
