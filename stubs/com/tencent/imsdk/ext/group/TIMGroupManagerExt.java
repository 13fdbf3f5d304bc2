// Stand-in for the IM SDK's TIMGroupManagerExt (and its group create/dismiss/quit): the groups of the
// in-process IM service, kept in memory, not the vendor's code. The signed-in user (TIMManager login)
// is the one who acts. Answers reach the caller on the main thread.
package com.tencent.imsdk.ext.group;

import android.text.TextUtils;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMGroupMemberRoleType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps every group in a map in this process's memory, guarded by this object's lock, and answers
 * each call through a callback posted by TIMManager. The IM SDK's own group manager sends these
 * requests to the IM server instead, so here groups last only as long as the process. The
 * signed-in user named by TIMManager is the one who acts.
 */
public class TIMGroupManagerExt {
    /** Error codes of this stand-in. */
    public static final int ERR_NO_GROUP = 10010;
    public static final int ERR_NOT_OWNER = 10003;
    public static final int ERR_OWNER_CANNOT_QUIT = 10009;

    private static final TIMGroupManagerExt instance = new TIMGroupManagerExt();

    private final Map<String, TIMGroupDetailInfo> groups = new LinkedHashMap<>();
    private int lastId;

    public static TIMGroupManagerExt getInstance() {
        return instance;
    }

    public static class ModifyMemberInfoParam {
        private String groupId;
        private String identifier;
        private String nameCard;

        public ModifyMemberInfoParam(String groupId, String identifier) {
            this.groupId = groupId;
            this.identifier = identifier;
        }

        public void setNameCard(String nameCard) {
            this.nameCard = nameCard;
        }
    }

    public static class ModifyGroupInfoParam {
        private String groupId;
        private String groupName;

        public ModifyGroupInfoParam(String groupId) {
            this.groupId = groupId;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }
    }

    /**
     * Makes a group with the signed-in user as owner and the accounts as members, opens its
     * conversation with a tips message and answers the new group id.
     */
    public void createGroup(String type, String name, List<String> accounts, TIMValueCallBack<String> callBack) {
        String owner = TIMManager.getInstance().getLoginUser();
        if (TextUtils.isEmpty(owner) || TextUtils.isEmpty(name)) {
            answer(callBack, TextUtils.isEmpty(owner) ? TIMManager.ERR_NOT_LOGGED_IN : TIMManager.ERR_INVALID_PARAMETERS, null);
            return;
        }
        TIMGroupDetailInfo group;
        synchronized (this) {
            // the creation time keeps ids unique across runs: the app's mute rows and pinned id outlive a run
            group = new TIMGroupDetailInfo("group_" + System.currentTimeMillis() + "_" + (++lastId), name, type, owner);
            group.members.add(new TIMGroupMemberInfo(owner, TIMGroupMemberRoleType.Owner));
            for (String account : accounts) {
                if (!getMemberIds(group).contains(account)) {
                    group.members.add(new TIMGroupMemberInfo(account, TIMGroupMemberRoleType.Normal));
                }
            }
            groups.put(group.getGroupId(), group);
        }
        TIMManager.getInstance().deliver(TIMConversationType.Group, group.getGroupId(), owner,
                new TIMMessage("创建群组“" + name + "”"), getMemberIds(group.getGroupId()));
        answer(callBack, 0, group.getGroupId());
    }

    /**
     * Owner only: removes the group and every member's conversation of it.
     */
    public void deleteGroup(String groupId, TIMCallBack callBack) {
        List<String> members;
        synchronized (this) {
            TIMGroupDetailInfo group = groups.get(groupId);
            int error = group == null ? ERR_NO_GROUP
                    : group.getGroupOwner().equals(TIMManager.getInstance().getLoginUser()) ? 0 : ERR_NOT_OWNER;
            if (error != 0) {
                answer(callBack, error);
                return;
            }
            members = getMemberIds(group);
            groups.remove(groupId);
        }
        for (String member : members) {
            TIMManager.getInstance().deleteConversation(member, TIMConversationType.Group, groupId);
        }
        answer(callBack, 0);
    }

