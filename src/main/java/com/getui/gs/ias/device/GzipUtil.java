/*
 * Compresses and decompresses whole byte arrays in memory with GZIP. Both methods log any
 * exception through Logger and return null instead of throwing, so callers must check for null.
 * Streams are closed in finally blocks, and each close has its own guard so one failing close
 * doesn't skip the rest.
 */
package com.getui.gs.ias.device;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {

    /**
     * Returns the GZIP encoding of data, or null if writing fails.
     */
    public static byte[] compress(byte[] data) {
        ByteArrayOutputStream bos = null;
        GZIPOutputStream gos = null;
        byte[] result = null;
        try {
            bos = new ByteArrayOutputStream();
            gos = new GZIPOutputStream(bos);
            gos.write(data);
            // finish() writes the remaining deflated bytes and the GZIP trailer into bos; reading
            // bos before this would give a truncated stream that decompress rejects.
            gos.finish();
            result = bos.toByteArray();
        } catch (Exception e) {
            Logger.logThrowable(e);
        } finally {
            if (gos != null) {
                try {
                    gos.close();
                } catch (Exception e) {
                    Logger.logThrowable(e);
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    Logger.logThrowable(e);
                }
            }
        }
        return result;
    }

    /**
     * Inflates a complete GZIP byte array; input without a valid GZIP header or with corrupt
     * content makes the read throw, which is logged and yields null.
     */
    public static byte[] decompress(byte[] data) {
        ByteArrayInputStream bis = null;
        GZIPInputStream gis = null;
        byte[] result = null;
        ByteArrayOutputStream bos = null;
        try {
            bis = new ByteArrayInputStream(data);
            gis = new GZIPInputStream(bis);
            bos = new ByteArrayOutputStream();
            int value;
            // Copies one byte at a time until read() returns -1 at the end of the compressed data.
            while ((value = gis.read()) != -1) {
                bos.write(value);
            }
            result = bos.toByteArray();
        } catch (Exception e) {
            Logger.logThrowable(e);
        } finally {
            if (gis != null) {
                try {
                    gis.close();
                } catch (Exception e) {
                    Logger.logThrowable(e);
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    Logger.logThrowable(e);
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                    Logger.logThrowable(e);
                }
            }
        }
        return result;
    }
}
