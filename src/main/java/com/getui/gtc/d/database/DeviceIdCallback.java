/*
 * Receives the result of the asynchronous cid request started by DeviceConfigDao.initDeviceInfo. A
 * non-empty cid is set on the dao's field and saved encrypted as type 102; an empty cid changes
 * nothing.
 */
package com.getui.gtc.d.database;

import android.text.TextUtils;

import com.getui.gtc.store.Constants;
import com.getui.gtc.util.CipherUtils;
import com.getui.gtc.util.callback.ResponseEvent;
import com.getui.gtc.util.callback.ResultListener;

public final class DeviceIdCallback implements ResultListener {
    public final DeviceConfigDao dao;

    public DeviceIdCallback(DeviceConfigDao device) {
        dao = device;
    }

    @Override
    public final void onResult(ResponseEvent event) {
        try {
            String cid = event.cid;
            if (!TextUtils.isEmpty(cid)) {
                dao.cid = cid;
                dao.saveEntry(102, CipherUtils.crypt(cid.getBytes(), Constants.cipherKey));
            }
        } catch (Throwable e) {
            e.toString();
        }
    }
}
