/*
 * Adds a checkbox, looked up through the crop library's R class, to the photo and play button
 * found by the media holder.
 */
package holder;

import android.view.View;
import android.widget.CheckBox;

import com.yalantis.ucrop.R;

public class CheckBoxHolder extends MediaHolder {
    public CheckBox checkbox;

    public CheckBoxHolder(View itemView) {
        super(itemView);
        checkbox = (CheckBox) itemView.findViewById(R.id.checkbox);
    }
}
