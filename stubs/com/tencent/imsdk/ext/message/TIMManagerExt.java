// Stand-in for the IM SDK's TIMManagerExt: the signed-in user's conversation list in the in-process IM
// service, not the vendor's code.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;

import java.util.List;

public class TIMManagerExt {
    private static final TIMManagerExt instance = new TIMManagerExt();

    public static TIMManagerExt getInstance() {
        return instance;
    }

    public List<TIMConversation> getConversationList() {
        return TIMManager.getInstance().getConversationList();
    }

    /**
     * Removes the signed-in user's conversation; false when there was none.
     */
    public boolean deleteConversation(TIMConversationType type, String peer) {
        return TIMManager.getInstance().deleteConversation(TIMManager.getInstance().getLoginUser(), type, peer);
    }

    /**
     * The same as deleteConversation: the messages live only in the conversation.
     */
    public boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        return deleteConversation(type, peer);
    }
}
