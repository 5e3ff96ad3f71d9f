/*
 * Adds nothing to the base flags; it only gives them their own type.
 */
package app.model;

public class PlainFlags extends BaseFlags {

    public PlainFlags() {
        super();
    }
}
