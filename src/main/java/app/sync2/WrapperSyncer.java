/*
 * Writes one submission-wrapper row per call, either as an insert or as an update selected by
 * timestamp. On insert, it also creates a media row for each photo or video path through
 * MediaRequestSyncer. syncWrapper builds the operation, applies it in one batch, and notifies
 * observers of the submission_wrappers path. Provider failures are rethrown as RuntimeException.
 */
package app.sync2;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import com.lorvebex.android.remoteapi.requests.FishSubmissionMediaRequest;
import com.lorvebex.android.remoteapi.requests.FishSubmissionWrapper;
import com.lorvebex.android.provider.ProviderContract;
import com.lorvebex.android.utils.GsonFactory;
import com.lorvebex.android.utils.Logs;

import querybuilder.UriFlags;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WrapperSyncer {

    private static final String TAG = Logs.tagFor(WrapperSyncer.class);



    private Context context;

    private int appliedCount = 0;

    public WrapperSyncer(Context context) {
        this.context = context;
    }


    private void addWrapperOperation(FishSubmissionWrapper input,
                                     List<ContentProviderOperation> batch, boolean update) throws IOException {

        Uri queryUri = UriFlags.toQueryUri(ProviderContract.SubmissionWrapperColumns.CONTENT_URI);

        ContentProviderOperation.Builder builder = null;
        if ( update ) {
            builder = ContentProviderOperation.newUpdate(queryUri);
            // The timestamp serves as the row key for updates; on insert it is written as a value
            // instead.
            builder.withSelection( "timestamp = " + input.timestamp, null);
        } else {
            builder = ContentProviderOperation.newInsert(queryUri);
            builder.withValue("timestamp", input.timestamp);
        }

        builder.withValue("tournament_id", input.tournamentId);
        builder.withValue("submission_id", input.submissionId);
        builder.withValue("species_name", input.specieName);
        // The length is stored as its string form.
        builder.withValue("length_text" , (input.fishSubmission.length + ""));
        builder.withValue("failed", input.failed);
        builder.withValue("failed_reason", input.failedReason);
        builder.withValue("submitted", input.submitted);
        builder.withValue("uploaded", input.uploaded);
        builder.withValue("json_body", GsonFactory.createGson().toJson(input));

        builder.withValue("http_status", input.httpStatus);
        builder.withValue("retry_count", input.retry_count);


        batch.add(builder.build());

        // Media rows are written only on insert, and they are written here, before syncWrapper
        // applies the wrapper's own batch.
        if ( !update ) {
            //Also create entries for all the files
            MediaRequestSyncer mediaSyncer = new MediaRequestSyncer(context);
            for ( String fil : input.fishSubmission.photosAndVideos) {
                FishSubmissionMediaRequest file = new FishSubmissionMediaRequest(fil);
                // Each media row takes the wrapper's timestamp and submitted flag, which ties the
                // files to their submission.
                file.timestamp = input.timestamp;
                file.submitted = input.submitted;
                // Passing true makes MediaRequestSyncer build an update by file name rather than
                // an insert.
                mediaSyncer.syncMedia(file, true);
            }
        }

    }


    public void syncWrapper(FishSubmissionWrapper input, boolean update) throws IOException {
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        Logs.debug(TAG, "Building content provider operations for ");
        addWrapperOperation(input, batch, update);

        Logs.debug(TAG, "Content provider operations so far: " + batch.size());

        Logs.debug(TAG, "Total content provider operations: " + batch.size());

        Logs.debug(TAG, "Applying " + batch.size() + " content provider operations.");
        try {
            int operations = batch.size();
            if (operations > 0) {
                context.getContentResolver().applyBatch("com.lorvebex.android", batch);
            }
            Logs.debug(TAG, "Successfully applied " + operations + " content provider operations.");
            appliedCount += operations;
        } catch (RemoteException ex) {
            Logs.error(TAG, "RemoteException while applying content provider operations.");
            throw new RuntimeException("Error executing content provider batch operation", ex);
        } catch (OperationApplicationException ex) {
            Logs.error(TAG, "OperationApplicationException while applying content provider operations.");
            throw new RuntimeException("Error executing content provider batch operation", ex);
        }

        Logs.debug(TAG, "Notifying changes on all top-level paths on Content Resolver.");
        // Notifies on every call, whether the operation was an insert or an update.
        context.getContentResolver().notifyChange(
                ProviderContract.BASE_URI.buildUpon()
                .appendPath("submission_wrappers")
                .build(), null, false);


        Logs.debug(TAG, "Done applying conference data.");
    }

}
