// Stand-in for the IM demo's FriendshipManagerPresenter: this app has no friend requests, so it finds
// none and tells the view nothing; not the vendor's code.
package com.tencent.qcloud.presentation.presenter;

import com.tencent.qcloud.presentation.viewfeatures.FriendshipMessageView;

public class FriendshipManagerPresenter {
    private FriendshipMessageView view;

    public FriendshipManagerPresenter(FriendshipMessageView view) {
        this.view = view;
    }

    public void getFriendshipLastMessage() {
    }
}
