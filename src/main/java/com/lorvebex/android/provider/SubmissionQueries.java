/*
 * Gives the sync code static helpers that read submission wrappers and their media files through
 * the ContentResolver and record their upload state. Queries build the selection from strings,
 * parse wrappers from the stored json_body or map files rows into FishSubmissionMediaRequest
 * objects, and close the cursor in a finally block. The mark methods set status fields on an
 * object and then persist it through MediaRequestSyncer or WrapperSyncer, while deletes go
 * straight to the resolver. A wrapper and its files share a timestamp, and the subqueries,
 * selections and deletes use that shared value to link them.
 */
package com.lorvebex.android.provider;

import android.database.Cursor;
import android.util.Log;

import com.lorvebex.android.FDApplication;
import com.lorvebex.android.remoteapi.requests.FishSubmissionMediaRequest;
import com.lorvebex.android.remoteapi.requests.FishSubmissionWrapper;
import com.lorvebex.android.utils.CrashReporter;
import com.lorvebex.android.utils.GsonFactory;
import com.lorvebex.android.utils.Logs;
import com.lorvebex.android.utils.AppUtils;
import com.orhanobut.logger.Logger;

import app.sync2.MediaRequestSyncer;
import app.sync2.WrapperSyncer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no state of its own; every field and method is static.
 */
public abstract class SubmissionQueries {
  /**
   * media_uploaded is 1 when all of the wrapper's submitted files are uploaded. For example, with
   * one submitted file uploaded and one not, 1 = 2 yields 0; with no submitted files, 0 = 0 yields
   * 1. media_upload_failed is 1 once any file with that timestamp has failed, and media_rejected
   * counts rows whose failed_reason contains 'rejected'.
   */
  public final static String[] wrapperProjection = new String[] {ProviderContract.MediaColumnNames.TABLE_NAME_COLUMN, "timestamp",
      "submission_id", "tournament_id",
      "tournament_name", "submitted",
      "species_name", "length_text",
      "uploaded", "failed",
      "failed_reason", "http_status",
      "retry_count", "json_body",
      " (SELECT count(*) FROM files WHERE files.timestamp = submission_wrappers.timestamp AND files.uploaded = 1 AND files.submitted = 1 ) = (SELECT count(*) FROM files WHERE files.timestamp = submission_wrappers.timestamp AND files.submitted = 1 ) AS media_uploaded ",
      " (SELECT count(*) FROM files WHERE files.timestamp = submission_wrappers.timestamp AND files.failed = 1 ) > 0 AS media_upload_failed ",
      " (SELECT count(*) FROM files WHERE files.failed_reason LIKE '%rejected%' ) AS media_rejected " };

  // Api submission columns aliased to line up with the wrapper projection.
  public final static String[] apiProjection = new String[] { ProviderContract.MediaColumnNames.TABLE_NAME_COLUMN, "timestamp", "submission_id",
      "tournament_id", "tournament_name", "1 AS submitted", "species_name",
      "length_text", "1 AS uploaded", "failed", "failed_reason", "-1 AS http_status",
      "0 AS retry_count", "json_body", " NOT failed AS media_uploaded", "failed AS media_upload_failed",
      " (SELECT count(*) FROM api_submissions WHERE failed_reason LIKE '%rejected%' ) AS media_rejected " };

  /**
   * Holds plain files columns only, with no submission_id or tournament_id, so rows read with it
   * must go through cursorToMediaRequest and not the Full variant.
   */
  private static final String[] fileColumns = { "uri", "name", "hash", "timestamp",
      "submitted", "uploaded", "failed", "failed_reason", "create_date",
      "latitude", "longitude", "http_status", "retry_count", };

  /**
   * Used with the files-to-wrappers routes. The prefixes separate the names that both tables
   * share, and cursorToMediaRequestFull looks the columns up by bare names such as uri and
   * submission_id.
   */
  private static final String[] mediaJoinColumns = new String[] {
      "files.uri", "files.hash",
      "files.timestamp", "files.submitted",
      "files.uploaded", "files.failed",
      "files.failed_reason", "files.create_date",
      "latitude", "longitude",
      "files.http_status", "files.retry_count",
      "submission_wrappers.submission_id",
      "submission_wrappers.tournament_id", };

