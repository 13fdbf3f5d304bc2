// Stand-in for the IM SDK's TIMFriendshipManager: the signed-in user's profile from the in-process IM
// service, not the vendor's code.
package com.tencent.imsdk;

import android.text.TextUtils;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    public void getSelfProfile(final TIMValueCallBack<TIMUserProfile> callBack) {
        final String user = TIMManager.getInstance().getLoginUser();
        TIMManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(user)) {
                    callBack.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
                } else {
                    callBack.onSuccess(new TIMUserProfile(user));
                }
            }
        });
    }
}
