// Stand-in for the Getui GTC SDK's MessageEntity (SDK not served): a task's message; when discarded it reports
// its content and payload to its listener.
package com.getui.gtc.entity;

public class MessageEntity {

    public interface MessageListener {
        void onResult(int taskId, MessageResult result);
    }

    public static final class MessageResult {
        public final String content;
        public final byte[] payload;

        public MessageResult(String content, byte[] payload) {
            this.content = content;
            this.payload = payload;
        }
    }

    public String content;
    public byte[] payload;
    private MessageListener listener;

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    public void discard(int taskId) {
        if (listener != null) {
            listener.onResult(taskId, new MessageResult(content, payload));
        }
    }

    @Override
    public String toString() {
        return content == null ? "" : content;
    }
}
