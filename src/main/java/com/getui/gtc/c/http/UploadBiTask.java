/*
 * Builds an authenticated upload request whose JSON body carries fixed action and type fields, the
 * stored app key as cid and the encoded data. When the server reply contains ok, all stored data
 * is cleared.
 */
package com.getui.gtc.c.http;

import android.text.TextUtils;

import com.getui.gtc.net.BaseTask;
import com.getui.gtc.store.Constants;
import com.getui.gtc.store.DataManager;
import com.getui.gtc.util.ByteUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class UploadBiTask extends BaseTask {
    public UploadBiTask(byte[] data) {
        this.url = Constants.BI_UPLOAD_URL;
        needAuth = true;
        JSONObject json = new JSONObject();

        // If any step below throws, body is not assigned here, so the task keeps whatever body
        // BaseTask already holds.
        try {
            json.put("action", "upload_BI");
            json.put("BIType", "93");
            json.put("cid", DataManager.getInstance().getAppKey());
            json.put("BIData", new String(ByteUtils.encode(data), "UTF-8"));
            body = json.toString().getBytes();
        } catch (Exception e) {
        }
    }

    @Override
    public final void onResponse(Map<String, List<String>> header, byte[] response) {
        try {
            // The reply is decoded with the platform default charset.
            String result = new String(response);
            // an "ok" reply means the upload was accepted, so the stored data is cleared
            if (!TextUtils.isEmpty(result) && result.contains("ok")) {
                DataManager.getInstance().clearAll();
            }
        } catch (Throwable e) {
        }
    }
}
