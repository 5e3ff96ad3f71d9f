/*
 * Adds a public enabled flag, false by default, to the base flags.
 */
package app.model;

public class EnabledFlags extends BaseFlags {
    public boolean enabled;

    public EnabledFlags() {
        super();
    }
}
