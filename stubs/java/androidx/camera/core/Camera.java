/*
 * Stand-in for CameraX (the camera is a device, and none runs under Robolectric): the bound camera,
 * without a flash unit. Only the members the app calls are here.
 */
package androidx.camera.core;

public interface Camera {
    CameraInfo getCameraInfo();

    CameraControl getCameraControl();

    interface CameraInfo {
        boolean hasFlashUnit();
    }

    interface CameraControl {
        void enableTorch(boolean torch);
    }
}
