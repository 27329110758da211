// Stands in for the Xiaomi push SDK's pushed message (its content and id).
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
    private String messageId = "";
    private String content = "";

    public String getMessageId() {
        return messageId;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "MiPushMessage{messageId=" + messageId + ", content=" + content + '}';
    }
}
