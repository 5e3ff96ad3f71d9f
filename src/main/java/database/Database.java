/*
 * Declares a closeable database handle that can compile statements, run SQL with or without bound
 * arguments, query through cursors and update rows with a conflict-algorithm code. It also opens,
 * marks and ends transactions, and reports its path, open state, attached databases and whether
 * write-ahead logging is on.
 */
package database;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.sqlite.db.SupportSQLiteQuery;

import java.io.Closeable;
import java.util.List;

public interface Database extends Closeable {
    Statement compileStatement(String sql);

    void beginTransaction();

    void execSQL(String sql, Object[] bindings);

    void endTransaction();

    int update(String table, int onConflictAlgorithm, ContentValues values, String selection, Object[] args);

    Cursor query(SupportSQLiteQuery query);

    Cursor rawQuery(String sql);

    Cursor query(SupportSQLiteQuery query, CancellationSignal cancellationSignal);

    void setTransactionSuccessful();

    String getPath();

    boolean isOpen();

    void release();

    List getAttachedDatabases();

    boolean inTransaction();

    void execSQL(String sql);

    boolean isWriteAheadLoggingEnabled();
}
