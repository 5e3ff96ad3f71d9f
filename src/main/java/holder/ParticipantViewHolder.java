package holder;

import android.view.View;
import android.widget.TextView;

import com.lorvebex.android.R;

/**
 * A participant row of the choose-participant list. The views are null in the footer row.
 */
public class ParticipantViewHolder extends BaseViewHolder {
    private final TextView name;
    private final TextView address;
    private final TextView phone;
    private final TextView email;

    public ParticipantViewHolder(View itemView) {
        super(itemView);
        name = (TextView) itemView.findViewById(R.id.name);
        address = (TextView) itemView.findViewById(R.id.address);
        phone = (TextView) itemView.findViewById(R.id.phone);
        email = (TextView) itemView.findViewById(R.id.email);
    }

    public TextView nameView() {
        return name;
    }

    public TextView addressView() {
        return address;
    }

    public TextView phoneView() {
        return phone;
    }

    public TextView emailView() {
        return email;
    }
}
