/*
 * Declares a closeable set of setters that bind a typed value or null to a parameter chosen by
 * index.
 */
package database;

import java.io.Closeable;

public interface Bindings extends Closeable {

    void bindDouble(int index, double value);

    void bindLong(int index, long value);

    void bindBlob(int index, byte[] value);

    void bindNull(int index);

    void bindString(int index, String value);
}
