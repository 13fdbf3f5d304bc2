// Stand-in for the IM demo's FriendshipMessageView: the view told of friend requests, not the vendor's code.
package com.tencent.qcloud.presentation.viewfeatures;

import com.tencent.imsdk.ext.sns.TIMFriendFutureItem;

import java.util.List;

public interface FriendshipMessageView {
    void onGetFriendshipMessage(List<TIMFriendFutureItem> requests);

    void onGetFriendshipLastMessage(TIMFriendFutureItem message, long unreadCount);
}
