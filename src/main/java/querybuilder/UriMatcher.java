package querybuilder;

import android.net.Uri;
import android.util.SparseArray;

import com.lorvebex.android.provider.ProviderUriType;

/**
 * Matches the provider's URIs to their ProviderUriType, by path under the com.lorvebex.android
 * authority.
 */
public class UriMatcher {
    private final android.content.UriMatcher matcher = new android.content.UriMatcher(android.content.UriMatcher.NO_MATCH);
    private final SparseArray<ProviderUriType> types = new SparseArray<>();

    public UriMatcher() {
        for (ProviderUriType type : ProviderUriType.values()) {
            matcher.addURI("com.lorvebex.android", type.path, type.code);
            types.put(type.code, type);
        }
    }

    /** Throws UnsupportedOperationException for a URI the provider does not serve. */
    public ProviderUriType match(Uri uri) {
        ProviderUriType type = matchCode(matcher.match(uri));
        if (type == null) {
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return type;
    }

    /** Null for an unknown code. */
    public ProviderUriType matchCode(int code) {
        return types.get(code);
    }
}
