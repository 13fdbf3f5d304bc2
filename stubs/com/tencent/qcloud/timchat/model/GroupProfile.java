// Stand-in for the IM demo's GroupProfile: a group of the in-process IM service as the signed-in user
// sees it (with the user's role), not the vendor's code.
package com.tencent.qcloud.timchat.model;

import com.tencent.imsdk.TIMGroupMemberRoleType;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.zkkj.oa.R;

public class GroupProfile implements ProfileSummary {
    private TIMGroupDetailInfo profile;
    private TIMGroupMemberRoleType role;

    public GroupProfile(TIMGroupDetailInfo profile, TIMGroupMemberRoleType role) {
        this.profile = profile;
        this.role = role;
    }

    @Override
    public int getAvatarRes() {
        return R.drawable.news_ico_team;
    }

    @Override
    public String getName() {
        return profile.getGroupName();
    }

    @Override
    public String getIdentify() {
        return profile.getGroupId();
    }

    public TIMGroupMemberRoleType getRole() {
        return role;
    }

    public TIMGroupDetailInfo getTIMGroupDetailInfo() {
        return profile;
    }
}
