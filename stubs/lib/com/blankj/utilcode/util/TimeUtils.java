// Stand-in for blankj utilcode (com.blankj.utilcode.util; only an AndroidX build without
// FileUtils.copyFile is served): only the members this app calls.
package com.blankj.utilcode.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public final class TimeUtils {
    private TimeUtils() {
    }

    public static String millis2String(long millis, DateFormat format) {
        return format.format(new Date(millis));
    }

    /** -1 if the text doesn't match the format. */
    public static long string2Millis(String time, DateFormat format) {
        try {
            return format.parse(time).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }
}
