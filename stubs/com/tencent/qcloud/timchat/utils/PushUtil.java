// Stand-in for the IM demo's PushUtil: new-message notifications. The in-process IM service posts
// none, so there is nothing to reset; not the vendor's code.
package com.tencent.qcloud.timchat.utils;

public class PushUtil {
    private static final PushUtil instance = new PushUtil();

    public static PushUtil getInstance() {
        return instance;
    }

    public void reset() {
    }
}
