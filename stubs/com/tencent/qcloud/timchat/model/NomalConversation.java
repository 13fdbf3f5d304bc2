// Stand-in for the IM demo's NomalConversation: a one-to-one or group conversation of the in-process
// IM service in the message list, not the vendor's code.
package com.tencent.qcloud.timchat.model;

import android.content.Context;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.timchat.ui.ChatActivity;

public class NomalConversation extends Conversation {
    private TIMConversation conversation;
    private Message lastMessage;

    public NomalConversation(TIMConversation conversation) {
        this.conversation = conversation;
        type = conversation.getType();
        identify = conversation.getPeer();
        TIMMessage last = conversation.getLastMsg();
        if (last != null) lastMessage = MessageFactory.getMessage(last);
    }

    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    /**
     * The group's current name, or the peer's account.
     */
    @Override
    public String getName() {
        name = type == TIMConversationType.Group ? GroupInfo.getInstance().getGroupName(identify) : "";
        return name.equals("") ? identify : name;
    }

    @Override
    public void navToDetail(Context context) {
        ChatActivity.navToChat(context, identify, type);
    }

    @Override
    public String getLastMessageSummary() {
        return lastMessage == null ? "" : lastMessage.getSummary();
    }

    @Override
    public long getLastMessageTime() {
        return lastMessage == null ? 0 : lastMessage.getMessage().timestamp();
    }

    @Override
    public long getUnreadNum() {
        return conversation.getUnreadMessageNum();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NomalConversation)) return false;
        NomalConversation that = (NomalConversation) o;
        return type == that.type && identify.equals(that.identify);
    }

    @Override
    public int hashCode() {
        return 31 * type.hashCode() + identify.hashCode();
    }
}
