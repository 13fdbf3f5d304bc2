// Stand-in for the IM SDK's TIMMessageListener: told of new messages of the signed-in user, not the vendor's code.
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> list);
}
