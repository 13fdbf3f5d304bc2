// Stand-in for the IM demo's GroupManageConversation: the group join-request entry of the message list.
// This app has no join requests, so the entry is never made; not the vendor's code.
package com.tencent.qcloud.timchat.model;

import android.content.Context;

import com.tencent.imsdk.ext.group.TIMGroupPendencyItem;

public class GroupManageConversation extends Conversation {
    private TIMGroupPendencyItem lastMessage;
    private long unreadCount;

    public GroupManageConversation(TIMGroupPendencyItem message) {
        lastMessage = message;
        name = "群管理";
    }

    public void setLastMessage(TIMGroupPendencyItem message) {
        lastMessage = message;
    }

    public void setUnreadCount(long unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * There is no request screen in this app.
     */
    @Override
    public void navToDetail(Context context) {
    }

    @Override
    public String getLastMessageSummary() {
        return "";
    }

    @Override
    public long getLastMessageTime() {
        return 0;
    }

    @Override
    public long getUnreadNum() {
        return unreadCount;
    }
}
