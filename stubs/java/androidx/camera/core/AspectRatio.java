// Stand-in for CameraX (androidx.camera is not served on Maven Central; a camera is a device): only what zxing-lite uses.
package androidx.camera.core;

public final class AspectRatio {
    public static final int RATIO_4_3 = 0;
    public static final int RATIO_16_9 = 1;
}
