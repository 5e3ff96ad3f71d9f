/*
 * Writes one media-file row to the files table for each call. addMediaOperation builds either an
 * insert keyed by file name or an update selected by file name. syncMedia applies that single
 * operation and then notifies observers of the files path. Provider failures are rethrown as
 * RuntimeException.
 */
package app.sync2;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.RemoteException;

import com.lorvebex.android.remoteapi.requests.FishSubmissionMediaRequest;
import com.lorvebex.android.provider.ProviderContract;
import com.lorvebex.android.utils.Logs;

import querybuilder.UriFlags;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MediaRequestSyncer {

    private static final String TAG = Logs.tagFor(MediaRequestSyncer.class);


    Context context;

    private int appliedCount = 0;

    public MediaRequestSyncer(Context context) {
        this.context = context;
    }


    /**
     * Optional columns are set only when they carry a value. Because of this, an update leaves the
     * stored hash, timestamp and location unchanged when the input has none.
     */
    private static void addMediaOperation(FishSubmissionMediaRequest input,
                                          List<ContentProviderOperation> batch, boolean update) {

        Uri queryUri = UriFlags.toQueryUri(ProviderContract.FileColumns.CONTENT_URI);

        ContentProviderOperation.Builder builder = null;
        if ( update ) {
            builder = ContentProviderOperation.newUpdate(queryUri);
            // The name is escaped and quoted by sqlEscapeString, so a name containing a quote
            // still forms a valid selection.
            builder.withSelection( "name = " + DatabaseUtils.sqlEscapeString(input.getFileName()), null);
        } else {
            builder = ContentProviderOperation.newInsert(queryUri);
            builder.withValue("name", input.getFileName());
        }

        builder.withValue("uri", input.getMediaUriStr());
        // The stored date comes from the file on disk, not from the request.
        builder.withValue("create_date", getFileLastModified( input.getMediaUriStr() ));

        if ( input.getChecksum() != null ) {
            builder.withValue("hash", input.getChecksum() );
        }

        if ( input.timestamp > 0 ) {
            builder.withValue("timestamp", input.timestamp );
        }

        // A location of exactly 0,0 is treated as absent. If either coordinate is non-zero, both
        // are written.
        if ( input.getLatitude() != 0 || input.getLongitude() != 0 ) {
          builder.withValue("latitude", input.getLatitude());
          builder.withValue("longitude", input.getLongitude());
        }

        builder.withValue("submitted", input.submitted);
        builder.withValue("uploaded", input.uploaded);
        builder.withValue("failed", input.failed);
        builder.withValue("failed_reason", input.failedReason);
        builder.withValue("http_status", input.httpStatus);
        builder.withValue("retry_count", input.retry_count);


        batch.add(builder.build());
        //TODO we should probably store the full JSON too.. horizontal tables are dumb..

    }

    /**
     * File.lastModified returns 0 when the file does not exist, so a missing file stores 0.
     */
    private static long getFileLastModified(String uri) {
        Uri parsed = Uri.parse( uri );
        File file = new File(parsed.getPath());
        long time =  file.lastModified();
        return time;
    }


    public void syncMedia(FishSubmissionMediaRequest input, boolean notify) throws IOException {
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();

        // The notify argument is passed as the update flag: true produces an update by name, false
        // an insert.
        addMediaOperation(input, batch, notify);

        String message = null;
        try {
            int operations = batch.size();
            if (operations > 0) {
                context.getContentResolver().applyBatch("com.lorvebex.android", batch);
            }
            message = "Successfully applied " + operations + " content provider operations.";
            Logs.debug(TAG, message);
            appliedCount += operations;
        } catch (RemoteException ex) {
            Logs.error(TAG, "RemoteException while applying content provider operations.");
            throw new RuntimeException("Error executing content provider batch operation", ex);
        } catch (OperationApplicationException ex) {
            Logs.error(TAG, "OperationApplicationException while applying content provider operations.");
            throw new RuntimeException("Error executing content provider batch operation", ex);
        }

        Logs.debug(TAG, "Notifying changes on all top-level paths on Content Resolver.");
        // The files path is notified on every call, whatever notify is.
        context.getContentResolver().notifyChange( ProviderContract.BASE_URI.buildUpon().appendPath("files").build(), null, false);


        Logs.debug(TAG, "Done applying conference data.");
    }
}
