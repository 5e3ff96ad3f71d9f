/*
 * Creates and versions the local SQLite store that holds the signed-in user, submission wrappers,
 * their media files, downloaded API submissions and settings. onCreate builds five tables, and
 * each has a UNIQUE column set to ON CONFLICT REPLACE, so inserting a repeated key overwrites the
 * older row instead of failing. onUpgrade either adds one column in place, or drops and recreates
 * every table. On the rebuild path it carries the user across through preferences and then starts
 * the update service to fill the data again.
 */
package com.lorvebex.android.provider;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.lorvebex.android.FDApplication;
import com.lorvebex.android.user.User;
import com.lorvebex.android.user.UserManager;
import com.lorvebex.android.utils.CrashReporter;
import com.lorvebex.android.utils.Logs;

import java.text.MessageFormat;

/**
 * Opens "lorvebex.db" at DATABASE_VERSION. Every upgrade except 24 to 25 rebuilds all tables, so
 * raising the version empties local data.
 */
public class LorveBexDbHelper extends SQLiteOpenHelper {
  private static final String TAG = Logs.tagFor(LorveBexDbHelper.class);

  // Current database schema version.
  private static final int DATABASE_VERSION = 27;
  private final Context context;

  public LorveBexDbHelper(Context context) {
    // SQLiteOpenHelper opens the file lazily: onCreate or onUpgrade runs on the first
    // getReadableDatabase or getWritableDatabase call, once the stored version is compared with
    // DATABASE_VERSION.
    super(context, "lorvebex.db", null, DATABASE_VERSION);
    this.context = context;
  }

  /** Deletes the database file. */
  public static void deleteDatabase(Context context) {
    // Removing the file means the next helper finds no database, so onCreate runs again from
    // empty.
    context.deleteDatabase("lorvebex.db");
  }

  /**
   * Drops the same five tables that onCreate creates; IF EXISTS lets it run on a database where
   * some of them are absent.
   */
  private void dropTables(SQLiteDatabase db) {
    db.execSQL("DROP TABLE IF EXISTS submission_wrappers");
    db.execSQL("DROP TABLE IF EXISTS files");
    db.execSQL("DROP TABLE IF EXISTS mp_settings");
    db.execSQL("DROP TABLE IF EXISTS api_submissions");
    db.execSQL("DROP TABLE IF EXISTS lorvebex_user");
  }

  @Override
  public void onCreate(SQLiteDatabase db) {

    // Inserts that leave unique_key unset all share key 1 and replace each other, so they keep
    // overwriting one user row.
    db.execSQL("CREATE TABLE lorvebex_user (_id INTEGER PRIMARY KEY AUTOINCREMENT,json_body TEXT NOT NULL, "
        + "last_login INTEGER DEFAULT 0, unique_key INTEGER DEFAULT 1, UNIQUE (unique_key) ON CONFLICT REPLACE)");

    // Wrappers are keyed by timestamp, so saving a wrapper with an existing timestamp replaces
    // that row; files rows point to their wrapper through the same timestamp value.
    db.execSQL("CREATE TABLE submission_wrappers (_id INTEGER PRIMARY KEY AUTOINCREMENT,timestamp INTEGER NOT NULL, "
        + "tournament_id INTEGER NOT NULL, tournament_name TEXT, submission_id INTEGER, species_name TEXT, "
        + "length_text TEXT, submitted INTEGER NOT NULL, uploaded INTEGER NOT NULL, failed INTEGER NOT NULL, "
        + "failed_reason TEXT, http_status INTEGER DEFAULT -1, retry_count INTEGER DEFAULT 0, json_body TEXT, "
        + "UNIQUE (timestamp) ON CONFLICT REPLACE)");

    // Keyed by submission_id, so downloading the same submission again replaces the earlier row.
    db.execSQL("CREATE TABLE api_submissions (_id INTEGER PRIMARY KEY AUTOINCREMENT,timestamp INTEGER, "
        + "tournament_id INTEGER NOT NULL, tournament_name TEXT, submission_id INTEGER, species_name TEXT, "
        + "length_text TEXT, failed INTEGER NOT NULL, failed_reason TEXT, json_body TEXT, "
        + "UNIQUE (submission_id) ON CONFLICT REPLACE)");

    // Rows are unique by name; http_status -1 and retry_count 0 are the starting values, which
    // pass the 404/410 and retry filters in SubmissionQueries.
    db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT NOT NULL, uri TEXT NOT NULL, "
        + "hash TEXT, timestamp INTEGER, submitted INTEGER NOT NULL, uploaded INTEGER NOT NULL, failed INTEGER NOT NULL, "
        + "http_status INTEGER NOT NULL DEFAULT -1, retry_count INTEGER NOT NULL DEFAULT 0, failed_reason TEXT, "
        + "create_date INTEGER NOT NULL, latitude REAL, longitude REAL, UNIQUE (name) ON CONFLICT REPLACE)");

    // settings_number does for settings rows what unique_key does for the user table.
    db.execSQL("CREATE TABLE mp_settings (_id INTEGER PRIMARY KEY AUTOINCREMENT,sound_enabled INTEGER DEFAULT 0, "
        + "notifications_enabled INTEGER DEFAULT 0, api_subms_downloaded INTEGER DEFAULT 0, "
        + "settings_number INTEGER DEFAULT 0, UNIQUE (settings_number) ON CONFLICT REPLACE)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Only an exact 24 to 25 step is migrated in place; an install at 24 that jumps straight to 27
    // goes down the rebuild path.
    if (oldVersion == 24 && newVersion == 25) {
      // MessageFormat fills {0} and {1} to give ALTER TABLE mp_settings ADD COLUMN
      // notifications_enabled INTEGER DEFAULT 0, and existing rows read 0 in the new column.
      db.execSQL(
          MessageFormat.format(" ALTER TABLE {0} ADD COLUMN {1} INTEGER DEFAULT 0 ", "mp_settings",
              "notifications_enabled"));
      return;
    }
    try {
      // Keep the logged-in user across the table rebuild, then resync everything.
      User user = UserManager.initUserFromSharePrefs();
      UserManager.hardInvalidateUserNoDB();
      dropTables(db);
      onCreate(db);
      UserManager.saveUserToPreferences(user);

      Bundle extras = new Bundle();
      extras.putBoolean("download_user_data", true);
      extras.putBoolean("trigger_all_sync_at_end", true);
      // The two extras ask the update service to download user data and to run a full sync at the
      // end, which refills the tables that were just emptied.
      FDApplication.getInstance().startUpdateServiceWithExtras(null, extras);
    } catch (Exception ignore) {
      // On any failure the user is invalidated and not restored. Only SQLException is rethrown to
      // the caller that opened the database; any other exception stops here after it is reported.
      CrashReporter.recordException2(ignore);
      UserManager.hardInvalidateUserNoDB();
      if (ignore instanceof SQLException) {
        throw (SQLException) ignore;
      }
    }
  }
}
