/*
 * Shows a tournament's posted media as thumbnails. validationEnabled is fixed at construction.
 * When it is true, the rows use layouts with a validation label and a date title, and
 * bindTournamentHolder fills them. When it is false, only the base binding runs. Thumbnails come
 * from getAdapterRepr, and opened media and the view type from getRepr.
 */
package app.adapters;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvebex.android.R;
import com.lorvebex.android.model.Tournament;
import com.lorvebex.android.utils.AppUtils;
import com.lorvebex.android.utils.DateFormats;
import com.lorvebex.android.utils.DateUtils2;

import holder.ValidationHolder;

import java.util.List;

/**
 * show posted from tournament object
 * allow playback/viewing
 * show status
 */
public class TournamentMediaAdapter extends MediaAdapter {

    private List media = null;
    private boolean validationEnabled = false;
    /**
     * One formatter set is shared by every row's date.
     */
    private DateFormats dateFormats = new DateFormats();

    public TournamentMediaAdapter(Activity activity, int itemWidth, List media, boolean validationEnabled) {
        super(activity, itemWidth);
        this.media = media;
        this.validationEnabled = validationEnabled;
    }

    protected Uri getMediaUri(int position) {
        if (position < 0 || position >= getItemCount())
            return null;
        Tournament.ITournamentMedia itm = (Tournament.ITournamentMedia) media.get(position);
        String uri = itm.getRepr();
        if (uri == null)
            return null;
        return Uri.parse(uri);
    }

    protected Uri getThumbnailUri(int position) {
        if (position < 0 || position >= getItemCount())
            return null;
        Tournament.ITournamentMedia itm = (Tournament.ITournamentMedia) media.get(position);
        String uri = itm.getAdapterRepr();
        if (uri == null)
            return null;
        return Uri.parse(uri);
    }

    /**
     * This choice must agree with bindTournamentHolder, which touches the validation and title
     * views only when validationEnabled is true.
     */
    protected int getPhotoLayout() {
        if (validationEnabled)
            return R.layout.list_item_horizontal_photo_w_validation;
        else
            return R.layout.list_item_horizontal_photo;
    }

    /**
     * Same rule for video rows.
     */
    protected int getVideoLayout() {
        if (validationEnabled)
            return R.layout.list_item_horizontal_video_w_validation;
        else
            return R.layout.list_item_horizontal_video;
    }

    @Override
    public int getItemCount() {
        return media == null ? 0 : media.size();
    }

    /**
     * Only called for positions below getItemCount, so media is non-null here. The type is 0 when
     * isImagePath accepts the repr.
     */
    public int getItemViewType(int position) {
        Tournament.ITournamentMedia itm = (Tournament.ITournamentMedia) media.get(position);
        if (AppUtils.isImagePath(itm.getRepr())) {
            return 0;
        }
        return 1;
    }

    protected ValidationHolder createHolder(View itemView) {
        return new ValidationHolder(itemView);
    }

    public void bindTournamentHolder(ValidationHolder holder, int position) {
        super.bindMediaHolder(holder, position);
        Tournament.ITournamentMedia itm = (Tournament.ITournamentMedia) media.get(position);
        // With validation off, nothing beyond the base binding is set.
        if (validationEnabled) {
            // Only photo rows, type 0, get a validation label. Video rows skip it.
            if (getItemViewType(position) == 0) {
                if (itm.getValidationStatus() == null)
                    holder.validation.setVisibility(View.GONE);
                else {
                    holder.validation.setVisibility(View.VISIBLE);
                    holder.validation.setText(itm.getValidationStatus());
                    // Only the exact string "valid" is green. Any other non-null status, such as
                    // "rejected" or "Valid", is red.
                    if ("valid".equals(itm.getValidationStatus()))
                        holder.validation.setTextColor(ContextCompat.getColor(activity, R.color.green));
                    else
                        holder.validation.setTextColor(ContextCompat.getColor(activity, R.color.red));
                }
            }
            // The creation date is the title for photo and video rows alike. A missing date hides
            // the title.
            if (itm.getCreateDate() == null)
                holder.title.setVisibility(View.GONE);
            else {
                holder.title.setVisibility(View.VISIBLE);
                // The date is formatted with the shared formatters on each bind.
                String dt = DateUtils2.formatDisplayDateTime(itm.getCreateDate(), dateFormats);
                holder.title.setText(dt);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTournamentHolder((ValidationHolder) holder, position);
    }
}
