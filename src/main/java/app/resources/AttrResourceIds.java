/*
 * Holds one attribute resource id, fixed when the class initializes.
 */
package app.resources;

public abstract class AttrResourceIds {

    public static final int resourceId;

    static {
        resourceId = 2130969607;
    }

}
