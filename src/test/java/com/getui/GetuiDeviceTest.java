/*
 * Robolectric tests of the SDK's device helpers: network type, overlay permission, manufacturer
 * detection, float-window dispatch, RC4, gzip and OAID lookup. Shadows stand in for telephony,
 * connectivity, settings and Build values. A test binder and a test content provider stand in for
 * the id sources.
 */
package com.getui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import com.getui.gs.ias.device.*;
import com.getui.gs.ias.floatwindow.FloatWindowListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GetuiDeviceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deviceCodeReportsNetworkOverlayRomAndDispatchesFloatWindows() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE);
        // Cellular LTE reads as 4G. Once a connected Wi-Fi network is present, it wins. Without
        // the network-state permission the answer is NULL.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("4G", NetworkUtil.getNetworkType(app));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("WIFI", NetworkUtil.getNetworkType(app));
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        assertEquals("NULL", NetworkUtil.getNetworkType(app));

        // Both overlay checks follow Settings.canDrawOverlays as shadowed here.
        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(OverlayPermissionUtil.hasOverlayPermission(app));
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(OverlayPermissionUtil.isOverlayAllowed(app));

        RomUtil.romName = null;
        ShadowBuild.setManufacturer("HUAWEI");
        assertTrue(RomUtil.isHuawei());
        assertFalse(RomUtil.isXiaomi());

        List<String> seen = new ArrayList<>();
        FloatListenerRegistry.getListeners().add(new FloatWindowListener() {
            public void showAll() { seen.add("show"); }
            public void hideAll() { seen.add("hide"); }
        });
        FloatWindowDispatcher dispatcher = new FloatWindowDispatcher();
        dispatcher.showAll();
        dispatcher.hideAll();
        // showAll reaches the listener, but the hideAll that follows does not, and the static
        // registry ends up empty.
        assertEquals(List.of("show"), seen);
        assertTrue(FloatListenerRegistry.getListeners().isEmpty());
    }

    @Test
    public void rc4RoundTripsMatchesTheKnownVectorAndChecksItsKey() {
        byte[] plain = "Plaintext".getBytes();
        // RC4 is its own inverse: encrypting the output again with the same key gives the
        // plaintext back. This is checked after comparing against the fixed expected ciphertext.
        byte[] secret = Rc4Cipher.rc4Crypt(plain, "Key");
        assertArrayEquals(new byte[]{(byte) 0xbb, (byte) 0xf3, 0x16, (byte) 0xe8, (byte) 0xd9, 0x40, (byte) 0xaf, 0x0a, (byte) 0xd3}, secret);
        assertArrayEquals(plain, Rc4Cipher.rc4Crypt(secret, "Key"));

        // isValidKey accepts the first key and refuses the other two. rc4Crypt rejects an empty
        // key and empty data with IllegalArgumentException.
        assertTrue(Rc4Cipher.isValidKey(new byte[]{0x0e, 0x0e, 0x0e, 1}));
        assertFalse(Rc4Cipher.isValidKey(new byte[]{0x0e, 0x0e, 0x0e, 0x0e}));
        assertFalse(Rc4Cipher.isValidKey(new byte[257]));
        assertThrows(IllegalArgumentException.class, () -> Rc4Cipher.rc4Crypt(plain, ""));
        assertThrows(IllegalArgumentException.class, () -> Rc4Cipher.rc4Crypt(new byte[0], "Key"));
    }

    @Test
    public void gzipRoundTripsAndRejectsOtherBytes() {
        byte[] data = "行车计划 trip_plan_changed trip_plan_changed".getBytes();
        byte[] packed = GzipUtil.compress(data);
        // Every gzip stream starts with the bytes 0x1f 0x8b, so compress writes the gzip format,
        // not raw deflate.
        assertEquals(0x1f, packed[0] & 0xff);
        assertEquals(0x8b, packed[1] & 0xff);
        assertArrayEquals(data, GzipUtil.decompress(packed));
        // Input that is not gzip makes decompress return null rather than throw.
        assertNull(GzipUtil.decompress(data));
    }

    @Test
    public void oaidComesFromTheRomsOwnSource() {
        List<String> got = new ArrayList<>();
        // Each fetch must call back exactly once; got records the answers in order for the final
        // check.
        OaidCallback callback = got::add;

        // The provider is registered under the authority queried for the first manufacturer, and
        // its single row answers the first fetch.
        Robolectric.setupContentProvider(VivoIds.class, "com.vivo.vms.IdProvider");
        fetch("vivo", callback);
        assertEquals("vivo", OaidProvider.romName);

        Intent hw = new Intent("com.uodis.opendevice.OPENIDS_SERVICE").setPackage("com.huawei.hwid");
        // The shadow routes a bind for this action and package to HuaweiIds. Idling the main
        // looper then runs the connection callback that reads the id.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(hw,
                new ComponentName("com.huawei.hwid", "Ids"), new HuaweiIds());
        fetch("HUAWEI", callback);
        shadowOf(Looper.getMainLooper()).idle();
        // a Huawei device without the id service still answers
        shadowOf(app).declareActionUnbindable(hw.getAction());
        fetch("HUAWEI", callback);

        // the Xiaomi id service answers null when the user turned the id off (test's IdProviderImpl)
        fetch("Xiaomi", callback);
        // Neither of the last two fetches yields an id, yet each still calls back, giving five
        // answers for five fetches.
        fetch("Google", callback);
        assertEquals(List.of("vivo-oaid", "hw-oaid", "", "", ""), got);
        assertEquals("xiaomi", OaidProvider.romName);
    }

    private void fetch(String manufacturer, OaidCallback callback) {
        // Cleared along with the manufacturer change, so each fetch starts without a name found
        // earlier.
        RomUtil.romName = null;
        ShadowBuild.setManufacturer(manufacturer);
        OaidProvider.fetchOaid(app, callback);
    }

    /**
     * Public and static with an implicit no-argument constructor, so Robolectric can create it by
     * reflection. query ignores its arguments and returns one row in a value column.
     */
    public static class VivoIds extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
            cursor.addRow(new Object[]{"vivo-oaid"});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Stands in for the bound id service. Every transaction writes a no-exception header; then
     * code 1 gets the id string and any other code gets an int zero.
     */
    static class HuaweiIds extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            reply.writeNoException();
            if (code == 1) {
                reply.writeString("hw-oaid");
            } else {
                reply.writeInt(0);
            }
            return true;
        }
    }
}
