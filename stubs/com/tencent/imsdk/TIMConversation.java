// Stand-in for the IM SDK's TIMConversation: one user's conversation with a peer or a group, holding
// its messages and unread count in memory, not the vendor's code.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    private TIMConversationType type;
    private String peer;
    private final List<TIMMessage> messages = new ArrayList<>();
    private long unread;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    /**
     * The other user's account (C2C) or the group id (Group).
     */
    public String getPeer() {
        return peer;
    }

    /**
     * Sends a message as the signed-in user; it reaches every member of the conversation.
     */
    public void sendMessage(TIMMessage message, TIMValueCallBack<TIMMessage> callBack) {
        TIMManager.getInstance().send(this, message, callBack);
    }

    public synchronized List<TIMMessage> getMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized TIMMessage getLastMsg() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized long getUnreadMessageNum() {
        return unread;
    }

    public synchronized void setReadMessage() {
        unread = 0;
    }

    synchronized void add(TIMMessage message, boolean unreadForOwner) {
        messages.add(message);
        if (unreadForOwner) unread++;
    }
}
