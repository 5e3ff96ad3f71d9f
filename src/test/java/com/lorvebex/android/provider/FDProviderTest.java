/*
 * Uses the app's content provider only through ContentResolver, the way other components reach it.
 * One local submission wrapper and two server-side submissions are inserted, then read back
 * through the URI the insert returned and through the union URI that merges both tables. The test
 * pins down three things: how a wrapper's URI is keyed, that a submission present in both tables
 * appears only once in the union, and the union's order.
 */
package com.lorvebex.android.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.lorvebex.android.FDApplication;
import com.lorvebex.android.provider.ProviderContract.ApiSubmissionColumns;
import com.lorvebex.android.provider.ProviderContract.SubmissionWrapperColumns;

import org.junit.Test;

import data.AppTest;

public class FDProviderTest extends AppTest {

    /**
     * Builds a row with the columns shared by both tables, for tournament 3 and not failed; the
     * caller picks the timestamp and the submission id.
     */
    private static ContentValues submission(long timestamp, long submissionId) {
        ContentValues values = new ContentValues();
        values.put("timestamp", timestamp);
        values.put("tournament_id", 3);
        values.put("submission_id", submissionId);
        values.put("failed", 0);
        return values;
    }

    @Test
    public void insertsAndQueriesThroughItsUris() {
        ContentResolver resolver = FDApplication.getInstance().getContentResolver();
        ContentValues wrapper = submission(500, 11);
        wrapper.put("submitted", 1);
        wrapper.put("uploaded", 1);
        Uri uri = resolver.insert(SubmissionWrapperColumns.CONTENT_URI, wrapper);
        // The returned URI is keyed by the wrapper's timestamp (500), not by a row id, and it is
        // built the same way as buildUriForTimestamp.
        assertEquals(SubmissionWrapperColumns.buildUriForTimestamp(500), uri);
        // the server's copy of the same submission, and one made on another device
        resolver.insert(ApiSubmissionColumns.CONTENT_URI, submission(400, 11));
        resolver.insert(ApiSubmissionColumns.CONTENT_URI, submission(900, 12));

        // Querying that URI selects the single wrapper with timestamp 500, whose submission id is
        // 11.
        try (Cursor row = resolver.query(uri, new String[]{"submission_id"}, null, null, null)) {
            row.moveToFirst();
            assertEquals(11, row.getLong(0));
        }
        // the union lists each submission once, the local copy winning, newest first
        try (Cursor union = resolver.query(ApiSubmissionColumns.buildUnionUri(), null, null, null, null)) {
            // Worked through: submission 11 is in both tables (wrapper at 500, server copy at
            // 400), while 12 is only on the server at 900. The union therefore has two rows, 12
            // from api_submissions at 900 first and then 11 from submission_wrappers at 500.
            assertEquals(2, union.getCount());
            union.moveToFirst();
            assertEquals("api_submissions", union.getString(union.getColumnIndexOrThrow("table_name")));
            union.moveToNext();
            assertEquals("submission_wrappers", union.getString(union.getColumnIndexOrThrow("table_name")));
        }
    }
}
