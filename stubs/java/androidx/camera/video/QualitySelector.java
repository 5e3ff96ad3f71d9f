/*
 * Stand-in for CameraX (the camera is a device, and none runs under Robolectric): the wanted video
 * quality. Only the members the app calls are here.
 */
package androidx.camera.video;

public final class QualitySelector {
    public static QualitySelector from(Quality quality, FallbackStrategy fallbackStrategy) {
        return new QualitySelector();
    }
}
