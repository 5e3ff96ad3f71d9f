package app.adapters;

/**
 * Callbacks of the set-up and join list adapters (categories, divisions, species, rounds,
 * participants) to the step page that shows the list.
 */
public final class CategoryListeners {

    private CategoryListeners() {
    }

    public interface CategoryListener<T> {

        /** The user removed item from the list. */
        void onItemRemoved(T item);

        /** The user clicked item. */
        default void onItemClick(T item) {
        }
    }

    public interface ProceedListener {

        /** Whether the page may be left from position; a valid page saves its list first. */
        boolean onLeave(int position);
    }
}
