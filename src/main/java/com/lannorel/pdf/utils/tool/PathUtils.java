/*
 * Returns the app's cache folder path, preferring external storage, using the Application found by
 * AppGlobals.
 */
package com.lannorel.pdf.utils.tool;

import java.io.File;

public class PathUtils {

    /**
     * 应用外部缓存目录，没有外部存储时用内部缓存目录
     */
    public static String getAppExtCachePath() {
        File dir = AppGlobals.getApplication().getExternalCacheDir();
        if (dir == null) {
            dir = AppGlobals.getApplication().getCacheDir();
        }
        return dir.getAbsolutePath();
    }
}
