// Stand-in for CameraX's CameraXConfig (androidx.camera:camera-core is not served on Maven Central at 1.0.0,
// 1.1.0, 1.2.3, 1.3.0, 1.3.4, 1.4.0; a camera is a device): the config App provides.
package androidx.camera.core;

public final class CameraXConfig {

    public interface Provider {
        CameraXConfig getCameraXConfig();
    }

    public final String implementation;

    public CameraXConfig(String implementation) {
        this.implementation = implementation;
    }
}
