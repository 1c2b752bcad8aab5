/*
 * Writes debug lines to a per-day text file on external storage, only while SdkConfig.debugEnabled
 * is set and SdkConfig.context is available. The log methods build a "tag: message" line and hand
 * it to writeLogFile, which adds a timestamp and appends it. The tag is either passed in or taken
 * from the calling stack frame by getCallerTag. Failures inside writeLogFile are swallowed.
 */
package com.getui.gs.ias.device;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.getui.gs.ias.core.SdkConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {

    public static String TAG = "GI-IAS";

    public static String getCallerTag() {
        try {
            // Index 4 is taken as the frame of the code that called one of the logging methods
            // below; if the stack is shorter, the exception is caught and an empty tag is
            // returned.
            StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
            String className = caller.getClassName();
            String formatter = "%s.%s(L:%d)";
            String method_tag = String.format(formatter,
                    className.substring(className.lastIndexOf(".") + 1),
                    caller.getMethodName(),
                    caller.getLineNumber());
            return TextUtils.isEmpty(TAG) ? method_tag : TAG + "-" + method_tag;
        } catch (Throwable throwable) {
            return "";
        }
    }

    public static void logObject(Object value) {
        if (SdkConfig.debugEnabled) {
            String tag = getCallerTag();
            writeLogFile(tag + ": " + value);
        }
    }

    /**
     * Synchronized so concurrent calls append whole lines one after another. For package
     * com.example.app the file is /sdcard/libs/com.example.app.gtc.<yyyy-MM-dd>.log, so a new file
     * starts each day. Each entry is written as "yyyy-MM-dd HH:mm:ss|message" plus CRLF.
     */
    public static synchronized void writeLogFile(String string) {
        try {
            Context context = SdkConfig.context;
            if (context == null) {
                return;
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String dateStr = sdf.format(new Date());
            String logName = context.getPackageName() + ".gtc";
            if (logName == null || logName.equals("")) {
                return;
            }
            // Nothing is written unless external storage is mounted.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File dir = new File("/sdcard/libs/");
                if (!dir.exists()) {
                    dir.mkdir();
                }
                try {
                    File file = new File("/sdcard/libs/" + logName + "." + dateStr + ".log");
                    if (!file.exists()) {
                        if (!file.createNewFile()) {
                            return;
                        }
                    }
                    SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String currentTimeStr = sdFormat.format(new Date());
                    String msgString = currentTimeStr + "|" + string;
                    // Opens in append mode so earlier entries of the day are kept.
                    try (FileOutputStream fos = new FileOutputStream(file, true)) {
                        fos.write((msgString + "\r\n").getBytes());
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (Throwable ignored) {
        }
    }

    public static void logWithTag(String tag, String msg) {
        if (SdkConfig.debugEnabled) {
            writeLogFile(tag + ": " + msg);
        }
    }


    public static void logThrowable(Throwable throwable) {
        if (SdkConfig.debugEnabled) {
            String tag = getCallerTag();
            writeLogFile(tag + ": " + throwable.toString());
        }
    }

    public static void logDebug(Object value) {
        if (SdkConfig.debugEnabled) {
            String tag = getCallerTag();
            writeLogFile(tag + ": " + value);
        }
    }
}
