/*
 * Holds two int constants, each inlined at compile time wherever it is referenced.
 */
package app.ids;

public abstract class DrawableIds {
    public static final int firstId = 2131099720;
    public static final int secondId = 2131100551;
}
