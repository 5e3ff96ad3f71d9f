/*
 * Sends errors and log lines to Firebase Crashlytics and can copy the local database to a backup
 * file. Each record method tags the report with the current user's name and email, read from
 * UserManager at call time, before recording. recordWithInfo also splits a long text into numbered
 * custom keys. chunkOf cuts that text into 900-character pieces by index.
 */
package com.lorvebex.android.utils;

import android.util.Log;

import com.lorvebex.android.FDApplication;
import com.lorvebex.android.user.UserManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public abstract class CrashReporter {

    /**
     * Copies lorvebex.db to lorvebex_backup.db in the external files directory, replacing any
     * earlier backup. Returns null on any failure, including when that directory is unavailable.
     */
    public static File backupDatabase() {
        try {
            // Any failure here, including a null directory, falls through to the catch and the
            // method returns null.
            File sd = FDApplication.getInstance().getExternalFilesDir(null);
            if (sd.canWrite()) {
                File currentDB = FDApplication.getInstance().getDatabasePath("lorvebex.db");
                File backupDB = new File(sd, "lorvebex_backup.db");

                // The delete result is only logged. The copy below overwrites the file either way.
                if (backupDB.exists()) {
                    Logger.d("Backup database existed and its deletion success= %s", "" + backupDB.delete());
                }

                if (currentDB.exists()) {
                    // try-with-resources closes both channels even if the transfer fails. The copy
                    // covers src.size() bytes starting at offset 0.
                    try (FileChannel src = new FileInputStream(currentDB).getChannel();
                         FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                        dst.transferFrom(src, 0, src.size());
                    }
                    return backupDB;
                } else {
                    Logger.e("Current database does not exist File: %s", "" + currentDB);
                }
            } else {
                Logger.e("External Files Directory cannot be written into. File: %s", "" + sd);
            }
        } catch (Exception e) {
            Logger.e(e, "During database duplication");
        }
        return null;
    }

    /**
     * Adds a line to the log attached to the next crash report, without recording an exception.
     */
    public static void log2(String msg) {
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(msg);
    }

    /**
     * A null exception is ignored. Name and email are set as custom keys only when present, so
     * values from an earlier call remain otherwise.
     */
    public static void recordException2(Exception e) {
        if (e == null) {
            return;
        }

        String fullName = UserManager.getFullName();
        if(fullName != null) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setCustomKey("UserName", "" + fullName);
        }
        String email = UserManager.getEmail();
        if(email != null) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setCustomKey("email", "" + email);
        }
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
    }

    /**
     * Same as recordException2, but accepts any Throwable, including errors.
     */
    public static void recordThrowable(Throwable e) {
        if (e == null) {
            return;
        }

        String fullName = UserManager.getFullName();
        if(fullName != null) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setCustomKey("UserName", "" + fullName);
        }
        String email = UserManager.getEmail();
        if(email != null) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setCustomKey("email", "" + email);
        }
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
    }

    // Splits the info across several custom keys of at most 900 characters each.
    public static void recordWithInfo(Throwable e, String info) {
        // A null info returns before anything is recorded, so the exception itself is not
        // reported.
        if (info == null) {
            return;
        }

        String fullName = UserManager.getFullName();
        if(fullName != null) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setCustomKey("UserName", "" + fullName);
        }
        String email = UserManager.getEmail();
        if(email != null) {
            // Only this method also sets the email as the Crashlytics user id.
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setUserId("" + email);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setCustomKey("email", "" + email);
        }
        // Ceiling of length/900, capped at 59 keys. For example, 1800 characters give 2 parts,
        // 1801 give 3, and an empty string gives 0.
        int parts = Math.min(59, info.length() % 900 == 0 ? info.length() / 900 : ((info.length() / 900) + 1));
        for (int i = 0; i < parts; i++) {
            // Keys are info_0, info_1, and so on. Each holds one 900-character slice.
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setCustomKey("info_" + i, "" + chunkOf(info, i));
        }
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
    }

    /**
     * Logs the raw JSON and the stack trace as a log line instead of recording an exception.
     */
    public static void logJsonParseError(Exception e, String json) {
        String msg = "JSON parse exception parsing '" + json + "' \n\nStack trace:\n\n" + Log.getStackTraceString(e);
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(msg);
    }

    /**
     * The start index is clamped, so an index past the end yields an empty string. For length
     * 1000, part 1 is substring(900, 1000).
     */
    private static String chunkOf(String source, int part) {
        String sourceString = "" + source;
        int part_start = Math.min(sourceString.length(), part * 900);
        return sourceString.substring(part_start, Math.min(sourceString.length(), part_start + 900));
    }
}
