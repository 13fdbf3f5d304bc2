// Stand-in for the IM SDK's TIMFriendFutureItem: a friend request. This app has none, so none is ever
// made; not the vendor's code.
package com.tencent.imsdk.ext.sns;

public class TIMFriendFutureItem {
}
