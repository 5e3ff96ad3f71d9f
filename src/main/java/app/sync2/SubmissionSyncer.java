/*
 * Downloads the user's submissions page by page and inserts each one as a row through the batched
 * writer inherited from ContentBatchWriter. The static syncSubmissions loops over pages and hands
 * each page's results to the instance syncSubmissions. The instance method builds one insert per
 * submission, applies them in batches of five, and notifies observers of the submission_wrappers
 * URI. SyncPreferences marks the download complete only after every page succeeds.
 */
package app.sync2;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Pair;

import com.lorvebex.android.model.mysubmissions.ApiSubmission;
import com.lorvebex.android.provider.ProviderContract;
import com.lorvebex.android.remoteapi.responses.MySubmissionsJSONResponse;
import com.lorvebex.android.utils.AppUtils;
import com.lorvebex.android.utils.GsonFactory;
import com.lorvebex.android.utils.Logs;
import com.lorvebex.android.utils.SyncPreferences;

import api.client.RequestResult;
import api.client.TournamentApi;
import querybuilder.UriFlags;

import java.util.ArrayList;
import java.util.List;

public class SubmissionSyncer extends ContentBatchWriter {
    private static final String TAG = Logs.tagFor(SubmissionSyncer.class);



    public SubmissionSyncer(Context context) {
        super(context);
    }

    private void addSubmissionOperation(ApiSubmission input,
                                  List<ContentProviderOperation> batch) {


        // Every submission becomes an insert; nothing here updates or deletes an existing row.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(
                UriFlags.toQueryUri(ProviderContract.ApiSubmissionColumns.CONTENT_URI));
        builder.withValue("timestamp", input.getTimestamp());
        builder.withValue("tournament_id", input.getTournamentId());
        builder.withValue("tournament_name", input.getTournamentName());
        builder.withValue("submission_id", input.getId());
        builder.withValue("species_name", input.getSpeciesName());
        // The measured value is stored as its string form.
        builder.withValue("length_text" , (input.getMeasuredValue() + ""));
        builder.withValue("failed", input.isFailed());
        builder.withValue("failed_reason", input.getFailedReason());
        // The whole submission is also kept as JSON, alongside the separate columns.
        builder.withValue("json_body", GsonFactory.createGson().toJson(input));


        batch.add(builder.build());


    }

    @Override
    protected String getTimestampPreferenceKey() {
        return "api_subs_data_timestamp";
    }

    @Override
    public Uri getContentUri() {
        // notifyChanges sends its notification to this URI.
        return ProviderContract.BASE_URI.buildUpon().appendPath("submission_wrappers").build();
    }

    /**
     * Persists a list of submissions to the content provider.
     */
    public void syncSubmissions(List<ApiSubmission> input, boolean notify)  {

        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        Logs.debug(TAG, "Building content provider operations for ");
        // An empty input list produces no operations, so applyInBatches is skipped, but observers
        // are still notified.
        buildOperations(input, batch);

        Logs.debug(TAG, "Content provider operations so far: " + batch.size());

        Logs.debug(TAG, "Total content provider operations: " + batch.size());

        Logs.debug(TAG, "Applying " + batch.size() + " content provider operations.");
        try {
            int operations = batch.size();
            if (operations > 0) {
                applyInBatches(batch);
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

        // A null timestamp means the stored last-sync timestamp is never updated here.
        notifyChanges(null, notify);

        Logs.debug(TAG, "Done applying conference data.");


    }

    /**
     * Downloads every page of the user's submissions into the api submissions table, then marks
     * them downloaded. False when offline or when a page fails; pages stored before stay.
     */
    public static boolean syncSubmissions(Context context, SubmissionSyncer syncer) {
        if (!AppUtils.isNetworkAvailable()) {
            Logs.debug(TAG, "Not attempting remote sync because device is OFFLINE");
            return false;
        }
        int page = 1;
        int fetched = 0;
        MySubmissionsJSONResponse response;
        do {
            // Pages start at 1 and hold 32 items each.
            Pair<RequestResult, MySubmissionsJSONResponse> result = TournamentApi.fetchMySubmissions(page, 32);
            // A non-null request result counts as a failure, as do a missing response and missing
            // results. Pages already stored stay in the table.
            if (result.first != null || result.second == null || result.second.results == null) {
                return false;
            }
            response = result.second;
            syncer.syncSubmissions(response.results, true);
            fetched += response.results.size();
            page++;
        } while (!response.results.isEmpty() && fetched < response.count);
        SyncPreferences.markSubmissionsDownloaded();
        return true;
    }

    /**
     * Appends one insert per submission, in input order.
     */
    public void buildOperations( List<ApiSubmission> input, List<ContentProviderOperation> batch) {
        for (ApiSubmission row : input) {
            addSubmissionOperation(row, batch);
        }
    };
}
