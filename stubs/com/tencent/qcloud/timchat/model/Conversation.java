// Stand-in for the IM demo's Conversation: one entry of the message list, not the vendor's code.
package com.tencent.qcloud.timchat.model;

import android.content.Context;
import android.widget.ImageView;

import com.tencent.imsdk.TIMConversationType;

public abstract class Conversation implements Comparable<Conversation> {
    protected String identify;
    protected TIMConversationType type;
    protected String name;

    public String getIdentify() {
        return identify;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setAvatar(ImageView view) {
        view.setImageResource(android.R.drawable.sym_action_chat);
    }

    public abstract void navToDetail(Context context);

    public abstract String getLastMessageSummary();

    /**
     * Seconds since the epoch; 0 when there is no message.
     */
    public abstract long getLastMessageTime();

    public abstract long getUnreadNum();

    /**
     * Newest first.
     */
    @Override
    public int compareTo(Conversation another) {
        long diff = another.getLastMessageTime() - getLastMessageTime();
        return diff > 0 ? 1 : diff < 0 ? -1 : 0;
    }
}
