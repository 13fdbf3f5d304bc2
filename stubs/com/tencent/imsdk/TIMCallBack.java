// Stand-in for the IM SDK's TIMCallBack: the answer of an IM call without a value, not the vendor's code.
package com.tencent.imsdk;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
