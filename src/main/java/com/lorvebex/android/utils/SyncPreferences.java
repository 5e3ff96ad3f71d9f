/*
 * Reads and writes sync bookkeeping in the default shared preferences: the current interval, the
 * time of the last attempt and a first-launch flag. The submissions-downloaded flag is kept in
 * AppSettings instead, behind the content provider.
 */
package com.lorvebex.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public abstract class SyncPreferences {
    private static final String TAG = Logs.tagFor(SyncPreferences.class);

    public static long getSyncInterval(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when no interval has been stored.
        return prefs.getLong("pref_cur_sync_interval", 0);
    }

    public static long getLastSyncAttempted(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when no attempt has been recorded. Otherwise it holds UTC epoch milliseconds.
        return prefs.getLong("pref_last_sync_attempted", 0);
    }

    public static boolean isSubmissionsDownloaded() {
        // Goes through AppSettings, which re-queries the provider on every read of this flag.
        return AppSettings.isApiSubmissionsDownloaded();
    }

    public static void markSubmissionsDownloaded() {
        AppSettings.setApiSubmissionsDownloaded(true);
    }

    public static void markFirstSyncLaunched(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // apply writes to disk in the background, but later reads in the same process see the new
        // value.
        prefs.edit().putBoolean("pref_first_sync_launched", true).apply();
    }

    public static void setLastSyncAttempted(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Stored as UTC epoch milliseconds.
        long now = DateUtils2.nowUtc().getMillis();
        prefs.edit().putLong("pref_last_sync_attempted", now).apply();
    }

    public static void setSyncInterval(Context context, long interval) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putLong("pref_cur_sync_interval", interval).apply();
    }

}
