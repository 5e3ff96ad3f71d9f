/*
 * Caches a row's photo drawee view and its name and desc texts. They are found once in the
 * constructor, so binding code can set them directly without searching the view tree again.
 */
package holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorvebex.android.R;

public class PhotoHolder extends RecyclerView.ViewHolder {
    public SimpleDraweeView photo;
    public TextView name;
    public TextView desc;

    public PhotoHolder(View itemView) {
        super(itemView);
        photo = (SimpleDraweeView) itemView.findViewById(R.id.photo);
        name = (TextView) itemView.findViewById(R.id.name);
        desc = (TextView) itemView.findViewById(R.id.desc);
    }
}
