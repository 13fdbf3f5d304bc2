// Stand-in for the IM demo's TimeUtil: the time shown beside a conversation, not the vendor's code.
package com.tencent.qcloud.timchat.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    /**
     * Seconds since the epoch -> "HH:mm" today, "昨天 HH:mm" yesterday, else "yyyy-MM-dd"; 0 -> "".
     */
    public static String getTimeStr(long timeStamp) {
        if (timeStamp == 0) return "";
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long today = day.getTimeInMillis() / 1000;
        Date date = new Date(timeStamp * 1000);
        if (timeStamp >= today) {
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        } else if (timeStamp >= today - 24 * 3600) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }
}
