package querybuilder;

import android.net.Uri;

/**
 * Options carried in a provider URI's query string.
 */
public final class UriFlags {
    private static final String SKIP_NOTIFY = "skip_notify";
    private static final String DISTINCT = "distinct";

    private UriFlags() {
    }

    /**
     * The URI for batch writes: the provider does not notify each row, the writer notifies once
     * when the batch is done.
     */
    public static Uri toQueryUri(Uri uri) {
        return uri.buildUpon().appendQueryParameter(SKIP_NOTIFY, "true").build();
    }

    public static boolean skipsNotify(Uri uri) {
        return uri.getBooleanQueryParameter(SKIP_NOTIFY, false);
    }

    /** Whether a query on this URI returns distinct rows only. */
    public static boolean isDistinct(Uri uri) {
        return uri.getBooleanQueryParameter(DISTINCT, false);
    }
}
