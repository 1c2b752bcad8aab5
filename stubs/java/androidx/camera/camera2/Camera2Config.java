// Stand-in for CameraX's Camera2Config (androidx.camera:camera-camera2 is not served; a camera is a device).
package androidx.camera.camera2;

import androidx.camera.core.CameraXConfig;

public final class Camera2Config {

    public static CameraXConfig defaultConfig() {
        return new CameraXConfig("camera2");
    }
}
