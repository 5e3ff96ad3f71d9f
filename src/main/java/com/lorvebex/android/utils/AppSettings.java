/*
 * Keeps three boolean app settings in one row behind a content provider, with an in-memory copy of
 * that row. Readers go through getSetting, which takes the shared lock, loads the row when no copy
 * is held (or on every call, for the downloaded flag) and returns one field. Each setter, under
 * the same lock, reloads the current row, overwrites one column, inserts the full row back through
 * the provider and then reloads the copy. invalidateCache drops the copy, so the next read queries
 * the provider again.
 */
package com.lorvebex.android.utils;

import android.content.ContentValues;
import android.database.Cursor;

import com.lorvebex.android.FDApplication;
import com.lorvebex.android.provider.ProviderContract;

/**
 * Wrapper for storing application settings.
 */
public abstract class AppSettings {
    public static final String TAG = Logs.tagFor(AppSettings.class);

    /**
     * Cached copy of the settings row. It is read and written under lock.
     */
    private static SettingsValues cachedValues = null;

    /**
     * Guards cachedValues. Every public reader and writer holds it around both the load and the
     * read or write.
     */
    private static final Object lock = new Object();

    private enum SettingKey {
        NOTIFICATION_ENABLED,
        SOUND_ENABLED,
        API_SUBMISSIONS_DOWNLOADED
    }

    /**
     * Defaults used when the provider returns no row: both notification flags on, submissions not
     * yet downloaded.
     */
    private static class SettingsValues {
        public boolean notificationEnabled = true;
        public boolean soundEnabled = true;
        public boolean apiSubmissionsDownloaded = false;
    }

    /**
     * Must be called after ensureLoaded under the lock, since it dereferences cachedValues
     * directly. Any key not listed reads as false.
     */
    private static boolean readValue(SettingKey key) {
        switch (key) {
            case NOTIFICATION_ENABLED:
                return cachedValues.notificationEnabled;

            case SOUND_ENABLED:
                return cachedValues.soundEnabled;

            case API_SUBMISSIONS_DOWNLOADED:
                return cachedValues.apiSubmissionsDownloaded;

            default:
                return false;
        }
    }

    /**
     * Replaces the copy when none is held or when the flag forces a fresh query. Otherwise it
     * returns the existing copy unchanged.
     */
    private static SettingsValues ensureLoaded(boolean firstLoadIfLoaded) {
        if (cachedValues == null || firstLoadIfLoaded) {
            cachedValues = loadValues();
        }
        return cachedValues;
    }

    /**
     * Writes all three columns, not just the changed one, because toContentValues first reloads
     * the row and copies every current value. The reload afterwards makes the next read reflect
     * what the provider stored.
     */
    public static void setNotificationEnabled(boolean enabled) {
        synchronized (lock) {
            ContentValues contentValues = toContentValues();
            contentValues.put("notifications_enabled", enabled);

            FDApplication.getInstance().getContentResolver().insert(
                    ProviderContract.MpSettingsColumns.CONTENT_URI,
                    contentValues);

            cachedValues = loadValues();
        }
    }

    public static void setSoundEnabled(boolean enabled) {
        synchronized (lock) {
            ContentValues contentValues = toContentValues();
            contentValues.put("sound_enabled", enabled);

            FDApplication.getInstance().getContentResolver().insert(
                    ProviderContract.MpSettingsColumns.CONTENT_URI,
                    contentValues);

            cachedValues = loadValues();
        }
    }

    public static void setApiSubmissionsDownloaded(boolean downloaded) {
        synchronized (lock) {
            ContentValues contentValues = toContentValues();
            contentValues.put("api_subms_downloaded", downloaded);

            FDApplication.getInstance().getContentResolver().insert(
                    ProviderContract.MpSettingsColumns.CONTENT_URI,
                    contentValues);

            cachedValues = loadValues();
        }
    }

    /**
     * Passing false lets this read use the cached copy when one exists.
     */
    public static boolean isNotificationEnabled() {
        return getSetting(SettingKey.NOTIFICATION_ENABLED, false);
    }

    public static boolean isSoundEnabled() {
        return getSetting(SettingKey.SOUND_ENABLED, false);
    }

    /**
     * Passing true re-queries the provider on every call, so this flag never relies on the cached
     * copy.
     */
    public static boolean isApiSubmissionsDownloaded() {
        return getSetting(SettingKey.API_SUBMISSIONS_DOWNLOADED, true);
    }

    private static boolean getSetting(SettingKey key, boolean loadIfLoaded) {
        synchronized (lock) {
            ensureLoaded(loadIfLoaded);
            return readValue(key);
        }
    }

    /**
     * Callers hold the lock. The forced reload means the values copied here are the stored ones,
     * not a possibly stale copy.
     */
    private static ContentValues toContentValues() {
        ensureLoaded(true);

        ContentValues values = new ContentValues();
        values.put("notifications_enabled", cachedValues.notificationEnabled);
        values.put("sound_enabled", cachedValues.soundEnabled);
        values.put("api_subms_downloaded", cachedValues.apiSubmissionsDownloaded);
        return values;
    }

    /**
     * Reads only the first row. Columns are stored as integers, and only 1 counts as true. A null
     * cursor or an empty result yields the defaults. The finally block closes the cursor on every
     * path.
     */
    private static SettingsValues loadValues() {
        Cursor cursor = null;
        SettingsValues result = new SettingsValues();
        try {
            cursor= FDApplication.getInstance().getContentResolver().query(
                    ProviderContract.MpSettingsColumns.CONTENT_URI,
                    null, null, null, null);
            if (cursor == null || cursor.getCount() < 1) {
                return result;
            }

            if (cursor.moveToFirst()) {
                boolean notificationsEnabled = cursor.getInt(cursor.getColumnIndex("notifications_enabled")) == 1;
                boolean soundEnabled = cursor.getInt(cursor.getColumnIndex("sound_enabled")) == 1;
                boolean apiSubmsDownloaded = cursor.getInt(cursor.getColumnIndex("api_subms_downloaded")) == 1;
                result.notificationEnabled = notificationsEnabled;
                result.soundEnabled = soundEnabled;
                result.apiSubmissionsDownloaded = apiSubmsDownloaded;
                return result;
            }
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * After this call, the next getSetting loads from the provider even for keys that normally use
     * the copy.
     */
    public static void invalidateCache() {
        synchronized (lock) {
            cachedValues = null;
        }
    }
}
