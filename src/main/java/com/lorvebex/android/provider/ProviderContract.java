/*
 * Defines the URIs, MIME type strings and column name constants that clients use with FDProvider,
 * all rooted at one base URI. Each nested class builds its table's list URI by adding a path
 * segment. Some also offer helpers that build or parse item URIs. The parsers read fixed segment
 * positions, so they expect URIs shaped by the matching builders. MediaColumnNames holds column
 * aliases and a correlated subquery fragment for queries over submission wrappers.
 */
package com.lorvebex.android.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract class for interacting with {@link FDProvider}.
 */
public abstract class ProviderContract {
    public static final Uri BASE_URI = Uri.parse("content://com.lorvebex.android");

    /**
     * For example, "files" gives "vnd.android.cursor.item/vnd.lorvebex.files"; a null table
     * gives null.
     */
    public static String buildItemType(String table) {
        if (table != null) {
            return "vnd.android.cursor.item/vnd.lorvebex." + table;
        } else {
            return null;
        }
    }

    /**
     * The list counterpart of buildItemType: "files" gives
     * "vnd.android.cursor.dir/vnd.lorvebex.files", and null gives null.
     */
    public static String buildDirType(String table) {
        if (table != null) {
            return "vnd.android.cursor.dir/vnd.lorvebex." + table;
        } else {
            return null;
        }
    }

    public abstract static class SubmissionWrapperColumns implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("submission_wrappers").build();

        public static Uri buildUriForTimestamp(long timestamp) {
            // Turns the long into a string by concatenation, so 42 gives
            // ".../submission_wrappers/42", which timestampFromUri reads back as "42".
            return CONTENT_URI.buildUpon().appendPath(timestamp + "").build();
        }

        public static Uri buildUriForTimestampString(String timestamp) {
            return CONTENT_URI.buildUpon().appendPath(timestamp).build();
        }

        public static String timestampFromUri(Uri uri) {
            // Segment 0 is "submission_wrappers", so the timestamp sits at index 1. A URI with
            // only one segment throws IndexOutOfBoundsException.
            return uri.getPathSegments().get(1);
        }
    }

    public abstract static class ApiSubmissionColumns implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("api_submissions").build();

        /**
         * @return an Uri that joins WRAPPERS with ALL api submissions.
         */
        public static Uri buildUnionUri() {
            // FDProvider notifies this URI whenever file or wrapper rows change, since the union
            // it serves reads both tables.
            return ApiSubmissionColumns.CONTENT_URI.buildUpon()
                    .appendPath("union_submission_wrappers").build();
        }

        /**
         * @return The last path segment, the submission id
         * @see #CONTENT_URI
         */
        public static String submissionIdFromUri(Uri uri) {
            // Reads the last segment at any depth, so ".../api_submissions/77" gives "77".
            return uri.getLastPathSegment();
        }
    }

    public abstract static class UserColumns implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("lorvebex_user").build();
    }

    public abstract static class MpSettingsColumns implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("mp_settings").build();
    }

    public abstract static class FileColumns implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("files").build();
        /**
         * Both URIs add a fixed second segment under files, the same position nameFromUri reads,
         * so nameFromUri on JOINED_WITH_WRAPPERS_URI would return "joined_with_wrappers".
         */
        public static final Uri FAILED_WITH_WRAPPERS_SUCCEEDED_URI =
                BASE_URI.buildUpon().appendPath("files").appendPath("failed_with_wrappers_succeeded").build();
        public static final Uri JOINED_WITH_WRAPPERS_URI =
                BASE_URI.buildUpon().appendPath("files").appendPath("joined_with_wrappers").build();

        public static Uri buildUriForName(String name) {
            return CONTENT_URI.buildUpon().appendPath(name).build();
        }

        /**
         * @return The second path segment, the file name
         * @see #CONTENT_URI
         */
        public static String nameFromUri(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    public abstract static class MediaColumnNames {
        /**
         * Matches the discriminator column that FDProvider's union subqueries fill with each row's
         * source table name.
         */
        public static String TABLE_NAME_COLUMN = "table_name";

        public static String MEDIA_UPLOADED_COLUMN = "media_uploaded";
        public static String MEDIA_UPLOAD_FAILED_COLUMN = "media_upload_failed";
        public static String MEDIA_FAIL_REASON_COLUMN = "media_fail_reason";
        public static String MEDIA_REJECTED_COLUMN = "media_rejected";

        // subquery selecting the failure reason of a submission wrapper's file
        public static String FAILED_REASON_SELECTION = " (SELECT failed_reason FROM files WHERE files.timestamp = submission_wrappers.timestamp) AS "
                + MediaColumnNames.MEDIA_FAIL_REASON_COLUMN + " ";
    }

    public static final String[] TOURNAMENT_TABLES = {"tournaments"};
}
