/*
 * Base row holder that looks up the photo drawee view and the play button. Subclasses call this
 * constructor first and then find their own extra views in the same item view.
 */
package holder;

import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorvebex.android.R;

public abstract class MediaHolder extends RecyclerView.ViewHolder {
    public SimpleDraweeView photo;
    public ImageButton playButton;

    public MediaHolder(View itemView) {
        super(itemView);
        photo = (SimpleDraweeView) itemView.findViewById(R.id.photo);
        playButton = (ImageButton) itemView.findViewById(R.id.play_button);
    }
}
