/*
 * Represents a member entry with selection and owner flags, and works out a pinyin form of the
 * name and its first letter when constructed.
 */
package com.mireno.office.model;

import com.mireno.android.utils.PinYinUtils;

public class MemberBean extends BaseBean{
    public boolean isChecked;
    public boolean isGroupOwner;
    public String head;
    public String name;
    public String identify;
    public String rid;
    public String pinyin;
    public String firstLatter;


    /**
     * pinyin and firstLatter are fixed here, and changing name later leaves them unchanged.
     * substring(0, 1) needs a non-empty pinyin, otherwise it throws.
     */
    public MemberBean(String name){
        this.name = name;
        pinyin = PinYinUtils.getPinyin(name);
        firstLatter = pinyin.substring(0, 1);
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getFirstLatter(){
        return firstLatter;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public String getIdentify() {
        return identify;
    }
}
