// Stand-in for the IM demo's GroupInfo: the signed-in user's groups, read from the in-process IM
// service each time (nothing is cached), not the vendor's code.
package com.tencent.qcloud.timchat.model;

import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMGroupMemberRoleType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;

import java.util.ArrayList;
import java.util.List;

public class GroupInfo {
    private static final GroupInfo instance = new GroupInfo();

    public static GroupInfo getInstance() {
        return instance;
    }

    /**
     * The groups of this type ("Public", "Private") the signed-in user is in, as GroupProfile items.
     */
    public List<ProfileSummary> getGroupListByType(String type) {
        String user = TIMManager.getInstance().getLoginUser();
        List<ProfileSummary> list = new ArrayList<>();
        for (TIMGroupDetailInfo group : TIMGroupManagerExt.getInstance().getGroupList(user)) {
            TIMGroupMemberInfo member = TIMGroupManagerExt.getInstance().getMember(group.getGroupId(), user);
            if (group.getGroupType().equals(type) && member != null) {
                list.add(new GroupProfile(group, member.getRole()));
            }
        }
        return list;
    }

    public boolean isInGroup(String id) {
        return getMember(id) != null;
    }

    /**
     * Null when the user is not in such a group.
     */
    public GroupProfile getGroupProfile(String type, String identify) {
        for (ProfileSummary profile : getGroupListByType(type)) {
            if (profile.getIdentify().equals(identify)) return (GroupProfile) profile;
        }
        return null;
    }

    /**
     * Null when the user is not in the group.
     */
    public TIMGroupMemberRoleType getRole(String id) {
        TIMGroupMemberInfo member = getMember(id);
        return member == null ? null : member.getRole();
    }

    /**
     * "" when the user is not in the group.
     */
    public String getGroupName(String id) {
        for (TIMGroupDetailInfo group : TIMGroupManagerExt.getInstance().getGroupList(TIMManager.getInstance().getLoginUser())) {
            if (group.getGroupId().equals(id)) return group.getGroupName();
        }
        return "";
    }

    /**
     * Nothing is cached here, so there is nothing to drop.
     */
    public void clear() {
    }

    private TIMGroupMemberInfo getMember(String id) {
        return TIMGroupManagerExt.getInstance().getMember(id, TIMManager.getInstance().getLoginUser());
    }
}
