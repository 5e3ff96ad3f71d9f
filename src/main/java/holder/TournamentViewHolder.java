package holder;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorvebex.android.R;

/**
 * A tournament row of the submit-to-another list. The fields are null in the footer row.
 */
public class TournamentViewHolder extends BaseViewHolder {
    public TextView nameText;
    public TextView bodyOfWaterText;
    public TextView stateText;
    public SimpleDraweeView logoImage;

    public TournamentViewHolder(View itemView) {
        super(itemView);
        nameText = (TextView) itemView.findViewById(R.id.name);
        bodyOfWaterText = (TextView) itemView.findViewById(R.id.body_of_water);
        stateText = (TextView) itemView.findViewById(R.id.state);
        logoImage = (SimpleDraweeView) itemView.findViewById(R.id.icon);
    }
}
