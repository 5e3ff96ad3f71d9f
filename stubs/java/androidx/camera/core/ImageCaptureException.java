/*
 * Stand-in for CameraX (the camera is a device, and none runs under Robolectric): a failed
 * capture.
 */
package androidx.camera.core;

public class ImageCaptureException extends Exception {
    public ImageCaptureException(String message) {
        super(message);
    }
}