    /**
     * Members only; the owner cannot quit (ERR_OWNER_CANNOT_QUIT). The user's conversation of the
     * group goes too.
     */
    public void quitGroup(String groupId, TIMCallBack callBack) {
        String user = TIMManager.getInstance().getLoginUser();
        synchronized (this) {
            TIMGroupMemberInfo member = getMember(groupId, user);
            int error = !groups.containsKey(groupId) ? ERR_NO_GROUP : member == null ? TIMManager.ERR_NOT_MEMBER
                    : member.getRole() == TIMGroupMemberRoleType.Owner ? ERR_OWNER_CANNOT_QUIT : 0;
            if (error != 0) {
                answer(callBack, error);
                return;
            }
            groups.get(groupId).members.remove(member);
        }
        TIMManager.getInstance().deleteConversation(user, TIMConversationType.Group, groupId);
        answer(callBack, 0);
    }

    public synchronized void getGroupMembers(String groupId, TIMValueCallBack<List<TIMGroupMemberInfo>> callBack) {
        TIMGroupDetailInfo group = groups.get(groupId);
        answer(callBack, group == null ? ERR_NO_GROUP : 0,
                group == null ? null : new ArrayList<>(group.members));
    }

    public synchronized void getSelfInfo(String groupId, TIMValueCallBack<TIMGroupSelfInfo> callBack) {
        TIMGroupMemberInfo member = getMember(groupId, TIMManager.getInstance().getLoginUser());
        answer(callBack, member == null ? TIMManager.ERR_NOT_MEMBER : 0,
                member == null ? null : new TIMGroupSelfInfo(member));
    }

    public synchronized void modifyMemberInfo(ModifyMemberInfoParam param, TIMCallBack callBack) {
        TIMGroupMemberInfo member = getMember(param.groupId, param.identifier);
        if (member != null) member.setNameCard(param.nameCard);
        answer(callBack, member == null ? TIMManager.ERR_NOT_MEMBER : 0);
    }

    /**
     * Renames the group; any member may.
     */
    public synchronized void modifyGroupInfo(ModifyGroupInfoParam param, TIMCallBack callBack) {
        boolean member = getMember(param.groupId, TIMManager.getInstance().getLoginUser()) != null;
        if (member) groups.get(param.groupId).setGroupName(param.groupName);
        answer(callBack, member ? 0 : TIMManager.ERR_NOT_MEMBER);
    }

    /**
     * The groups the user is in, in order of creation.
     */
    public synchronized List<TIMGroupDetailInfo> getGroupList(String user) {
        List<TIMGroupDetailInfo> list = new ArrayList<>();
        for (TIMGroupDetailInfo group : groups.values()) {
            if (getMemberIds(group).contains(user)) list.add(group);
        }
        return list;
    }

    /**
     * The user's membership of the group, or null.
     */
    public synchronized TIMGroupMemberInfo getMember(String groupId, String user) {
        TIMGroupDetailInfo group = groups.get(groupId);
        if (group != null) {
            for (TIMGroupMemberInfo member : group.members) {
                if (member.getUser().equals(user)) return member;
            }
        }
        return null;
    }

    public synchronized List<String> getMemberIds(String groupId) {
        TIMGroupDetailInfo group = groups.get(groupId);
        return group == null ? new ArrayList<String>() : getMemberIds(group);
    }

    private List<String> getMemberIds(TIMGroupDetailInfo group) {
        List<String> ids = new ArrayList<>();
        for (TIMGroupMemberInfo member : group.members) {
            ids.add(member.getUser());
        }
        return ids;
    }

    private void answer(final TIMCallBack callBack, final int code) {
        TIMManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    callBack.onSuccess();
                } else {
                    callBack.onError(code, "group operation refused");
                }
            }
        });
    }

    private <T> void answer(final TIMValueCallBack<T> callBack, final int code, final T value) {
        TIMManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    callBack.onSuccess(value);
                } else {
                    callBack.onError(code, "group operation refused");
                }
            }
        });
    }
}
