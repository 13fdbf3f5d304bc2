// Stand-in for the IM SDK's TIMGroupDetailInfo: a group of the in-process IM service (id, name, type,
// owner, members), not the vendor's code.
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.TIMGroupMemberInfo;

import java.util.ArrayList;
import java.util.List;

public class TIMGroupDetailInfo {
    private String groupId;
    private String groupName;
    private String groupType;
    private String groupOwner;
    final List<TIMGroupMemberInfo> members = new ArrayList<>();

    TIMGroupDetailInfo(String groupId, String groupName, String groupType, String groupOwner) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupType = groupType;
        this.groupOwner = groupOwner;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * "Public" or "Private", as given when the group was made.
     */
    public String getGroupType() {
        return groupType;
    }

    public String getGroupOwner() {
        return groupOwner;
    }

    public long getMemberNum() {
        return members.size();
    }
}
