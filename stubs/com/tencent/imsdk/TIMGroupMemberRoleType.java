// Stand-in for the IM SDK's TIMGroupMemberRoleType: a member's role in a group, not the vendor's code.
package com.tencent.imsdk;

public enum TIMGroupMemberRoleType {
    Owner,
    Normal
}
