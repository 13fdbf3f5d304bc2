package com.mireno.office.model;

public class GroupBean extends BaseBean {

    // 群id
    public String id;

    // 群名称
    public String name;

    // 群成员数
    public String num;

    // 头像地址
    public String url;
}
