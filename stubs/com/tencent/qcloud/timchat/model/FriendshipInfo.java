// Stand-in for the IM demo's FriendshipInfo: the friend cache; this app keeps no IM friends, so there
// is nothing to hold. Not the vendor's code.
package com.tencent.qcloud.timchat.model;

public class FriendshipInfo {
    private static final FriendshipInfo instance = new FriendshipInfo();

    public static FriendshipInfo getInstance() {
        return instance;
    }

    public void clear() {
    }
}
