/*
 * Listens for a message entity's result, reports the result's content, and then sends its payload
 * through the PushClient for the stored context.
 */
package com.getui.gtc.store;

import android.content.Context;
import com.getui.gtc.client.PushClient;
import com.getui.gtc.entity.MessageEntity;
import com.getui.gtc.util.Reporter;

public final class ResultCallback implements MessageEntity.MessageListener {
    public final DataManager manager;
    public final Context context;

    public ResultCallback(DataManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public final void onResult(int taskId, MessageEntity.MessageResult result) {
        // Reporting runs before sending, so if it throws, the payload is never sent.
        Reporter.report(result.content);
        PushClient.getInstance(context).send(result.payload);
    }
}
