/*
 * Holds three consecutive dimension resource ids, fixed when the class initializes.
 */
package app.resources;

public abstract class DimenResourceIds {

    public static final int firstResourceId;
    public static final int secondResourceId;
    public static final int thirdResourceId;

    static {
        firstResourceId = 2131165368;
        secondResourceId = 2131165369;
        thirdResourceId = 2131165370;
    }

}
