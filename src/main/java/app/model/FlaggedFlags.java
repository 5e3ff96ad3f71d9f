/*
 * Adds a public flagged flag, false by default, to the base flags.
 */
package app.model;

public class FlaggedFlags extends BaseFlags {

    public boolean flagged;

    public FlaggedFlags() {
        super();
    }
}
