/*
 * Response model whose data is a list of Department entries, each carrying the strings content,
 * did and createtime.
 */
package com.mireno.office.model;

import java.io.Serializable;
import java.util.List;

public class DepartmentBean extends BaseBean {

    public List<Department> data;

    public static class Department implements Serializable {

        public String content;

        public String did;

        public String createtime;
    }
}
