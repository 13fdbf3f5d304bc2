/*
 * Response model whose data holds lists of departments and friends. Each Friend works out its
 * pinyin and first letter from name the first time they are asked for, and keeps them for later
 * calls.
 */
package com.mireno.office.model;

import android.text.TextUtils;

import com.mireno.android.utils.PinYinUtils;

import java.io.Serializable;
import java.util.List;

public class DepartmentFriendBean extends BaseBean {

    public DepartmentFriend data;

    public static class DepartmentFriend implements Serializable {

        public List<Department> departlist;

        public List<Friend> userlist;

        public static class Friend implements Serializable {

            public boolean isChecked;

            public String account;

            public String head;

            public String name;

            public String phone;

            public String dName;

            public String zName;

            public boolean isGroupOwner;

            public String sid;

            public String userSig;

            public String firstLatter;

            public String pinyin;

            /**
             * On the first call this converts name to pinyin if pinyin is unset and takes its
             * first character. A digit becomes "#", so pinyin "3li" gives "#" and "wang" gives
             * "w". Later calls return the stored letter even if name has changed.
             */
            public String getFirstLatter() {
                if (firstLatter == null) {
                    if (pinyin == null)
                        pinyin = PinYinUtils.getPinyin(name);
                    firstLatter = pinyin.substring(0, 1);
                    if (TextUtils.isDigitsOnly(firstLatter)) {
                        firstLatter = "#";
                    }
                }
                return firstLatter;
            }

            /**
             * Pinyin is computed from name only once and then cached. getFirstLatter fills the
             * same field, so a call to either method fills it for the other.
             */
            public String getPinyin() {
                if (pinyin == null)
                    pinyin = PinYinUtils.getPinyin(name);
                return pinyin;
            }
        }

        public static class Department implements Serializable {
            public String content;

            public String did;

            public String createtime;
        }

    }

}
