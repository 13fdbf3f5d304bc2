/*
 * Holds a user's profile, token, IM signature, work status, region and point names, invite code,
 * company name and login status, extending BaseBean.
 */
package com.mireno.office.model;

public class UserBean extends BaseBean{

    public int sex;
    public String token;
    public String userSig;//im专用
    public String account;
    public String name;
    public String head;
    public String work_status;//上下班状态
    public String phone;
    public String sid;
    public String pidName;//区域名称
    public String didName;//点部名称
    public String invcode;//邀请码
    public Company companyInfo;

    //login status
    public String login_status;

    public static class Company{
        public String comName;
    }

}
