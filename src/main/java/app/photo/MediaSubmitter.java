/*
 * Queues a media file for submission. It builds a submission request from the file's URI string,
 * attaches a checksum computed from that same string and, when known, the location's coordinates,
 * then saves the request through SubmissionQueries.
 */
package app.photo;

import android.location.Location;
import android.net.Uri;
import android.util.Log;

import com.lorvebex.android.provider.SubmissionQueries;
import com.lorvebex.android.remoteapi.requests.FishSubmissionMediaRequest;
import com.lorvebex.android.utils.AppUtils;
import com.lorvebex.android.utils.Logs;

public abstract class MediaSubmitter {
	private static final String logTag = Logs.tagFor(MediaSubmitter.class);

	public static void submitMedia(Uri uri, Location location) {
		FishSubmissionMediaRequest mediaRequest = new FishSubmissionMediaRequest(uri.toString());

		// The checksum is the SHA-256 of the file behind the URI.
		String checksum = AppUtils.getFileChecksum(mediaRequest.getMediaUriStr());
		mediaRequest.setChecksum(checksum);

		// Without a location the request carries no coordinates, but it is still saved.
		if (location != null) {
			mediaRequest.setLatitude(location.getLatitude());
			mediaRequest.setLongitude(location.getLongitude());
		}

		Log.v(logTag, "Saving file " + uri + " with checksum " + checksum);
		SubmissionQueries.saveMediaRequest(mediaRequest, false);
	}
}
