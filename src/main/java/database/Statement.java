/*
 * Adds execution to the binding setters: update or delete returns an int, and insert returns a
 * long.
 */
package database;

public interface Statement extends Bindings {

    int executeUpdateDelete();

    long executeInsert();
}
