/*
 * Shows a list of tournament media items with a status icon on each. Thumbnails come from
 * getAdapterRepr, while opening and the view type use getRepr. bindPendingHolder never shows the
 * progress spinner. Each item shows as accepted, or as failed with its message visible when the
 * status is "rejected" and validation is enabled.
 */
package app.adapters;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvebex.android.R;
import com.lorvebex.android.model.Tournament;
import com.lorvebex.android.utils.AppUtils;
import com.lorvebex.android.utils.ToolbarHelper;

import holder.LoadingHolder;

import java.util.List;

/**
 * show posted from tournament object
 * allow playback/viewing
 * show status
 */
public class PendingMediaAdapter extends MediaAdapter {

    private boolean validationEnabled = false;
    /**
     * Elements are Tournament.ITournamentMedia and are cast on each access.
     */
    private List media = null;

    public PendingMediaAdapter(Activity activity, int itemWidth, List media, boolean validationEnabled) {
        super(activity, itemWidth);
        this.validationEnabled = validationEnabled;
        this.media = media;
    }

    /**
     * Returns null when there is no list, when position is past the end, or when the item has no
     * repr.
     */
    protected Uri getMediaUri(int position) {
        if (media == null)
            return null;
        if (position >= media.size())
            return null;
        Tournament.ITournamentMedia itm = (Tournament.ITournamentMedia) media.get(position);
        String uri = itm.getRepr();
        if (uri == null)
            return null;
        return Uri.parse(uri);
    }

    /**
     * Same checks as getMediaUri, but reads getAdapterRepr for the thumbnail.
     */
    protected Uri getThumbnailUri(int position) {
        if (media == null)
            return null;
        if (position >= media.size())
            return null;
        Tournament.ITournamentMedia itm = (Tournament.ITournamentMedia) media.get(position);
        String uri = itm.getAdapterRepr();
        if (uri == null)
            return null;
        return Uri.parse(uri);
    }

    protected int getPhotoLayout() {
        return R.layout.list_item_horizontal_photo_pending;
    }

    protected int getVideoLayout() {
        return R.layout.list_item_horizontal_video_pending;
    }

    @Override
    public int getItemCount() {
        return media == null ? 0 : media.size();
    }

    /**
     * A null list gives 0. Otherwise the type is 0 when isImagePath accepts the repr and 1 when
     * it does not.
     */
    public int getItemViewType(int position) {
        if (media == null)
            return 0;
        Tournament.ITournamentMedia itm = (Tournament.ITournamentMedia) media.get(position);
        if (AppUtils.isImagePath(itm.getRepr())) {
            return 0;
        }
        return 1;
    }

    @Override
    protected LoadingHolder createHolder(View itemView) {
        return new LoadingHolder(itemView);
    }

    public void bindPendingHolder(LoadingHolder holder, int position) {
        if (media == null)
            return;
        // The thumbnail and tap target are bound before the status.
        super.bindMediaHolder(holder, position);
        Tournament.ITournamentMedia itm = (Tournament.ITournamentMedia) media.get(position);
        // Case is ignored, so "REJECTED" also counts as a failure.
        boolean failed = "rejected".equalsIgnoreCase(itm.getValidationStatus());
        String reason = null;
        if (failed)
            reason = "validation status: rejected";
        // The reason set above always contains "rejected", so with validation off every rejected
        // item shows as accepted. Trace: status "rejected" with validation off gives failed true,
        // then the reason is set, then failed becomes false, so child 0 is shown.
        if (!validationEnabled)
            if (reason != null)
                if (reason.toLowerCase().contains("rejected"))
                    failed = false;
        // Unlike the cursor adapter, this one always hides the progress spinner.
        holder.progressBar.setVisibility(View.GONE);
        holder.switcher.setVisibility(View.VISIBLE);
        if (!failed) {
            holder.switcher.setDisplayedChild(0);
            holder.message.setVisibility(View.GONE);
        }
        else {
            holder.switcher.setDisplayedChild(1);
            holder.message.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public LoadingHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LoadingHolder holder = (LoadingHolder) super.onCreateViewHolder(viewGroup, viewType);
        // The ok and problem icons are tinted once per created holder.
        ToolbarHelper.tintIcon((ImageView) holder.itemView.findViewById(R.id.ok), ToolbarHelper.TintColor.AQUA);
        ToolbarHelper.tintIcon((ImageView) holder.itemView.findViewById(R.id.problem), ToolbarHelper.TintColor.RED);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder here returns a LoadingHolder.
        bindPendingHolder((LoadingHolder) holder, position);
    }
}
