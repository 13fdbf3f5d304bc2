package com.mireno.office.model;

import java.io.Serializable;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * 员工资料, one item of the userlist in the Department/getStaffLists answer, cached in the
 * UserProfile box. Field names are the JSON names.
 */
@Entity
public class UserProfile implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    public long id;

    public String sid;

    public String did;

    public String name;

    public String account;

    public String head;

    public String phone;

    public String zName;

    public String dName;

    public String getName() {
        return name;
    }

    public String getAccount() {
        return account;
    }

    public String getHead() {
        return head;
    }

    public String getPhone() {
        return phone;
    }

    public String getzName() {
        return zName;
    }

    public String getdName() {
        return dName;
    }
}
