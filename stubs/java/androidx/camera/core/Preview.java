/*
 * Stand-in for CameraX (the camera is a device, and none runs under Robolectric): the preview,
 * which shows nothing. Only the members the app calls are here.
 */
package androidx.camera.core;

public final class Preview extends UseCase {
    public interface SurfaceProvider {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
