/*
 * Android ContentProvider over a SQLite database opened through LorveBexDbHelper, serving the
 * submission wrapper, file, settings, user and API submission tables. Each call matches the URI to
 * a ProviderUriType, builds a SqlQueryBuilder from its table and where clause, and runs it. After
 * a write the URI is notified, and changes to file or wrapper URIs also notify the union URI. That
 * union URI merges API submissions with local submission wrappers, newest timestamp first.
 * onCreate must run before any other call, since it creates the helper and matcher the others use.
 */
package com.lorvebex.android.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.lorvebex.android.provider.ProviderContract.ApiSubmissionColumns;
import com.lorvebex.android.provider.ProviderContract.FileColumns;
import com.lorvebex.android.provider.ProviderContract.MpSettingsColumns;
import com.lorvebex.android.provider.ProviderContract.SubmissionWrapperColumns;
import com.lorvebex.android.provider.ProviderContract.UserColumns;
import com.lorvebex.android.utils.Logs;
import com.lorvebex.android.utils.SyncPreferences;
import querybuilder.SqlQueryBuilder;
import querybuilder.UriFlags;
import querybuilder.UriMatcher;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class FDProvider extends ContentProvider {
    private static final String LOG_TAG = Logs.tagFor(FDProvider.class);

    /**
     * Replaced when the database is reset, so code must read this field at each call rather than
     * keep an earlier helper.
     */
    private LorveBexDbHelper dbHelper;
    private UriMatcher uriMatcher;

    /**
     * Used only by query. It handles the join URIs and single API submission URIs as well, which
     * buildQueryForUri rejects, so those URIs can be read but not updated or deleted here.
     */
    private SqlQueryBuilder buildQueryForCode(Uri uri, int code) {
        final SqlQueryBuilder builder = new SqlQueryBuilder();
        final ProviderUriType uriType = uriMatcher.matchCode(code);
        if (uriType == null) {
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        switch (uriType) {
            case SUBMISSION_WRAPPERS:
                return builder.table("submission_wrappers");
            case SUBMISSION_WRAPPERS_ID:
                // The timestamp is path segment 1, so ".../submission_wrappers/12345" selects rows
                // with timestamp "12345".
                String timeStamp = ProviderContract.SubmissionWrapperColumns.timestampFromUri(uri);
                return builder.table("submission_wrappers").where("timestamp=?", timeStamp);
            case FILES:
                return builder.table("files");
            case FILES_ID:
                String fileName = ProviderContract.FileColumns.nameFromUri(uri);
                return builder.table("files").where("name=?", fileName);
            case FILES_FAILED_WITH_WRAPPERS_SUCCEEDED:
                // Joins each file to its wrapper by timestamp, then narrows to rows where the
                // wrapper's uploaded flag is 1 and the file is submitted but not uploaded.
                String onStr = "files JOIN submission_wrappers  ON files.timestamp = submission_wrappers.timestamp ";

                return builder.table(onStr)
                        .where("submission_wrappers.uploaded = 1")
                        .where("files.uploaded = 0 AND files.submitted = 1");
            case FILES_JOINED_WITH_WRAPPERS:
                String onStr2 = "files JOIN submission_wrappers  ON files.timestamp = submission_wrappers.timestamp ";
                return builder.table(onStr2);
            // Only the settings row numbered 0 is ever read or written through this URI.
            case MP_SETTINGS:
                return builder.table("mp_settings").where("settings_number = 0");
            case FD_USER:
                return builder.table("lorvebex_user");
            case API_SUBMISSIONS:
                return builder.table("api_submissions");
            case API_SUBMISSIONS_ID:
                String submissionId = ApiSubmissionColumns.submissionIdFromUri(uri);
                return builder.table("api_submissions").where("submission_id=?", submissionId);
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * Used by update and delete. List URIs take their table name from the matched ProviderUriType,
     * while item URIs add a where clause on the id parsed from the path.
     */
    private SqlQueryBuilder buildQueryForUri(Uri uri) {
        final SqlQueryBuilder builder = new SqlQueryBuilder();
        final ProviderUriType uriType = uriMatcher.match(uri);

        switch (uriType) {
            case SUBMISSION_WRAPPERS:
                return builder.table(uriType.table);
            case SUBMISSION_WRAPPERS_ID:
                String timeStamp = ProviderContract.SubmissionWrapperColumns.timestampFromUri(uri);
                return builder.table("submission_wrappers").where("timestamp=?", timeStamp);
            case FILES:
                return builder.table(uriType.table);
            case FILES_ID:
                String fileName = ProviderContract.FileColumns.nameFromUri(uri);
                return builder.table("files").where("name=?", fileName);
            case MP_SETTINGS:
                return builder.table("mp_settings").where("settings_number = 0");
            case FD_USER:
                return builder.table(uriType.table);
            case API_SUBMISSIONS:
                return builder.table(uriType.table);
            default:
                throw new UnsupportedOperationException("Unknown uri for " + uri);
        }
    }

    /**
     * Closes the helper before deleting the database file, then creates a new helper so later
     * calls work on a new, empty database.
     */
    private void resetDatabase() {
        dbHelper.close();
        LorveBexDbHelper.deleteDatabase(getContext());
        dbHelper = new LorveBexDbHelper(getContext());
    }

    /**
     * Builds the API half of the union, keeping only API rows whose submission_id is absent from
     * submission_wrappers, so a submission stored both locally and remotely appears only once.
     */
    private String buildApiSubmissionsUnionQuery() {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("api_submissions");

        Set<String> projectionSet = new HashSet<>();
        for (String column : SubmissionQueries.apiProjection) {
            if (!column.equals("-1 AS http_status") || !column.equals("0 AS retry_count")) {
                projectionSet.add(column);
            }
        }

        // The discriminator puts 'api_submissions' into a table_name column so callers can tell
        // each row's source. Any union column missing from the set is output as NULL.
        return qb.buildUnionSubQuery("table_name", SubmissionQueries.apiProjection, projectionSet, 0, "api_submissions",
                " submission_id NOT IN (SELECT submission_id FROM submission_wrappers) ", null, null);
    }

    /**
     * The caller's selection is applied only to this wrapper half, never to the API half.
     */
    private String buildSubmissionWrappersUnionQuery(String selection) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("submission_wrappers");
        String[] projection = SubmissionQueries.wrapperProjection;

        Set<String> projectionSet = new HashSet<>();
        for (String column : projection) {
            projectionSet.add(column);
        }

        return qb.buildUnionSubQuery("table_name",
                SubmissionQueries.wrapperProjection,
                projectionSet,
                0,
                "submission_wrappers",
                selection, null, null);
    }

    /**
     * Ordering is fixed to timestamp DESC across both halves. selectionArgs are bound to the whole
     * raw query, so their placeholders must come from the selection in the wrapper half. A query
     * error is printed and yields null instead of a cursor.
     */
    private Cursor queryUnion(SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String apiSubmissionsQuery = buildApiSubmissionsUnionQuery();
        String submissionWrappersQuery = buildSubmissionWrappersUnionQuery(selection);
        String[] queries = {apiSubmissionsQuery, submissionWrappersQuery};
        String unionQuery = (new SQLiteQueryBuilder()).buildUnionQuery(queries, "timestamp DESC ", null);
        Cursor c;
        try {
            c = db.rawQuery(unionQuery, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        Context ctx = getContext();
        if (ctx != null) {
            // Registers the requested URI so that a later notifyUri on it, or on the union URI,
            // refreshes observers of this cursor.
            c.setNotificationUri(ctx.getContentResolver(), uri);
        }

        Log.d("db", " cursorAsString = " + DatabaseUtils.dumpCursorToString(c));
        return c;
    }

    /**
     * Runs every operation in one transaction. If any operation throws, setTransactionSuccessful
     * is skipped and endTransaction rolls all of them back. The shared results array lets later
     * operations refer back to results of earlier ones.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();

        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
            return results;
        } catch (Exception e) {
            // A back-reference to an index outside the results raises IndexOutOfBoundsException,
            // so the batch size is logged before the exception is rethrown.
            if (e instanceof IndexOutOfBoundsException) {
                Logs.error(LOG_TAG, " operations.size()=" + operations.size());
                Logs.error(LOG_TAG, e.getMessage());
            }
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Logs.verbose(LOG_TAG, "delete(uri=" + uri + ")");
        // Deleting the base URI wipes the whole database rather than a table, and returns 1
        // regardless of how many rows existed.
        if (ProviderContract.BASE_URI.equals(uri)) {
            resetDatabase();
            notifyUri(uri);
            return 1;
        }

        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The caller's selection is added to any where clause already derived from the URI, such
        // as the file name for a file URI.
        int numRowsDeleted = buildQueryForUri(uri).where(selection, selectionArgs).delete(db);
        notifyUri(uri);
        notifyDependentUris(uri);
        return numRowsDeleted;
    }

    /**
     * Writes the last sync attempt and the sync interval into diagnostic dumps. Errors are printed
     * into the same output instead of being thrown.
     */
    @Override
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        Context ctx = getContext();
        try {
            writer.print("Last sync attempted: ");
            writer.println(new Date(SyncPreferences.getLastSyncAttempted(ctx)));
            writer.print("Current sync interval: ");
            writer.println(SyncPreferences.getSyncInterval(ctx));
        } catch (Exception e) {
            writer.append("Exception while dumping state: ");
            e.printStackTrace(writer);
        }
    }

    @Override
    public String getType(Uri uri) {
        final ProviderUriType uriType = uriMatcher.match(uri);
        return uriType.contentType;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Logs.verbose(LOG_TAG, "insert(uri=" + uri + ", values=" + values.toString() + ")");
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final ProviderUriType uriType = uriMatcher.match(uri);
        final String tableName = uriType.table;
        if (tableName != null) {
            // insertOrThrow raises an SQLException on constraint failure instead of returning -1,
            // so nothing is notified for a failed row.
            db.insertOrThrow(tableName, null, values);
            notifyUri(uri);
            notifyDependentUris(uri);
        }

        switch (uriType) {
            case FILES:
                return FileColumns.buildUriForName(values.getAsString("name"));
            case MP_SETTINGS:
                return MpSettingsColumns.CONTENT_URI;
            case FD_USER:
                return UserColumns.CONTENT_URI;
            case API_SUBMISSIONS:
                return ApiSubmissionColumns.CONTENT_URI;
            case SUBMISSION_WRAPPERS:
                return SubmissionWrapperColumns.buildUriForTimestampString(values.getAsString("timestamp"));
            default:
                throw new UnsupportedOperationException("Unknown insert uri: " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        // Creates the helper and matcher that every other method relies on; returning true reports
        // that the provider loaded.
        dbHelper = new LorveBexDbHelper(getContext());
        uriMatcher = new UriMatcher();
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        throw new UnsupportedOperationException("openFile is not supported for " + uri);
    }

    /**
     * The union URI goes to queryUnion; every other URI is built by code through
     * buildQueryForCode. The distinct flag is read from the URI through UriFlags.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        ProviderUriType uriType = uriMatcher.match(uri);

        if (Log.isLoggable(LOG_TAG, Log.VERBOSE)) {
            Log.v(LOG_TAG, "uri=" + uri + " code=" + uriType.code + " proj=" + Arrays.toString(projection) + " selection=" + selection + " args=" + Arrays.toString(selectionArgs) + ")");
        }

        switch (uriType) {
            case API_SUBMISSIONS_UNION_SUBMISSION_WRAPPERS:
                return queryUnion(db, uri, projection, selection, selectionArgs, sortOrder);
            default:
                SqlQueryBuilder builder = buildQueryForCode(uri, uriType.code);
                boolean distinct = UriFlags.isDistinct(uri);
                Cursor c = builder.where(selection, selectionArgs).query(db, distinct, projection, sortOrder, null);
                Context ctx = getContext();
                if (ctx != null) {
                    c.setNotificationUri(ctx.getContentResolver(), uri);
                }
                Log.d("db", " cursorAsString = " + DatabaseUtils.dumpCursorToString(c));
                return c;
        }
    }

    /**
     * Notifies the UI of changes to other URIs which depend on the given URI.
     */
    private void notifyDependentUris(Uri uri) {
        ProviderUriType uriType = uriMatcher.match(uri);
        if (uriType == ProviderUriType.FILES || uriType == ProviderUriType.FILES_ID
                || uriType == ProviderUriType.SUBMISSION_WRAPPERS || uriType == ProviderUriType.SUBMISSION_WRAPPERS_ID) {
            // the union of api submissions and local submission wrappers depends on these tables
            notifyUri(ApiSubmissionColumns.buildUnionUri());
        }
    }

    /**
     * URIs flagged by UriFlags.skipsNotify change data without notifying anyone. Passing false as
     * the last argument means no network sync is requested for the change.
     */
    private void notifyUri(Uri uri) {
        if (!UriFlags.skipsNotify(uri)) {
            getContext().getContentResolver().notifyChange(uri, null, false);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Logs.verbose(LOG_TAG, "update(uri=" + uri + ", values=" + values.toString() + ")");
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Like delete, it combines the URI-derived where clause with the caller's selection, then
        // notifies the URI and any dependent URIs.
        int affectedRows = buildQueryForUri(uri).where(selection, selectionArgs).update(db, values);
        notifyUri(uri);
        notifyDependentUris(uri);
        return affectedRows;
    }
}
