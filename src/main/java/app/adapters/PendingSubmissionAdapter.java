/*
 * Lists rows from a Cursor of local and already-sent submissions, showing for each the tournament,
 * species, length, date and upload progress. bindSubmission moves the shared cursor to the row,
 * reads its upload flags and source table name, and uses showPendingState for rows from
 * "submission_wrappers" and showSubmittedState for any other table. onClick moves the same cursor
 * to the tagged position and passes the row's JSON body, plus whether it came from
 * "api_submissions", to the listener. swapCursor replaces the data and closes the cursor it
 * replaces, so the adapter owns each cursor handed to it.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvebex.android.R;
import com.lorvebex.android.provider.ProviderContract.MediaColumnNames;
import com.lorvebex.android.utils.AppUtils;
import com.lorvebex.android.utils.DateFormats;
import com.lorvebex.android.utils.DateUtils2;
import com.lorvebex.android.utils.ToolbarHelper;
import holder.ItemHolder;
import app.sync.SyncAdapter2;
import com.orhanobut.logger.Logger;

public class PendingSubmissionAdapter extends RecyclerView.Adapter implements View.OnClickListener{

    /**
     * One formatter is shared by all rows for the timestamp shown in the date field.
     */
    private DateFormats dateHelper = new DateFormats();
    private LayoutInflater inflater;
    /**
     * Shared by binding and clicks, both of which reposition it with moveToPosition before reading
     * columns.
     */
    private Cursor cursor;
    private Context context;
    private OnSubmissionClickListener listener;

    public PendingSubmissionAdapter(Activity activity, Cursor cursor,
                                    OnSubmissionClickListener listener){
        this.context = activity;
        this.cursor = cursor;
        this.inflater = LayoutInflater.from(activity);
        this.listener = listener;
    }

    /**
     * Rows from tables other than submission_wrappers always show child 0 of the first switcher;
     * only the second switcher depends on media_uploaded, showing child 0 when uploaded and child
     * 1 otherwise.
     */
    private void showSubmittedState(ItemHolder holder, boolean media_uploaded){
        holder.sendingContainer.setVisibility(View.GONE);
        holder.switcher.setVisibility(View.VISIBLE);
        holder.secondSwitcher.setVisibility(View.VISIBLE);

        holder.switcher.setDisplayedChild(0);

        if (media_uploaded) {
            holder.secondSwitcher.setDisplayedChild(0);
        } else {
            holder.secondSwitcher.setDisplayedChild(1);
        }
    }

    private void showPendingState(ItemHolder holder, boolean textUploadFailed, boolean media_uploadFailed,
                                   boolean media_uploaded, boolean textUploaded){

        // A row counts as still sending when neither upload has failed and at least one of text or
        // media is not yet uploaded, for example text uploaded, media not, and no failures.
        if (!textUploadFailed && !media_uploadFailed && (!textUploaded || !media_uploaded)) {
            // still sending
            if (AppUtils.isNetworkAvailable()) {
                holder.sendingText.setText(R.string.sending);
            } else {
                holder.sendingText.setText(R.string.sending_waiting);
            }
            holder.sendingContainer.setVisibility(View.VISIBLE);
            // Once the text is up, the media sending indicator and the first switcher appear
            // beside the sending message; before that both stay hidden.
            if (textUploaded) {
                holder.mediaSending.setVisibility(View.VISIBLE);
                holder.switcher.setVisibility(View.VISIBLE);
            } else {
                holder.mediaSending.setVisibility(View.GONE);
                holder.switcher.setVisibility(View.GONE);
            }
            holder.secondSwitcher.setVisibility(View.GONE);
            return;
        }

        // Reached when a failure flag is set or both parts are uploaded; each switcher then shows
        // child 0 if its part is uploaded and child 1 otherwise, so a failed text upload that
        // never completed shows child 1 on the first switcher.
        holder.sendingContainer.setVisibility(View.GONE);
        holder.switcher.setVisibility(View.VISIBLE);
        holder.secondSwitcher.setVisibility(View.VISIBLE);

        if (textUploaded) {
            holder.switcher.setDisplayedChild(0);
        } else {
            holder.switcher.setDisplayedChild(1);
        }

        if (media_uploaded) {
            holder.secondSwitcher.setDisplayedChild(0);
        } else {
            holder.secondSwitcher.setDisplayedChild(1);
        }
    }

    public void bindSubmission(ItemHolder holder, int position){
        // On a closed cursor or an invalid position the holder is left untouched and keeps what it
        // showed before.
        if(cursor.isClosed())
            return;

        if(!cursor.moveToPosition(position))
            return;

        String table_name = cursor.getString(cursor.getColumnIndex(MediaColumnNames.TABLE_NAME_COLUMN));
        long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        boolean uploaded = cursor.getInt(cursor.getColumnIndex("uploaded")) == 1;
        boolean failed = cursor.getInt(cursor.getColumnIndex("failed")) == 1;
        cursor.getString(cursor.getColumnIndex("failed_reason"));
        boolean media_uploaded = cursor.getInt(cursor.getColumnIndex(MediaColumnNames.MEDIA_UPLOADED_COLUMN)) == 1;
        boolean media_uploadFailed = cursor.getInt(cursor.getColumnIndex(MediaColumnNames.MEDIA_UPLOAD_FAILED_COLUMN)) == 1;
        // Rejection is tested as any positive value, while the other flags must equal exactly 1.
        boolean mediaRejected = cursor.getInt(cursor.getColumnIndex(MediaColumnNames.MEDIA_REJECTED_COLUMN)) > 0;

        if(mediaRejected){
            // show media as successfully uploaded
            media_uploaded = true;
            media_uploadFailed = false;
        }

        String tournamentName = cursor.getString(cursor.getColumnIndex("tournament_name"));
        String speciesName = cursor.getString(cursor.getColumnIndex("species_name"));
        String length = cursor.getString(cursor.getColumnIndex("length_text"));

        if(table_name != null && table_name.equals("submission_wrappers")){
            // Logs only rows that are incomplete or rejected, to trace upload progress.
            if(!uploaded || !media_uploaded || mediaRejected){
                Logger.d("textUploaded: %s, media_uploaded: %s, mediaRejected: %s",
                         uploaded + "", media_uploaded + "", mediaRejected + "");
            }
            // Arguments follow showPendingState's parameter order: the failed column is the text
            // failure, and uploaded is passed last as the text upload flag.
            showPendingState(holder, failed, media_uploadFailed, media_uploaded, uploaded);
        } else {
            // show  submitted state
            showSubmittedState(holder, media_uploaded);
        }

        holder.name.setText(tournamentName);
        String inches = AppUtils.formatDecimalPlaces(length);
        holder.inches.setText(speciesName + " / " + inches);
        holder.date.setText(DateUtils2.formatDateFromMillis(timestamp, dateHelper));
        // The position tag lets onClick move the cursor back to this row.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false applies the parent's layout params without adding
        // the view, which RecyclerView attaches itself.
        View view = inflater.inflate(R.layout.list_item_pending_submission, parent, false);

        ImageView okIcon = (ImageView)view.findViewById(R.id.ok);
        ImageView okIcon2 = (ImageView)view.findViewById(R.id.ok2);
        // Icons are tinted once at creation, so binding only switches which switcher child is
        // shown.
        ToolbarHelper.tintImage(okIcon, ToolbarHelper.TintColor.AQUA);
        ToolbarHelper.tintImage(okIcon2, ToolbarHelper.TintColor.AQUA);

        ImageView problemIcon = (ImageView)view.findViewById(R.id.problem);
        ImageView problemIcon2 = (ImageView)view.findViewById(R.id.problem2);
        ToolbarHelper.tintImage(problemIcon, ToolbarHelper.TintColor.RED);
        ToolbarHelper.tintImage(problemIcon2, ToolbarHelper.TintColor.RED);
        return new ItemHolder(view);
    }

    /**
     * Every swap triggers a refresh. With null, getItemCount reports 0. The previous
     * cursor is closed unless it is the same instance, so passing the current cursor again keeps
     * it open.
     */
    public void swapCursor(Cursor cursor){
        Cursor previous = this.cursor;
        this.cursor = cursor;
        // Observers hear of the new cursor before the old one is closed.
        notifyDataSetChanged();

        if(previous != null && previous != cursor){
            previous.close();
        }
    }

    @Override
    public int getItemCount() {
        if(this.cursor == null)
            return 0;
        // A closed cursor is reported as empty, matching the closed checks in bindSubmission and
        // onClick.
        if((this.cursor != null) && this.cursor.isClosed())
            return 0;

        return this.cursor.getCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSubmission((ItemHolder)holder, position);
    }

    @Override
    public void onClick(View v) {
        // Without a listener a click is dropped before the cursor is touched.
        if(listener == null)
            return;

        int position = (Integer)v.getTag();
        // load content based on position
        if(cursor == null)
            return;
        if(cursor.isClosed())
            return;
        if(!cursor.moveToPosition(position))
            return;

        String json_body = cursor.getString(cursor.getColumnIndex("json_body"));
        String table_name = cursor.getString(cursor.getColumnIndex(MediaColumnNames.TABLE_NAME_COLUMN));
        // A case-insensitive match on the table name sets the fromApi flag; a null name gives
        // false.
        boolean fromApi = table_name != null && table_name.equalsIgnoreCase("api_submissions");
        listener.onSubmissionClick2(json_body, fromApi);
    }

    public static interface OnSubmissionClickListener{
        void onSubmissionClick2(String body, boolean fromApi);
    }
}
