/*
 * Computes SHA-256 digests of files as lowercase hex and reads a stored hash and its creation time
 * for a URI from the file table of the content provider. The two methods do not call each other.
 * Callers can compare a fresh digest with the stored one.
 */
package com.lorvebex.android.utils;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;
import android.util.Pair;

import com.lorvebex.android.FDApplication;
import com.lorvebex.android.provider.ProviderContract;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class FileHashes {

    private static final String logTag = Logs.tagFor(FileHashes.class);

    /**
     * Streams the file in 1024-byte chunks, so large files are not held in memory. It returns 64
     * hex characters, or null if the file cannot be read or SHA-256 is unavailable.
     */
    public static String sha256Hex(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Create byte array to read data in chunks
            byte[] buffer = new byte[1024];

            FileInputStream inputStream = new FileInputStream(file);
            try {
                int read = 0;
                // Read file data and update in message digest
                while ((read = inputStream.read(buffer)) != -1) {
                    digest.update(buffer, 0, read);
                };
            } finally {
                // Closes the stream even when a read throws. The IOException then reaches the
                // catch below and yields null.
                inputStream.close();
            }

            // Get the hash's bytes
            byte[] bytes = digest.digest();
            // Convert the bytes to hexadecimal format

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < bytes.length; i++)
            {
                // Adding 0x100 forces three hex digits, and dropping the first keeps a leading
                // zero. For example, 0x0a becomes "10a", which gives "0a".
                sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
            }
            // return complete hash
            Log.v(logTag, "Hex format : " + sb.toString());
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }


    /**
     * The URI is quoted with sqlEscapeString before it is put in the selection. Only the first
     * matching row is read. A missing row gives a pair of two nulls and logs a warning.
     */
    public static Pair<String, Long> loadStoredHash(String uri) {
        Cursor cursor = null;
        try {
            cursor = FDApplication.getInstance().getContentResolver().query(
                    ProviderContract.FileColumns.CONTENT_URI,
                    new String[]{
                            "hash",
                            "create_date"
                    },
                    "uri = " + DatabaseUtils.sqlEscapeString(uri),
                    null,
                    null
            );

            if (cursor == null || cursor.getCount() < 1) {
                Logs.warning(logTag, "Warning: failed to load hash from db for uri: " + uri);
                return Pair.create(null, null);
            }

            String hash = null;
            long date = 0;
            if (cursor.moveToFirst()) {
                hash = cursor.getString(cursor.getColumnIndex("hash"));
                date = cursor.getLong(cursor.getColumnIndex("create_date"));
            }
            return Pair.create(hash, date);
        } catch (Exception e) {
            Log.e(logTag, e.getMessage());
            // Errors are logged and rethrown. The finally block still closes the cursor.
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
