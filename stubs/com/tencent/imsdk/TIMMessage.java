// Stand-in for the IM SDK's TIMMessage: a text message in a conversation of the in-process IM service,
// not the vendor's code.
package com.tencent.imsdk;

public class TIMMessage {
    private String text;
    private String sender = "";
    private long timestamp;
    private TIMConversation conversation;

    public TIMMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public String getSender() {
        return sender;
    }

    /**
     * Seconds since the epoch at which the message was delivered.
     */
    public long timestamp() {
        return timestamp;
    }

    public boolean isSelf() {
        return sender.equals(TIMManager.getInstance().getLoginUser());
    }

    /**
     * The conversation of the receiving user that holds this message.
     */
    public TIMConversation getConversation() {
        return conversation;
    }

    TIMMessage copyFor(TIMConversation conversation, String sender, long timestamp) {
        TIMMessage copy = new TIMMessage(text);
        copy.sender = sender;
        copy.timestamp = timestamp;
        copy.conversation = conversation;
        return copy;
    }
}
