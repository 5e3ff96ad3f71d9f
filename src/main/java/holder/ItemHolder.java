/*
 * Caches the views of one list row so the adapter can fill them without repeated lookups: the
 * name, date and inches texts, the row container, two view switchers, and the sending container
 * with its two texts.
 */
package holder;

import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvebex.android.R;

public class ItemHolder extends RecyclerView.ViewHolder {
    public TextView date;
    public TextView name;
    public TextView inches;
    public View itemContainer;
    public ViewSwitcher switcher;
    public ViewSwitcher secondSwitcher;
    public View sendingContainer;
    public TextView sendingText;
    public TextView mediaSending;

    /**
     * findViewById returns null for any id the inflated layout lacks, so each field may be null
     * when this holder is used with a layout that does not have that view.
     */
    public ItemHolder(View itemView) {
        super(itemView);
        name = (TextView) itemView.findViewById(R.id.name);
        date = (TextView) itemView.findViewById(R.id.date);
        inches = (TextView) itemView.findViewById(R.id.inches);
        itemContainer = itemView.findViewById(R.id.item_container);
        switcher = (ViewSwitcher) itemView.findViewById(R.id.switcher);
        secondSwitcher = (ViewSwitcher) itemView.findViewById(R.id.switcher2);
        sendingContainer = itemView.findViewById(R.id.sending_container);
        sendingText = (TextView) itemView.findViewById(R.id.sending_txt);
        mediaSending = (TextView) itemView.findViewById(R.id.media_sending);
    }
}
