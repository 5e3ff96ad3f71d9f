/*
 * Adds validation and title texts to the media holder. The title id comes from the crop library's
 * R class, and the validation id comes from the app's own.
 */
package holder;

import android.view.View;
import android.widget.TextView;

import com.lorvebex.android.R;

public class ValidationHolder extends MediaHolder {
    public TextView validation;
    public TextView title;

    public ValidationHolder(View itemView) {
        super(itemView);
        validation = (TextView) itemView.findViewById(R.id.validation);
        title = (TextView) itemView.findViewById(com.yalantis.ucrop.R.id.title);
    }
}