  private static final String TAG = Logs.tagFor(SubmissionQueries.class);

  /**
   * Returns the create_date of the first matching row in ascending create_date order, or 0 when
   * the cursor is null or empty; files dated 500 and 300 give 300. The sort argument also carries
   * LIMIT 1.
   */
  public static long getFileCreateDate(List<String> fileUris) {
    Cursor cursor = null;
    try {
      cursor = FDApplication.getInstance()
          .getContentResolver()
          .query(ProviderContract.FileColumns.CONTENT_URI, new String[] { "create_date" },
              "uri IN " + AppUtils.toSqlInList(fileUris) + " ", null, " create_date LIMIT 1");

      if (cursor == null || cursor.getCount() < 1) {
        Logs.error(TAG, "Warning: failed to load submission from db. ");
        return 0;
      }

      return cursor.moveToFirst() ? cursor.getLong(0) : 0;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Builds the retry list. The FAILED_WITH_WRAPPERS_SUCCEEDED route supplies the rows, and the
   * selection drops files whose last status was 404 or 410 and files that have already had 30 or
   * more retries. markRequestFailed sets retry_count to 100 for rejects, so such rows already miss
   * the retry_count < 30 filter.
   */
  public static List<FishSubmissionMediaRequest> getPendingMediaRequests() {
    List<FishSubmissionMediaRequest> mediaRequests = new ArrayList<FishSubmissionMediaRequest>();
    Cursor cursor = null;
    try {
      cursor = FDApplication.getInstance()
          .getContentResolver()
          .query(ProviderContract.FileColumns.FAILED_WITH_WRAPPERS_SUCCEEDED_URI, mediaJoinColumns,
              "files.submitted = 1  AND files.http_status NOT IN (404, 410)  AND files.retry_count < 30", null, null);

      if (cursor == null || cursor.getCount() < 1) {
        Logs.error(TAG, "Warning: failed to load submission from db. ");
        return mediaRequests;
      }

      boolean statement = cursor.moveToFirst();
      if (statement) {
        do {
          FishSubmissionMediaRequest mr = cursorToMediaRequestFull(cursor);
          // A null failedReason is kept, since it means the row never failed or was cleared.
          // Lowercasing lets the phrase match however it is capitalised.
          if (mr.failedReason == null || !mr.failedReason.toLowerCase().contains("validation status: rejected")) {
            mediaRequests.add(mr);
          }
        } while (cursor.moveToNext());
      }

      return mediaRequests;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Returns one wrapper's files, matched on the shared timestamp, that are submitted but not
   * uploaded, whatever their failure state or retry count. The result is an empty list, not null,
   * when nothing matches.
   */
  public static List<FishSubmissionMediaRequest> getMediaRequestsForTimestamp(long timestamp) {
    List<FishSubmissionMediaRequest> mediaRequests = new ArrayList<FishSubmissionMediaRequest>();
    Cursor cursor = null;
    try {
      cursor = FDApplication.getInstance()
          .getContentResolver()
          .query(ProviderContract.FileColumns.CONTENT_URI, fileColumns, "timestamp = " + timestamp + " AND "
              + "submitted = 1  AND uploaded = 0 ", null, null);

      if (cursor == null || cursor.getCount() < 1) {
        Logs.error(TAG, "Warning: failed to load submission from db. ");
        return mediaRequests;
      }

      boolean statement = cursor.moveToFirst();
      if (statement) {
        do {
          mediaRequests.add(cursorToMediaRequest(cursor));
        } while (cursor.moveToNext());
      }

      return mediaRequests;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Goes through the joined route, so each request also carries its wrapper's submission_id and
   * tournament_id. Unlike getPendingMediaRequests, it keeps uploaded rows and rejected rows.
   */
  public static List<FishSubmissionMediaRequest> getMediaRequestsForUris(List<String> pictures) {
    List<FishSubmissionMediaRequest> mediaRequests = new ArrayList<FishSubmissionMediaRequest>();
    Cursor cursor = null;
    try {
      cursor = FDApplication.getInstance()
          .getContentResolver()
          .query(ProviderContract.FileColumns.JOINED_WITH_WRAPPERS_URI, mediaJoinColumns, " uri IN " + AppUtils.toSqlInList(pictures) + " AND files."
              + "submitted = 1 ", null, null);

      if (cursor == null || cursor.getCount() < 1) {
        Logs.error(TAG, "Warning: failed to load submission from db. ");
        return mediaRequests;
      }

      boolean statement = cursor.moveToFirst();
      if (statement) {
        do {
          FishSubmissionMediaRequest fishSubmissionMediaRequest = cursorToMediaRequestFull(cursor);
          mediaRequests.add(fishSubmissionMediaRequest);
        } while (cursor.moveToNext());
      }

      return mediaRequests;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Parses the wrapper from json_body, then sets tournamentId from the column, so the column value
   * replaces whatever the JSON held. Returns null when no row matches, and also when parsing
   * throws, because nothing was built yet.
   */
  public static FishSubmissionWrapper getWrapperByTimestamp(long timestamp) {
    Cursor cursor = null;
    FishSubmissionWrapper submissionWrapper = null;
    try {
      cursor = FDApplication.getInstance()
          .getContentResolver()
          .query(ProviderContract.SubmissionWrapperColumns.CONTENT_URI, new String[] { "json_body", "tournament_id" },
              "timestamp = " + timestamp, null, " timestamp DESC LIMIT 1");

      if (cursor == null || cursor.getCount() < 1) {
        Logs.error(TAG, "Warning: failed to load submission from db. ");
        return null;
      }

      // The sort argument limits the result to one row, and timestamp is unique in the table, so
      // this loop runs at most once.
      boolean statement = cursor.moveToFirst();
      if (statement) {
        do {
          submissionWrapper = GsonFactory.parseJson(cursor.getString(0), FishSubmissionWrapper.class);
          submissionWrapper.tournamentId = cursor.getLong(1);
        } while (cursor.moveToNext());
      }

      return submissionWrapper;
    } catch (Exception exception) {
      CrashReporter.recordException2(exception);
      return submissionWrapper;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Picks the unsubmitted wrapper with the highest timestamp for the tournament and sets
   * tournamentId from the argument. Returns null when there is none or when parsing fails.
   */
  public static FishSubmissionWrapper getWrapperByTournament(long tournamentId) {
    Cursor cursor = null;
    FishSubmissionWrapper submissionWrapper = null;
    try {
      cursor = FDApplication.getInstance()
          .getContentResolver()
          .query(ProviderContract.SubmissionWrapperColumns.CONTENT_URI, new String[] { "json_body" },
              "tournament_id = " + tournamentId + " AND submitted = 0 ", null,
              " timestamp DESC LIMIT 1");

      if (cursor == null || cursor.getCount() < 1) {
        Logs.error(TAG, "Warning: failed to load submission from db. ");
        return null;
      }

      boolean statement = cursor.moveToFirst();
      if (statement) {
        do {
          submissionWrapper = GsonFactory.parseJson(cursor.getString(0), FishSubmissionWrapper.class);
          submissionWrapper.tournamentId = tournamentId;
        } while (cursor.moveToNext());
      }

      return submissionWrapper;
    } catch (Exception exception) {
      CrashReporter.recordException2(exception);
      return submissionWrapper;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Returns submitted, not-uploaded wrappers, newest first, with the same 404/410 and
   * under-30-retries cut-off used for pending media.
   */
  public static List<FishSubmissionWrapper> getPendingWrappers() {
    List<FishSubmissionWrapper> wrappers = new ArrayList<FishSubmissionWrapper>();
    Cursor cursor = null;
    try {
      cursor = FDApplication.getInstance()
          .getContentResolver()
          .query(ProviderContract.SubmissionWrapperColumns.CONTENT_URI, new String[] { "json_body", "tournament_id" },
              "submitted = 1  AND uploaded = 0  AND submission_wrappers.http_status NOT IN (404, 410)  AND submission_wrappers.retry_count < 30",
              null, " timestamp DESC ");

      if (cursor == null || cursor.getCount() < 1) {
        Logs.error(TAG, "Warning: failed to load submission from db. ");
        return wrappers;
      }

      boolean statement = cursor.moveToFirst();
      if (statement) {
        do {
          FishSubmissionWrapper submissionWrapper = GsonFactory.parseJson(cursor.getString(0), FishSubmissionWrapper.class);
          submissionWrapper.tournamentId = cursor.getLong(1);
          // A negative participation keeps the wrapper out of the result and marks it failed
          // instead. Each call adds one retry, so after 30 calls it drops out of the query.
          if (submissionWrapper.fishSubmission.participation >= 0) {
            wrappers.add(submissionWrapper);
          } else {
            markWrapperFailed(submissionWrapper, "Fish Submission's participation = -1", -1);
          }
        } while (cursor.moveToNext());
      }

      return wrappers;
    } catch (Exception exception) {
      // An exception on any row ends the loop, and the method returns the wrappers read before
      // that row.
      CrashReporter.recordException2(exception);
      return wrappers;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Sets submitted and the failure fields, then saves with overwrite. Any reason without 'reject'
   * adds one to retry_count: starting from 0, the 30th failure makes it 30, and
   * getPendingMediaRequests stops returning the file.
   */
  public static void markRequestFailed(FishSubmissionMediaRequest fishSubmissionMediaRequest, String reason, int httpStatus) {
    Logger.d("Marking as failed request %s", "" + fishSubmissionMediaRequest);
    fishSubmissionMediaRequest.submitted = true;
    fishSubmissionMediaRequest.failed = true;
    fishSubmissionMediaRequest.failedReason = reason;
    fishSubmissionMediaRequest.httpStatus = httpStatus;
    // Rejected media is pushed past the retry limit so it is not picked up again.
    if (reason != null && reason.toLowerCase().contains("reject")) {
      fishSubmissionMediaRequest.retry_count = 100;
    } else {
      fishSubmissionMediaRequest.retry_count++;
    }
    Logger.d("Marked as failed request %s", "" + fishSubmissionMediaRequest);
    saveMediaRequest(fishSubmissionMediaRequest, true);
  }

  /**
   * Every failure adds one retry here, with no jump to 100 for rejects, and submitted is left as
   * it was.
   */
  public static void markWrapperFailed(FishSubmissionWrapper fishSubmissionWrapper, String reason, int httpStatus) {
    fishSubmissionWrapper.failed = true;
    fishSubmissionWrapper.failedReason = reason;
    fishSubmissionWrapper.httpStatus = httpStatus;
    fishSubmissionWrapper.retry_count++;
    saveWrapper(fishSubmissionWrapper, true);
  }

  /**
   * Clears the failure fields and sets httpStatus back to -1, the column default, but leaves
   * retry_count unchanged.
   */
  public static void markRequestUploaded(FishSubmissionMediaRequest fishSubmissionMediaRequest) {
    Logger.d("Marking as uploaded request %s", "" + fishSubmissionMediaRequest);
    fishSubmissionMediaRequest.submitted = true;
    fishSubmissionMediaRequest.uploaded = true;
    fishSubmissionMediaRequest.failed = false;
    fishSubmissionMediaRequest.failedReason = null;
    fishSubmissionMediaRequest.httpStatus = -1;
    Logger.d("Marked as uploaded request %s", "" + fishSubmissionMediaRequest);
    saveMediaRequest(fishSubmissionMediaRequest, true);
  }

  /**
   * Unlike markRequestUploaded, it does not set submitted.
   */
  public static void markWrapperUploaded(FishSubmissionWrapper fishSubmissionWrapper) {
    fishSubmissionWrapper.uploaded = true;
    fishSubmissionWrapper.failed = false;
    fishSubmissionWrapper.failedReason = null;
    fishSubmissionWrapper.httpStatus = -1;
    saveWrapper(fishSubmissionWrapper, true);
  }

  /**
   * Columns are looked up by name, so their order in the projection does not matter. submissionId,
   * tournamentId and createDate are left at whatever the constructor sets.
   */
  private static FishSubmissionMediaRequest cursorToMediaRequest(Cursor cursor) {
    String uri = cursor.getString(cursor.getColumnIndex("uri"));
    String hash = cursor.getString(cursor.getColumnIndex("hash"));
    // A NULL latitude or longitude comes back as 0.0 from getDouble.
    double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
    double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
    long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
    FishSubmissionMediaRequest mediaRequest = new FishSubmissionMediaRequest(uri, timestamp, hash);
    mediaRequest.setLatitude(latitude);
    mediaRequest.setLongitude(longitude);
    mediaRequest.submitted = cursor.getInt(cursor.getColumnIndex("submitted")) > 0;
    mediaRequest.uploaded = cursor.getInt(cursor.getColumnIndex("uploaded")) > 0;
    mediaRequest.failed = cursor.getInt(cursor.getColumnIndex("failed")) > 0;
    mediaRequest.failedReason = cursor.getString(cursor.getColumnIndex("failed_reason"));
    mediaRequest.httpStatus = cursor.getInt(cursor.getColumnIndex("http_status"));
    mediaRequest.retry_count = cursor.getInt(cursor.getColumnIndex("retry_count"));
    return mediaRequest;
  }

  /**
   * Needs the joined columns, because it reads submission_id and tournament_id from the wrapper
   * side. It reads create_date, stored as INTEGER, as a string.
   */
  private static FishSubmissionMediaRequest cursorToMediaRequestFull(Cursor cursor) {
    String uri = cursor.getString(cursor.getColumnIndex("uri"));
    long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
    long submissionId = cursor.getLong(cursor.getColumnIndex("submission_id"));
    long tournamentId = cursor.getLong(cursor.getColumnIndex("tournament_id"));
    double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
    double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
    String hash = cursor.getString(cursor.getColumnIndex("hash"));
    FishSubmissionMediaRequest mediaRequest = new FishSubmissionMediaRequest(uri, timestamp, hash);
    mediaRequest.setLatitude(latitude);
    mediaRequest.setLongitude(longitude);
    mediaRequest.timestamp = timestamp;
    mediaRequest.submissionId = submissionId;
    mediaRequest.tournamentId = tournamentId;
    mediaRequest.submitted = cursor.getInt(cursor.getColumnIndex("submitted")) > 0;
    mediaRequest.uploaded = cursor.getInt(cursor.getColumnIndex("uploaded")) > 0;
    mediaRequest.failed = cursor.getInt(cursor.getColumnIndex("failed")) > 0;
    mediaRequest.failedReason = cursor.getString(cursor.getColumnIndex("failed_reason"));
    mediaRequest.createDate = cursor.getString(cursor.getColumnIndex("create_date"));
    mediaRequest.httpStatus = cursor.getInt(cursor.getColumnIndex("http_status"));
    mediaRequest.retry_count = cursor.getInt(cursor.getColumnIndex("retry_count"));
    return mediaRequest;
  }

  /**
   * Deletes the wrapper and then every files row with its timestamp, as two separate resolver
   * calls.
   */
  public static void deleteByTimestamp(long timestamp) {
    FDApplication.getInstance().getContentResolver().delete(ProviderContract.SubmissionWrapperColumns.CONTENT_URI, "timestamp = " + timestamp, null);
    FDApplication.getInstance().getContentResolver().delete(ProviderContract.FileColumns.CONTENT_URI, "timestamp = " + timestamp, null);
  }

  /**
   * Leaves the wrapper's files rows in place.
   */
  public static void deleteWrapperByTimestamp(long timestamp) {
    FDApplication.getInstance().getContentResolver().delete(ProviderContract.SubmissionWrapperColumns.CONTENT_URI, "timestamp = " + timestamp, null);
  }

  /**
   * Creates a new MediaRequestSyncer on each call. An IOException is only logged, so callers such
   * as the mark methods get no sign that the save failed.
   */
  public static void saveMediaRequest(FishSubmissionMediaRequest mediaRequest, boolean overwrite) {
    MediaRequestSyncer mediaRequestSyncer = new MediaRequestSyncer(FDApplication.getInstance());
    try {
      mediaRequestSyncer.syncMedia(mediaRequest, overwrite);
    } catch (IOException e) {
      Log.e(TAG, e.toString());
    }
  }

  /**
   * Works the same way for wrappers: WrapperSyncer does the write, and an IOException is logged
   * and swallowed.
   */
  public static void saveWrapper(FishSubmissionWrapper mediaRequest, boolean overwrite) {
    WrapperSyncer wrapperSyncer = new WrapperSyncer(FDApplication.getInstance());
    try {
      wrapperSyncer.syncWrapper(mediaRequest, overwrite);
    } catch (IOException e) {
      Log.e(TAG, e.toString());
    }
  }
}
