// Stand-in for CameraX (androidx.camera is not served on Maven Central; a camera is a device): only what zxing-lite uses.
package androidx.camera.lifecycle;

import android.content.Context;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.TorchState;
import androidx.camera.core.UseCase;
import androidx.camera.core.ZoomState;
import androidx.concurrent.futures.ResolvableFuture;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Binds use cases to one stand-in camera whose torch and zoom states follow the controls. */
public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();
    private final List<UseCase> bound = new ArrayList<>();

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        // Returns an already completed future holding one shared provider and ignores the context,
        // whereas CameraX completes it only after initializing.
        return done(INSTANCE);
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        bound.addAll(Arrays.asList(useCases));
        // The owner and selector are ignored and each call returns a new camera, unlike CameraX,
        // which binds to a camera matching the selector.
        return new DeviceCamera();
    }

    public void unbindAll() {
        bound.clear();
    }

    private static <T> ListenableFuture<T> done(T value) {
        ResolvableFuture<T> future = ResolvableFuture.create();
        future.set(value);
        return future;
    }

    private static final class Zoom implements ZoomState {
        static final float MIN = 1f;
        static final float MAX = 4f;
        final float ratio;

        Zoom(float ratio) {
            // Ratios outside 1 to 4 are clamped here, and so are linear zooms outside 0 to 1
            // through setLinearZoom, whereas CameraX fails the returned future for such values.
            this.ratio = Math.max(MIN, Math.min(MAX, ratio));
        }

        @Override public float getZoomRatio() { return ratio; }
        @Override public float getMaxZoomRatio() { return MAX; }
        @Override public float getMinZoomRatio() { return MIN; }
        @Override public float getLinearZoom() { return (ratio - MIN) / (MAX - MIN); }
    }

    private static final class DeviceCamera implements Camera, CameraControl, CameraInfo {
        private final MutableLiveData<Integer> torch = new MutableLiveData<>(TorchState.OFF);
        private final MutableLiveData<ZoomState> zoom = new MutableLiveData<>(new Zoom(Zoom.MIN));

        @Override public CameraControl getCameraControl() { return this; }
        @Override public CameraInfo getCameraInfo() { return this; }
        @Override public LiveData<Integer> getTorchState() { return torch; }
        @Override public LiveData<ZoomState> getZoomState() { return zoom; }
        @Override public boolean hasFlashUnit() { return true; }

        @Override
        public ListenableFuture<Void> enableTorch(boolean on) {
            torch.setValue(on ? TorchState.ON : TorchState.OFF);
            return done(null);
        }

        @Override
        public ListenableFuture<Void> setLinearZoom(float linearZoom) {
            return setZoomRatio(Zoom.MIN + linearZoom * (Zoom.MAX - Zoom.MIN));
        }

        @Override
        public ListenableFuture<Void> setZoomRatio(float ratio) {
            zoom.setValue(new Zoom(ratio));
            return done(null);
        }

        @Override
        public ListenableFuture<Void> startFocusAndMetering(FocusMeteringAction action) {
            return done(null);
        }
    }
}
