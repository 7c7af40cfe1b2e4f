/*
 * File helpers built on java.io: stream copying, deleting plain files, and splitting a path's last
 * name into base name and extension.
 */
package com.lannorel.pdf.utils.tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileTool {
    private static final String TAG = "FileTool";

    public static boolean copy(String srcPath, String destPath) {
        File dest = new File(destPath);
        // Missing parent folders are created so the output stream can open; an existing
        // destination is overwritten.
        if (dest.getParentFile() != null) dest.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (Exception e) {
            // Any exception, including a missing source, is logged and returns false. Both streams
            // are closed by try-with-resources.
            LogTool.d(TAG, "copy: " + e);
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Directories and missing paths return false without attempting a delete.
        return file.isFile() && file.delete();
    }

    /**
     * 扩展名，带点，如 ".png"；没有时为 ""
     */
    public static String getFileExtension(String path) {
        // Only the last path element is searched, so "dir.v2/file" has no extension and "a.tar.gz"
        // gives ".gz".
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    public static String getFileNameNoExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }
}
