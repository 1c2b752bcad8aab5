// Stand-in for the Getui GTC SDK's ByteUtils (SDK not served): encodes bytes as Base64 text bytes for upload bodies.
package com.getui.gtc.util;

import android.util.Base64;

public final class ByteUtils {

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
