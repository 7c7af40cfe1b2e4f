// Stand-in for blankj utilcode (com.blankj.utilcode.util; only an AndroidX build without
// FileUtils.copyFile is served): only the members this app calls.
package com.blankj.utilcode.util;

import android.os.Environment;

public final class SDCardUtils {
    private SDCardUtils() {
    }

    public static String getSDCardPathByEnvironment() {
        // This gives the path even when storage is not mounted; utilcode gives an empty string
        // then.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
