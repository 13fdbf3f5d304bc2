// Stand-in for the Xiaomi push client: no push service is reached, the calls are only logged.
// Not the vendor's code.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
        Log.i("MiPushClient", "registerPush " + appId);
    }

    public static void clearNotification(Context context) {
        Log.i("MiPushClient", "clearNotification");
    }
}
