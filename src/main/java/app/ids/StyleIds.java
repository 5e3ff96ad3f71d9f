/*
 * Holds a single int constant, inlined at compile time wherever it is referenced.
 */
package app.ids;

public abstract class StyleIds {
    public static final int id = 2131952406;
}
