// Stand-in for the IM SDK's TIMValueCallBack: the answer of an IM call with a value, not the vendor's code.
package com.tencent.imsdk;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T t);
}
