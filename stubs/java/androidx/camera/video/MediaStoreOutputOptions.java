/*
 * Stand-in for CameraX (the camera is a device, and none runs under Robolectric): where a video
 * would be stored. Only the members the app calls are here.
 */
package androidx.camera.video;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

public final class MediaStoreOutputOptions {
    public static final class Builder {
        public Builder(ContentResolver contentResolver, Uri collectionUri) {
        }

        public Builder setContentValues(ContentValues contentValues) {
            return this;
        }

        public MediaStoreOutputOptions build() {
            return new MediaStoreOutputOptions();
        }
    }
}
