// Stand-in for the IM demo's InitBusiness: readies the in-process IM service, not the vendor's code.
package com.tencent.qcloud.presentation.business;

import android.content.Context;
import android.util.Log;

import com.tencent.imsdk.TIMManager;

public class InitBusiness {
    public static void start(Context context, int logLevel) {
        TIMManager.getInstance();
        Log.i("InitBusiness", "IM service ready, log level " + logLevel);
    }
}
