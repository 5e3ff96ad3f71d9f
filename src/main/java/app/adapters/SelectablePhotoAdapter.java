/*
 * Lets the user tick photos in a strip. Each FishPhoto keeps its own checked flag:
 * onCheckedChanged writes it and getCheckedPhotos reads it back. The checkbox tag holds the bound
 * position, which ties a checkbox event to its photo. Binding restores the box from the flag with
 * the listener detached.
 */
package app.adapters;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvebex.android.R;
import com.lorvebex.android.model.FishPhoto;
import com.lorvebex.android.utils.AppUtils;

import holder.CheckBoxHolder;

import java.util.ArrayList;
import java.util.List;

public class SelectablePhotoAdapter extends MediaAdapter implements CompoundButton.OnCheckedChangeListener {

    private List photos = null;

    public SelectablePhotoAdapter(Activity activity, int itemWidth, List photos) {
        super(activity, itemWidth);
        this.photos = photos;
    }

    /**
     * Opening uses the same URI as the thumbnail.
     */
    protected Uri getMediaUri(int position) {
        return getThumbnailUri(position);
    }

    protected Uri getThumbnailUri(int position) {
        if (position < 0 || position >= getItemCount())
            return null;
        FishPhoto photo = (FishPhoto) photos.get(position);
        return photo.getUri();
    }

    protected int getPhotoLayout() {
        return R.layout.list_item_horizontal_photo_choose;
    }

    protected int getVideoLayout() {
        return R.layout.list_item_horizontal_video_choose;
    }

    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }

    public int getItemViewType(int position) {
        FishPhoto photo = (FishPhoto) photos.get(position);
        // The photo-or-video decision uses the Uri itself, not a repr string.
        if (AppUtils.isImageUri(photo.getUri())) {
            return 0;
        }
        return 1;
    }

    /**
     * returns a list of checked photos
     */
    public List getCheckedPhotos() {
        List picked = new ArrayList();
        // The result keeps list order and contains the same photo objects, not copies.
        for (FishPhoto photo : (List<FishPhoto>) photos) {
            if (photo.isChecked())
                picked.add(photo);
        }
        return picked;
    }

    @Override
    protected CheckBoxHolder createHolder(View itemView) {
        return new CheckBoxHolder(itemView);
    }

    public void bindSelectableHolder(CheckBoxHolder holder, int position) {
        super.bindMediaHolder(holder, position);
        FishPhoto photo = (FishPhoto) photos.get(position);
        boolean checked = photo.isChecked();
        holder.checkbox.setTag(position);
        // The listener is detached so that restoring a recycled box's state does not go through
        // onCheckedChanged.
        holder.checkbox.setOnCheckedChangeListener(null);
        holder.checkbox.setChecked(checked);
        holder.checkbox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSelectableHolder((CheckBoxHolder) holder, position);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag holds the position from the most recent bind of this checkbox.
        int position = (int) buttonView.getTag();
        FishPhoto photo = (FishPhoto) photos.get(position);
        photo.setChecked(isChecked);
    }
}
