/*
 * Base for classes that write rows to the content provider in small batches. Subclasses supply the
 * content URI and the preference key for their last-sync timestamp. applyInBatches writes the
 * operations, and notifyChanges then notifies observers and optionally saves the timestamp.
 */
package app.sync2;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public abstract class ContentBatchWriter {

    /**
     * Returns the content URI of the content directory synced by this Writer.
     */
    public abstract Uri getContentUri();

    /**
     * Returns the preference key under which the last sync timestamp is stored.
     */
    protected abstract String getTimestampPreferenceKey();


    private static final int BATCH_OPERATIONS_SIZE = 5;

    protected Context context;
    protected int appliedCount = 0;

    public ContentBatchWriter( final Context context) {
        this.context = context;
    }

    /**
     * Applies the operations in small batches; a batch too large to send is applied one
     * operation at a time.
     */
    public void applyInBatches(ArrayList<ContentProviderOperation> batch) throws OperationApplicationException, RemoteException {
        if (batch == null) {
            return;
        }
        if (batch.size() == 0) return;

        // Ceiling division; for example 12 operations give 12 / 5 + 1 = 3 batches.
        int total = batch.size() % BATCH_OPERATIONS_SIZE == 0 ?
                (batch.size() / BATCH_OPERATIONS_SIZE) :
                ((batch.size() / BATCH_OPERATIONS_SIZE) + 1);
        int start = 0;
        int end = 0;
        for (int i = 0; i < total; i++) {
            start = BATCH_OPERATIONS_SIZE * i;
            end = start + BATCH_OPERATIONS_SIZE;
            // Clamps the last batch; with 12 operations the third batch covers indexes 10 to 12.
            if (end >= batch.size()) end = batch.size();
            // The subList view is copied because applyBatch takes an ArrayList.
            ArrayList<ContentProviderOperation> subset = new ArrayList(batch.subList(start, end));

            try {
                // Each batch is its own applyBatch call.
                context.getContentResolver().applyBatch("com.lorvebex.android", subset);
            } catch (TransactionTooLargeException ttle) {
                // If a batch is too large to send, its operations are retried one per call. Any
                // exception from those retries propagates to the caller.
                for (ContentProviderOperation op :  subset) {
                    ArrayList<ContentProviderOperation> one = new ArrayList(1);
                    one.add(op);
                    context.getContentResolver().applyBatch("com.lorvebex.android", one);
                }
            }

        }

    }

    protected void notifyChanges(String timestamp, boolean notify) {

        if ( notify ) {
            context.getContentResolver().notifyChange(getContentUri(), null, false);
        }
        if ( timestamp != null ) {
            // Saved only when a timestamp is given, so passing null notifies without touching the
            // stored value.
            saveTimestamp(timestamp);
        }

    }

    public void saveTimestamp(String timestamp) {
        // Uses commit, so the value is written before this returns.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putString(getTimestampPreferenceKey(), timestamp).commit();
    }
}
