/*
 * Debug logging through LogUtils that only runs while the static isDebug flag is set, plus
 * writeTxtToFile, which appends one line to a log file on external storage and silently ignores
 * any failure.
 */
package com.vallenia.utils;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SDCardUtils;

import java.io.File;
import java.io.RandomAccessFile;

public class MyLogUtils {
    /**
     * This flag defaults to false, so d and testLog print nothing until it is set to true.
     */
    public static boolean isDebug;

    /**
     * Debug的情况输出日志
     *
     * @param TAG
     * @param object
     */
    public static void d(String TAG, Object object) {
        if (isDebug) {
            LogUtils.d(TAG, object);
        }
    }

    public static void testLog(Object object) {
        if (isDebug) {
            LogUtils.d("testLog", object);
        }
    }

    public static void writeTxtToFile(String txtContent) {
        // The CRLF ending makes each call add one line.
        String line = txtContent + "\r\n";
        try {
            //创建文件夹及文件
            File file = new File(SDCardUtils.getSDCardPathByEnvironment() + "/sampleapp/log/log.txt");
            // On first use, the parent folders and the empty file are created.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // "rwd" mode writes content through to storage on each write, and seeking to the
            // current length makes the write an append.
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rwd");
            randomAccessFile.seek(file.length());
            randomAccessFile.write(line.getBytes());
            randomAccessFile.close();
        } catch (Exception e) {
        }
    }
}
