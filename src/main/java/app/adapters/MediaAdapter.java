/*
 * Base for horizontal media strips. Subclasses supply the layouts, the holder type, and a
 * thumbnail URI and a media URI for each position. This class inflates each row at a fixed width
 * and loads the thumbnail. When a row is tapped, it opens the full media with a MIME type derived
 * from its URI. bindMediaHolder stores the position in the tapped view's tag, and onClick reads it
 * back to find the URI.
 */
package app.adapters;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.drawable.ProgressBarDrawable;

import com.lorvebex.android.R;
import com.lorvebex.android.utils.AppUtils;
import com.lorvebex.android.utils.ToolbarHelper;

import holder.MediaHolder;

public abstract class MediaAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    protected Activity activity;
    protected int itemWidth;

    public MediaAdapter(Activity activity, int itemWidth) {
        this.activity = activity;
        this.itemWidth = itemWidth;
    }

    protected abstract int getPhotoLayout();
    protected abstract int getVideoLayout();
    protected abstract Uri getThumbnailUri(int position);
    protected abstract Uri getMediaUri(int position);
    protected abstract MediaHolder createHolder(View itemView);

    /**
     * A null media URI makes a tap do nothing.
     */
    private void playVideo(int position) {
        Uri uri = getMediaUri(position);
        if (uri == null)
            return;
        String uriString = uri.toString();
        String type = AppUtils.getVideoMimeType(uriString);
        ToolbarHelper.openFile(activity, uri, type);
    }

    public void viewPhoto(int position) {
        Uri uri = getMediaUri(position);
        if (uri == null)
            return;
        String uriString = uri.toString();
        String type = AppUtils.getImageMimeType(uriString);
        ToolbarHelper.openFile(activity, uri, type);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.photo) {
            // The tag is the position stored by bindMediaHolder.
            int pos = (int) v.getTag();
            viewPhoto(pos);
        } else if (id == R.id.play_button) {
            int pos = (int) v.getTag();
            playVideo(pos);
        }
    }

    @Override
    public MediaHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;

        // View type 0 gives the photo layout. Any other value gives the video layout.
        if (viewType == 0)
            view = LayoutInflater.from(viewGroup.getContext()).inflate(getPhotoLayout(), null);
        else
            view = LayoutInflater.from(viewGroup.getContext()).inflate(getVideoLayout(), null);
        // Each row is itemWidth pixels wide, fills the parent's height, and gets 5dp margins on
        // the left and right.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(ToolbarHelper.dpToPx(5), 0, ToolbarHelper.dpToPx(5), 0);
        view.setLayoutParams(params);
        return createHolder(view);
    }

    public void bindMediaHolder(MediaHolder holder, int position) {
        holder.photo.setImageURI(getThumbnailUri(position));
        // Video rows have a play button that takes the tap. Photo rows make the image itself
        // clickable.
        if (holder.playButton != null) {
            holder.playButton.setTag(position);
            holder.playButton.setOnClickListener(this);
        }
        else {
            holder.photo.setTag(position);
            holder.photo.setOnClickListener(this);
        }
        // A fresh progress drawable is shown while each thumbnail loads.
        ProgressBarDrawable pb = new ProgressBarDrawable();
        holder.photo.getHierarchy().setProgressBarImage(pb);
    }
}
