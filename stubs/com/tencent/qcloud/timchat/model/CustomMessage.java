// Stand-in for the IM demo's CustomMessage: a message the lists do not show (typing notices and the
// like). The in-process IM service sends only text, so MessageFactory never makes one; not the vendor's code.
package com.tencent.qcloud.timchat.model;

import com.tencent.imsdk.TIMMessage;

public class CustomMessage extends Message {
    public CustomMessage(TIMMessage message) {
        super(message);
    }

    @Override
    public String getSummary() {
        return "";
    }
}
