// Stand-in for the IM demo's Message: an IM message as the lists show it, not the vendor's code.
package com.tencent.qcloud.timchat.model;

import com.tencent.imsdk.TIMMessage;

public class Message {
    protected TIMMessage message;

    public Message(TIMMessage message) {
        this.message = message;
    }

    public TIMMessage getMessage() {
        return message;
    }

    public String getSummary() {
        return message.getText();
    }
}
