/*
 * Adds a public creation Date, null until set, to the base flags.
 */
package app.model;

import java.util.Date;

public class DatedFlags extends BaseFlags {
    public Date createdAt;

    public DatedFlags() {
        super();
    }
}
