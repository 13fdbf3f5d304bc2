/*
 * ObjectBox entity holding one group member: the group's gid and gname with the member's uid,
 * uname and uhead. Only gid, gname and uname have getters, so uid and uhead are read through the
 * public fields.
 */
package com.mireno.office.model;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * 群成员, cached for the group search: one row per member of a public group.
 */
@Entity
public class GroupUser {

    @Id
    public long id;

    public String gid;

    public String gname;

    public String uid;

    public String uname;

    public String uhead;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getGname() {
        return gname;
    }

    public void setGname(String gname) {
        this.gname = gname;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setUhead(String uhead) {
        this.uhead = uhead;
    }
}
