/*
 * Holds a single int constant, inlined at compile time wherever it is referenced.
 */
package app.ids;

public abstract class StringIds {
    public static final int id = 2130968878;
}
