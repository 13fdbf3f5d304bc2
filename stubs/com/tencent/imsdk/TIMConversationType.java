// Stand-in for the IM SDK's TIMConversationType: the kinds of conversation, not the vendor's code.
package com.tencent.imsdk;

public enum TIMConversationType {
    C2C,
    Group,
    System
}
