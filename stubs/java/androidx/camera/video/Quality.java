/*
 * Stand-in for CameraX (the camera is a device, and none runs under Robolectric): a video quality.
 * Only the members the app calls are here.
 */
package androidx.camera.video;

public final class Quality {
    public static final Quality SD = new Quality();
    public static final Quality HD = new Quality();
}
