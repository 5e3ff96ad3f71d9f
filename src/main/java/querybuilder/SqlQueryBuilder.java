/*
 * Collects a table name and an AND-joined selection with its positional arguments, then hands them
 * to SQLiteDatabase query, update or delete. The table must be set before any of those three,
 * which otherwise throw IllegalStateException. The built clause is kept afterwards, so one builder
 * can serve several calls with the same WHERE.
 */
package querybuilder;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds the table and WHERE clause of one provider call. Each where() is ANDed to the others,
 * with its values kept as arguments.
 */
public class SqlQueryBuilder {
    private String table;
    private final StringBuilder selection = new StringBuilder();
    private final List<String> selectionArgs = new ArrayList<>();

    public SqlQueryBuilder table(String table) {
        this.table = table;
        return this;
    }

    /** An empty selection adds nothing. */
    public SqlQueryBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            return this;
        }
        if (this.selection.length() > 0) {
            this.selection.append(" AND ");
        }
        // Wrapping each clause in parentheses keeps an OR inside it from binding across the AND.
        // For example, where("a=? OR b=?", x, y) then where("c=?", z) gives (a=? OR b=?) AND
        // (c=?), with the arguments x, y, z in that order.
        this.selection.append('(').append(selection).append(')');
        if (selectionArgs != null) {
            this.selectionArgs.addAll(Arrays.asList(selectionArgs));
        }
        return this;
    }

    private String selection() {
        return selection.toString();
    }

    private String[] args() {
        return selectionArgs.toArray(new String[0]);
    }

    private void checkTable() {
        if (table == null) {
            throw new IllegalStateException("Table not specified");
        }
    }

    public Cursor query(SQLiteDatabase db, boolean distinct, String[] columns, String orderBy, String limit) {
        checkTable();
        return db.query(distinct, table, columns, selection(), args(), null, null, orderBy, limit);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        checkTable();
        return db.update(table, values, selection(), args());
    }

    public int delete(SQLiteDatabase db) {
        checkTable();
        return db.delete(table, selection(), args());
    }
}
