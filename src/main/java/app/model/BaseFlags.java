/*
 * Mutable holder of two public boolean flags, primary and secondary, both false by default.
 */
package app.model;

public class BaseFlags {
    public boolean primary;
    public boolean secondary;

    public BaseFlags() {
        super();
    }
}
