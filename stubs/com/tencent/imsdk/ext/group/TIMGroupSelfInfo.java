// Stand-in for the IM SDK's TIMGroupSelfInfo: the signed-in user's own membership of a group,
// not the vendor's code.
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.TIMGroupMemberInfo;

public class TIMGroupSelfInfo extends TIMGroupMemberInfo {
    TIMGroupSelfInfo(TIMGroupMemberInfo member) {
        super(member.getUser(), member.getRole());
        setNameCard(member.getNameCard());
    }
}
