/*
 * Response model whose data holds two lists, departments as DepartProfile and users as
 * UserProfile; the holder is Serializable like the bean.
 */
package com.mireno.office.model;

import java.io.Serializable;
import java.util.List;

public class DepartUserProfile extends BaseBean {

    public DepartmentUser data;

    public static class DepartmentUser implements Serializable {
        public List<DepartProfile> departlist;
        public List<UserProfile> userlist;
    }
}
