// Stand-in for the IM demo's TlsBusiness: start-up and sign-out of the account service; signing out
// signs the user out of the in-process IM service. Not the vendor's code.
package com.tencent.qcloud.tlslibrary.service;

import android.content.Context;
import android.util.Log;

import com.tencent.imsdk.TIMManager;

public class TlsBusiness {
    public static void init(Context context) {
        TLSService.getInstance();
    }

    public static void logout(String id) {
        Log.i("TlsBusiness", "logout " + id);
        TIMManager.getInstance().logout(null);
    }
}
