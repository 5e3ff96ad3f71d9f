package app.ids;

public interface Refreshable {

    /**
     * Takes no arguments and returns nothing; implementers decide what refreshing means.
     */
    public abstract void refresh();
}
