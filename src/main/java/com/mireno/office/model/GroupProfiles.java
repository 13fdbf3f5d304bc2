package com.mireno.office.model;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * 群设置: a stored row for a group means its messages are muted (keepFree).
 */
@Entity
public class GroupProfiles {

    @Id
    public long id;

    public String gid;

    public String gname;

    public boolean keepFree;

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setGname(String gname) {
        this.gname = gname;
    }

    public void setKeepFree(boolean keepFree) {
        this.keepFree = keepFree;
    }
}
