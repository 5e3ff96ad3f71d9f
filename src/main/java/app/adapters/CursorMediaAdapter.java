/*
 * Shows the rows of a database cursor as a horizontal strip of photo and video thumbnails, each
 * marked with its upload state. swapCursor installs the cursor that getItemCount, getItemViewType,
 * getThumbnailUri and bindCursorHolder all read. Each of these calls moveToPosition on that shared
 * cursor before reading columns, so a read is only valid after its move. The base MediaAdapter
 * inflates the row and wires the thumbnail and clicks. This class then shows a spinner, a success
 * icon, or a failure icon with an optional message.
 */
package app.adapters;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvebex.android.R;
import com.lorvebex.android.utils.AppUtils;
import com.lorvebex.android.utils.ToolbarHelper;

import holder.LoadingHolder;

public class CursorMediaAdapter extends MediaAdapter {

    private Cursor cursor = null;
    private boolean validationEnabled = false;

    public CursorMediaAdapter(Activity activity, int itemWidth, boolean validationEnabled) {
        super(activity, itemWidth);
        this.validationEnabled = validationEnabled;
    }

    /**
     * Opening the media uses the same "uri" column as the thumbnail.
     */
    protected Uri getMediaUri(int position) {
        return getThumbnailUri(position);
    }

    /**
     * Returns null when no cursor is installed, when it is closed, when position is outside its
     * rows, or when the "uri" column holds null.
     */
    protected Uri getThumbnailUri(int position) {
        if (cursor == null)
            return null;
        if (cursor.isClosed())
            return null;
        if (!cursor.moveToPosition(position))
            return null;
        String uri = cursor.getString(cursor.getColumnIndex("uri"));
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
        if (cursor == null)
            return 0;
        if (cursor.isClosed())
            return 0;
        return cursor.getCount();
    }

    /**
     * Type 0 selects the photo layout and 1 the video layout in MediaAdapter.onCreateViewHolder. A
     * missing or closed cursor, or an unreachable position, falls back to 0.
     */
    public int getItemViewType(int position) {
        if (cursor == null)
            return 0;
        if (cursor.isClosed())
            return 0;
        if (!cursor.moveToPosition(position)) {
            return 0;
        }
        String uri = cursor.getString(cursor.getColumnIndex("uri"));
        if (AppUtils.isImagePath(uri)) {
            return 0;
        }
        return 1;
    }

    @Override
    protected LoadingHolder createHolder(View itemView) {
        return new LoadingHolder(itemView);
    }

    /**
     * The cursor is not null-checked here. Binding happens only while getItemCount is above 0, and
     * that requires an installed cursor.
     */
    public void bindCursorHolder(LoadingHolder holder, int position) {
        if (cursor.isClosed())
            return;
        if (!cursor.moveToPosition(position))
            return;
        // The base binding calls getThumbnailUri, which moves the cursor to this same position
        // again, so the column reads below still see this row.
        super.bindMediaHolder(holder, position);

        // Each flag is true only when its column holds exactly 1.
        boolean uploaded = cursor.getInt(cursor.getColumnIndex("uploaded")) == 1;
        boolean submissionFailed = cursor.getInt(cursor.getColumnIndex("submission_wrappers_failed")) == 1;
        boolean fileFailed = cursor.getInt(cursor.getColumnIndex("files_failed")) == 1;
        String reason = cursor.getString(cursor.getColumnIndex("failed_reason"));
        // With validation off, a reason containing "rejected" in any letter case counts as a
        // successful upload. For example, "Validation status: Rejected" shows the success icon and
        // no message.
        if (!validationEnabled) {
            if (reason != null) {
                if (reason.toLowerCase().contains("rejected")) {
                    uploaded = true;
                    submissionFailed = false;
                    fileFailed = false;
                }
            }
        }
        // No flag set means the upload is still in progress, so only the spinner is shown.
        if (!submissionFailed && !fileFailed && !uploaded) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.switcher.setVisibility(View.GONE);
            holder.message.setVisibility(View.GONE);
        }
        else {
            holder.progressBar.setVisibility(View.GONE);
            holder.switcher.setVisibility(View.VISIBLE);
            if (uploaded) {
                holder.switcher.setDisplayedChild(0);
                holder.message.setVisibility(View.GONE);
            }
            else {
                holder.switcher.setDisplayedChild(1);
                // The message is shown only when the reason contains the exact lower-case phrase
                // "validation status: rejected". Other reasons, or no reason, hide it.
                if (reason == null)
                    holder.message.setVisibility(View.GONE);
                else if (reason.contains("validation status: rejected"))
                    holder.message.setVisibility(View.VISIBLE);
                else
                    holder.message.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public LoadingHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LoadingHolder holder = (LoadingHolder) super.onCreateViewHolder(viewGroup, viewType);
        // The ok and problem icons are tinted once, when the holder is created, rather than on
        // every bind.
        ToolbarHelper.tintIcon((ImageView) holder.itemView.findViewById(R.id.ok), ToolbarHelper.TintColor.AQUA);
        ToolbarHelper.tintIcon((ImageView) holder.itemView.findViewById(R.id.problem), ToolbarHelper.TintColor.RED);
        return holder;
    }

    /**
     * The new cursor is installed before the old one is closed. Passing the same cursor again
     * leaves it open. Every swap, a null cursor too, triggers a refresh.
     */
    public void swapCursor(Cursor cursor) {
        Cursor oldCursor = this.cursor;
        this.cursor = cursor;
        // The list re-reads from the new cursor. With null, getItemCount reports 0.
        notifyDataSetChanged();
        if (oldCursor != null)
            if (oldCursor != cursor)
                oldCursor.close();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder here always returns a LoadingHolder.
        bindCursorHolder((LoadingHolder) holder, position);
    }
}
