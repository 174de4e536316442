// Stand-in for the Xiaomi push SDK's MiPushMessage: a pushed message as the app's receiver gets it.
// Messages come only from MiPushClient.deliverMessage, addressed to this device's registration id,
// so topic and alias stay empty.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The message type of a message sent to a registration id. */
    private static final int TYPE_REG_ID = 0;

    private String content;

    public MiPushMessage() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Always null here, while the real message gives the alias it was sent to; getTopic below
     * likewise.
     */
    public String getAlias() {
        return null;
    }

    public String getTopic() {
        return null;
    }

    public int getMessageType() {
        return TYPE_REG_ID;
    }

    @Override
    public String toString() {
        return "MiPushMessage{type=" + TYPE_REG_ID + ", content=" + content + "}";
    }
}
