/*
 * Shows tournament photos with a caption under each, reusing MediaAdapter for thumbnails and
 * opening. Thumbnails come from getAdapterRepr and opened media from getRepr. getRepr also sets
 * the view type, which picks between the titled photo and video layouts.
 */
package app.adapters;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvebex.android.R;
import com.lorvebex.android.model.Tournament;
import com.lorvebex.android.utils.AppUtils;

import holder.TitleHolder;

import java.util.List;

public class PhotoCaptionAdapter extends MediaAdapter {

    private List photos = null;

    public PhotoCaptionAdapter(Activity activity, int itemWidth, List photos) {
        super(activity, itemWidth);
        this.photos = photos;
    }

    protected Uri getMediaUri(int position) {
        // Checking against getItemCount also covers a null list, which reports 0 items.
        if (position < 0 || position >= getItemCount())
            return null;
        Tournament.Photo photo = (Tournament.Photo) photos.get(position);
        String uri = photo.getRepr();
        if (uri == null)
            return null;
        return Uri.parse(uri);
    }

    protected Uri getThumbnailUri(int position) {
        if (position < 0 || position >= getItemCount())
            return null;
        Tournament.Photo photo = (Tournament.Photo) photos.get(position);
        // The thumbnail uses getAdapterRepr, while opening uses getRepr.
        String uri = photo.getAdapterRepr();
        if (uri == null)
            return null;
        return Uri.parse(uri);
    }

    protected int getPhotoLayout() {
        return R.layout.list_item_horizontal_photo_w_title;
    }

    protected int getVideoLayout() {
        return R.layout.list_item_horizontal_video_w_title;
    }

    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }

    /**
     * The type is 0 when isImagePath accepts the repr, otherwise 1.
     */
    public int getItemViewType(int position) {
        // There is no null check. A null list reports 0 items, so this is never called for it.
        Tournament.Photo photo = (Tournament.Photo) photos.get(position);
        if (AppUtils.isImagePath(photo.getRepr())) {
            return 0;
        }
        return 1;
    }

    @Override
    protected TitleHolder createHolder(View itemView) {
        return new TitleHolder(itemView);
    }

    public void bindCaptionHolder(TitleHolder holder, int position) {
        // The caption is set on every bind, so a recycled row never keeps an old caption.
        super.bindMediaHolder(holder, position);
        Tournament.Photo photo = (Tournament.Photo) photos.get(position);
        holder.title.setText(photo.getCaption());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder always builds a TitleHolder.
        bindCaptionHolder((TitleHolder) holder, position);
    }
}
