/*
 * Stand-in for CameraX (the camera is a device, and none runs under Robolectric): what can be
 * bound to a camera.
 */
package androidx.camera.core;

public abstract class UseCase {
}
