// Stand-in for the Huawei push agent: no push service is reached, the call is only logged.
// Not the vendor's code.
package com.huawei.android.pushagent;

import android.content.Context;
import android.util.Log;

public class PushManager {
    public static void requestToken(Context context) {
        Log.i("HuaweiPushManager", "requestToken");
    }
}
