// Stand-in for the IM SDK's TIMGroupMemberInfo: one member of a group (account, role, name card),
// not the vendor's code.
package com.tencent.imsdk;

public class TIMGroupMemberInfo {
    private String user;
    private TIMGroupMemberRoleType role;
    private String nameCard = "";

    public TIMGroupMemberInfo(String user, TIMGroupMemberRoleType role) {
        this.user = user;
        this.role = role;
    }

    public String getUser() {
        return user;
    }

    public TIMGroupMemberRoleType getRole() {
        return role;
    }

    public String getNameCard() {
        return nameCard;
    }

    public void setNameCard(String nameCard) {
        this.nameCard = nameCard;
    }
}
