// Stand-in for the IM demo's GroupManagerPresenter: group create, dismiss and quit on the in-process IM
// service; this app has no join requests, so getGroupManageLastMessage finds none. Not the vendor's code.
package com.tencent.qcloud.presentation.presenter;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;
import com.tencent.qcloud.presentation.viewfeatures.GroupManageMessageView;

import java.util.List;

public class GroupManagerPresenter {
    private GroupManageMessageView view;

    public GroupManagerPresenter(GroupManageMessageView view) {
        this.view = view;
    }

    public void getGroupManageLastMessage() {
    }

    /**
     * Answers the new group's id.
     */
    public static void createGroup(String name, String type, List<String> members, TIMValueCallBack<String> callBack) {
        TIMGroupManagerExt.getInstance().createGroup(type, name, members, callBack);
    }

    public static void dismissGroup(String groupId, TIMCallBack callBack) {
        TIMGroupManagerExt.getInstance().deleteGroup(groupId, callBack);
    }

    public static void quitGroup(String groupId, TIMCallBack callBack) {
        TIMGroupManagerExt.getInstance().quitGroup(groupId, callBack);
    }
}
