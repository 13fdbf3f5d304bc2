// Stand-in for the IM demo's MessageFactory: wraps an IM message for the lists, not the vendor's code.
package com.tencent.qcloud.timchat.model;

import com.tencent.imsdk.TIMMessage;

public class MessageFactory {
    /**
     * The in-process IM service carries text only, so every message is a plain Message.
     */
    public static Message getMessage(TIMMessage message) {
        return new Message(message);
    }
}
