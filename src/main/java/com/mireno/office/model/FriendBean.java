/*
 * Response model holding a list of Friend entries, each deriving a cached pinyin and first letter
 * from its name.
 */
package com.mireno.office.model;

import android.text.TextUtils;

import com.mireno.android.utils.PinYinUtils;

import java.io.Serializable;
import java.util.List;

public class FriendBean extends BaseBean {

    public List<Friend> data;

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
         * Takes the first character of the pinyin once, mapping a digit to "#", so pinyin "8zhang"
         * gives "#". A firstLatter that is already set is returned unchanged.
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
         * Fills pinyin from name on the first call only; a value that is already set is kept.
         */
        public String getPinyin() {
            if (pinyin == null)
                pinyin = PinYinUtils.getPinyin(name);
            return pinyin;
        }
    }
}
