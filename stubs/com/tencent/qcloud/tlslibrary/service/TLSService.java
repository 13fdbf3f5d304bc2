// Stand-in for the IM demo's TLSService (its account sign-in service): the app signs in with its own
// server, so this only tells whether the IM service has the user signed in. Not the vendor's code.
package com.tencent.qcloud.tlslibrary.service;

import android.text.TextUtils;

import com.tencent.imsdk.TIMManager;

public class TLSService {
    private static final TLSService instance = new TLSService();

    public static TLSService getInstance() {
        return instance;
    }

    public boolean needLogin(String identifier) {
        return TextUtils.isEmpty(identifier) || !identifier.equals(TIMManager.getInstance().getLoginUser());
    }

    /**
     * No sign-in runs here, so no error is ever recorded.
     */
    public int getLastErrno() {
        return 0;
    }
}
