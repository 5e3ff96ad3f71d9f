/*
 * Stand-in for CameraX (the camera is a device, and none runs under Robolectric): the quality to
 * fall back to. Only the members the app calls are here.
 */
package androidx.camera.video;

public final class FallbackStrategy {
    public static FallbackStrategy higherQualityOrLowerThan(Quality quality) {
        return new FallbackStrategy();
    }
}
