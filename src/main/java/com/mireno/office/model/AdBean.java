/*
 * Serializable model with the string fields adid, imgul and httpurl, added to the response fields
 * from BaseBean.
 */
package com.mireno.office.model;

public class AdBean extends BaseBean {

    private static final long serialVersionUID = 7330799679472505863L;

    public String adid;

    public String imgul;

    public String httpurl;
}
