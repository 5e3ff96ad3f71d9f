/*
 * Runs two passes over the rows SubmissionQueries reports as pending. First each submission
 * wrapper goes to TournamentApi.submitFish, then each media request goes to the photo or video
 * endpoint. A row stamped before the cutoff is skipped and left untouched; every other row is
 * marked uploaded or failed, with the message and HTTP status. The result tells whether at least
 * one upload succeeded.
 */
package app.sync;

import android.content.Context;
import android.util.Pair;

import com.lorvebex.android.provider.SubmissionQueries;
import com.lorvebex.android.remoteapi.requests.FishSubmissionMediaRequest;
import com.lorvebex.android.remoteapi.requests.FishSubmissionWrapper;
import com.lorvebex.android.remoteapi.responses.FishPhotoSubmissionSuccessJSONResponse;
import com.lorvebex.android.remoteapi.responses.FishSubmissionSuccessJSONResponse;
import com.lorvebex.android.utils.AppUtils;
import com.lorvebex.android.utils.Logs;

import java.io.InterruptedIOException;
import java.util.List;

import api.client.RequestResult;
import api.client.TournamentApi;

/**
 * Uploads what the user submitted on the device: each pending submission, then the photos and
 * videos of the submissions the server has. Every row is marked uploaded or failed, so a failed
 * one is retried by a later sync until SubmissionQueries stops picking it.
 */
final class OutgoingSubmissionsSync {
    private static final String TAG = Logs.tagFor(OutgoingSubmissionsSync.class);

    private OutgoingSubmissionsSync() {
    }

    /** True when anything was uploaded. */
    static boolean sync(Context context) throws InterruptedIOException {
        return syncSince(context, 0L);
    }

    /** Only the submissions saved at or after the timestamp, and their media. */
    static boolean syncSince(Context context, long timestamp) throws InterruptedIOException {
        // Offline, nothing is attempted or marked, so the rows stay pending as they were.
        if (!AppUtils.isNetworkAvailable()) {
            Logs.debug(TAG, "Not attempting remote sync because device is OFFLINE");
            return false;
        }
        boolean uploaded = false;
        for (FishSubmissionWrapper wrapper : SubmissionQueries.getPendingWrappers()) {
            // With a cutoff of 1000, a wrapper stamped 999 is skipped and a wrapper stamped 1000
            // is sent.
            if (wrapper.timestamp < timestamp) {
                continue;
            }
            Pair<RequestResult, FishSubmissionSuccessJSONResponse> result = TournamentApi.submitFish(wrapper);
            // A non-null RequestResult is the failure case: the wrapper is marked failed and the
            // loop moves on to the next one.
            if (result.first != null) {
                SubmissionQueries.markWrapperFailed(wrapper, result.first.message, httpStatus(result.first));
                continue;
            }
            if (result.second != null) {
                // The server's submission id is put on the wrapper before it is marked, so the
                // stored row carries it. Without a response body, the wrapper keeps the id it had.
                wrapper.submissionId = result.second.id;
            }
            SubmissionQueries.markWrapperUploaded(wrapper);
            uploaded = true;
        }
        List<FishSubmissionMediaRequest> media = SubmissionQueries.getPendingMediaRequests();
        for (FishSubmissionMediaRequest request : media) {
            if (request.timestamp < timestamp) {
                continue;
            }
            // The endpoint is chosen by MIME type: a type such as video/mp4 goes to the video
            // upload, and every other type goes to the photo upload.
            boolean video = AppUtils.getImageMimeType(request.getMediaUriStr()).startsWith("video");
            Pair<RequestResult, FishPhotoSubmissionSuccessJSONResponse> result = video
                    ? TournamentApi.submitFishVideo(request.tournamentId, request.submissionId, request)
                    : TournamentApi.submitFishPhoto(request.tournamentId, request.submissionId, request);
            if (result.first != null) {
                SubmissionQueries.markRequestFailed(request, result.first.message, httpStatus(result.first));
            } else {
                SubmissionQueries.markRequestUploaded(request);
                uploaded = true;
            }
        }
        return uploaded;
    }

    private static int httpStatus(RequestResult result) {
        // -1 marks a failure that carries no response type to take a status from.
        return result.responseType != null ? result.responseType.httpStatus : -1;
    }
}
