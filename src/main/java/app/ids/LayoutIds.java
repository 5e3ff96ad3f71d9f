/*
 * Holds two int constants, each inlined at compile time wherever it is referenced.
 */
package app.ids;

public abstract class LayoutIds {
    public static final int firstLayoutId = 2131558686;
    public static final int secondLayoutId = 2131558687;
}
