/*
 * Caches the views of one row so binding code can reach them without searching the view tree
 * again: the photo, the number, name and inches texts, the item container, the verified button and
 * the progress bar. The item view is passed to BaseViewHolder first, and each lookup yields null
 * if the inflated layout has no view with that id.
 */
package holder;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorvebex.android.R;

public class VerifiedHolder extends BaseViewHolder {
    public SimpleDraweeView photo;
    public TextView number;
    public TextView name;
    public TextView inches;
    public Button verifiedButton;
    public ProgressBar progressBar;
    public View itemContainer;

    public VerifiedHolder(View itemView) {
        super(itemView);
        photo = (SimpleDraweeView) itemView.findViewById(R.id.photo);
        number = (TextView) itemView.findViewById(R.id.number);
        name = (TextView) itemView.findViewById(R.id.name);
        inches = (TextView) itemView.findViewById(R.id.inches);
        itemContainer = itemView.findViewById(R.id.item_container);
        verifiedButton = (Button) itemView.findViewById(R.id.verified_btn);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
    }
}
