package holder;

import android.view.View;
import android.widget.TextView;

import com.lorvebex.android.R;

/**
 * A species row of the submit-to-another list. itemText is null in the footer row.
 */
public class SpeciesViewHolder extends BaseViewHolder {
    public TextView itemText;

    public SpeciesViewHolder(View itemView) {
        super(itemView);
        itemText = (TextView) itemView.findViewById(R.id.name);
    }
}
