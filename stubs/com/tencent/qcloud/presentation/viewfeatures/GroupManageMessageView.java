// Stand-in for the IM demo's GroupManageMessageView: the view told of group join requests, not the vendor's code.
package com.tencent.qcloud.presentation.viewfeatures;

import com.tencent.imsdk.ext.group.TIMGroupPendencyItem;

import java.util.List;

public interface GroupManageMessageView {
    void onGetGroupManageMessage(List<TIMGroupPendencyItem> pendencyItems);

    void onGetGroupManageLastMessage(TIMGroupPendencyItem message, long unreadCount);
}
