package com.mireno.office.model;

import java.io.Serializable;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * 部门, one item of the departlist in the Department/getStaffLists answer, cached in the
 * DepartProfile box. Field names are the JSON names.
 */
@Entity
public class DepartProfile implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    public long id;

    public String content;

    public String did;

    public String createtime;
}
