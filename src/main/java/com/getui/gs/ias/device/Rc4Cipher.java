/*
 * RC4 stream cipher. rc4Crypt builds the 256-entry state from the key, then XORs each data byte
 * with the next keystream byte, so running it again with the same key restores the input.
 */
package com.getui.gs.ias.device;

public class Rc4Cipher {

    public static void swap(int[] rc4Stack, int i, int j) {
        int tmp = rc4Stack[i];
        rc4Stack[i] = rc4Stack[j];
        rc4Stack[j] = tmp;
    }

    /**
     * Accepts keys of 1 to 256 bytes containing at most three bytes equal to 0x0e; rc4Crypt throws
     * IllegalArgumentException otherwise.
     */
    public static boolean isValidKey(byte[] key) {
        int len = key.length;
        if (len <= 0 || len > 256) {
            return false;
        }
        int fNum = 0;
        for (int i = 0; i < len; i++) {
            if ((key[i] & 0xff) == 0x0e) {
                fNum++;
                if (fNum > 3) {
                    return false;
                }
            }
        }
        return true;
    }

    public static byte[] rc4Crypt(byte[] data, String key) {
        return rc4Crypt(data, key.getBytes());
    }

    public static byte[] rc4Crypt(byte[] data, byte[] key) {
        if (!isValidKey(key)) {
            throw new IllegalArgumentException("key is fail!");
        }
        if (data.length < 1) {
            throw new IllegalArgumentException("data is fail!");
        }
        int[] rc4Stack = new int[256];
        for (int i = 0; i < rc4Stack.length; i++) {
            rc4Stack[i] = i;
        }
        byte[] txt = new byte[data.length];
        for (int i = 0, j = 0; i < 256; i++) {
            int k = (i % key.length);
            // Addition happens before the & 0xff mask, which also turns negative key bytes
            // positive: j=200, S[i]=100, key byte 10 gives 310 & 0xff = 54.
            j = (j + rc4Stack[i] + key[k] & 0xff) % 256;
            swap(rc4Stack, i, j);
        }
        int txtLen = data.length;
        for (int x = 0, j = 0, i = 0; i < txtLen; i++) {
            x = (x + 1) % 256;
            j = (j + rc4Stack[x]) % 256;
            // swap
            swap(rc4Stack, x, j);
            int m = rc4Stack[(rc4Stack[x] + rc4Stack[j] & 0xff) % 256];
            txt[i] = (byte) (m ^ data[i]);
        }
        return txt;
    }
}
