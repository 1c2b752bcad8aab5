/*
 * Checks whether the app may draw overlay windows. Below API 23 both entry points ask
 * AppOpsManager through checkOpOverlay, and from API 23 they use Settings.canDrawOverlays.
 * hasOverlayPermission differs only on API 26, where it probes by actually adding a window via
 * checkWindowOverlayO.
 */
package com.getui.gs.ias.device;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class OverlayPermissionUtil {

    public static boolean isOverlayAllowed(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return checkOpOverlay(context);
        }
        return Settings.canDrawOverlays(context);
    }

    public static boolean hasOverlayPermission(Context context) {

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            return checkWindowOverlayO(context);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return checkOpOverlay(context);
        }
        return Settings.canDrawOverlays(context);
    }

    /**
     * @return true 表示有悬浮窗权限，false表示无悬浮窗权限
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean checkOpOverlay(Context context) {
        // Calls checkOp by reflection with op code 24, the calling uid and the package name; only
        // MODE_ALLOWED counts as permitted, and any reflection or cast failure returns false.
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Class<?> cls = AppOpsManager.class;
            Method method = cls.getMethod("checkOp", int.class, int.class, String.class);
            Object result = method.invoke(manager, 24, Binder.getCallingUid(), context.getApplicationContext().getPackageName());
            int resultInt = (Integer) result;
            return resultInt == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 检查Android 8.0 是否有悬浮窗权限
     *
     * @return true 表示有悬浮窗权限，false表示无悬浮窗权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean checkWindowOverlayO(Context context) {
        try {
            WindowManager mgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (mgr == null)
                return false; //getSystemService might return null
            View viewToAdd = new View(context);

            // A 0x0 window that takes neither focus nor touches, so adding it is invisible to the
            // user; on API 26 and up the overlay type is TYPE_APPLICATION_OVERLAY.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(0, 0,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSPARENT);
            viewToAdd.setLayoutParams(params);
            // addView throws if overlays are not permitted, landing in the catch and returning
            // false; on success the view is removed at once so nothing stays attached.
            mgr.addView(viewToAdd, params);
            mgr.removeView(viewToAdd);
            return true;
        } catch (Exception e) {
            Logger.logObject("hasPermissionForO e:" + e.toString());
        }
        return false;
    }
}
