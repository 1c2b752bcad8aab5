// Stand-in for CameraX (androidx.camera is not served on Maven Central; a camera is a device): only what zxing-lite uses.
package androidx.camera.core;

public interface Camera {
    CameraControl getCameraControl();

    CameraInfo getCameraInfo();
}
