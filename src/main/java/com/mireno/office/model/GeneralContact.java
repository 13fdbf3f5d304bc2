/*
 * ObjectBox entity for a frequently used contact with account, head, name and a long timestamp;
 * the getters expose only the three strings.
 */
package com.mireno.office.model;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * 常用联系人, newest first by timestamp.
 */
@Entity
public class GeneralContact {

    @Id
    public long id;

    public String account;

    public String head;

    public String name;

    public long timestamp;

    public String getAccount() {
        return account;
    }

    public String getHead() {
        return head;
    }

    public String getName() {
        return name;
    }
}
