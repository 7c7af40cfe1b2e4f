// Stand-in for blankj utilcode (com.blankj.utilcode.util; only an AndroidX build without
// FileUtils.copyFile is served): only the members this app calls.
package com.blankj.utilcode.util;

import android.util.Log;

public final class LogUtils {
    private LogUtils() {
    }

    /** Logs the contents at debug level; with more than one, the first is the tag. */
    public static void d(Object... contents) {
        if (contents == null || contents.length == 0) return;
        String tag = contents.length > 1 ? String.valueOf(contents[0]) : "LogUtils";
        StringBuilder msg = new StringBuilder();
        for (int i = contents.length > 1 ? 1 : 0; i < contents.length; i++) {
            if (msg.length() > 0) msg.append(' ');
            msg.append(contents[i]);
        }
        Log.d(tag, msg.toString());
    }
}
