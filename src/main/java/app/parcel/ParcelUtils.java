/*
 * Static helpers that unwrap a VersionedParcelable from its ParcelImpl holder, either directly or
 * from a Bundle nested under a key.
 */
package app.parcel;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.versionedparcelable.ParcelImpl;
import androidx.versionedparcelable.VersionedParcelable;

public abstract class ParcelUtils {

    public static VersionedParcelable fromParcelable(Parcelable obj) {
        if (obj instanceof ParcelImpl) {
            ParcelImpl impl = (ParcelImpl) obj;
            return impl.getVersionedParcel();
        }
        throw new IllegalArgumentException("Invalid parcel");
    }

    /**
     * Reads a nested Bundle stored under str and gives it this class's loader so the inner
     * parcelable can be created, then unwraps its "a" entry. A missing key returns null, and so
     * does any RuntimeException, such as the IllegalArgumentException from fromParcelable.
     */
    public static VersionedParcelable fromBundle(Bundle e, String str) {
        try {
            Bundle bundle = e.getParcelable(str);
            if (bundle == null) {
                return null;
            }
            bundle.setClassLoader(ParcelUtils.class.getClassLoader());
            return fromParcelable(bundle.getParcelable("a"));
        } catch (RuntimeException e2) { }
        return null;
    }
}
