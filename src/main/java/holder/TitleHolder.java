/*
 * Adds a title text, looked up through the crop library's R class, to the media holder.
 */
package holder;

import android.view.View;
import android.widget.TextView;

import com.yalantis.ucrop.R;

public class TitleHolder extends MediaHolder {
    public TextView title;

    public TitleHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.title);
    }
}
