// Stand-in for blankj utilcode (com.blankj.utilcode.util; only an AndroidX build without
// FileUtils.copyFile is served): only the members this app calls.
package com.blankj.utilcode.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {
    private FileUtils() {
    }

    /** Copies a file, making the destination's folders; false if it could not. */
    public static boolean copyFile(String srcFilePath, String destFilePath) {
        if (srcFilePath == null || destFilePath == null) return false;
        File src = new File(srcFilePath), dest = new File(destFilePath);
        if (!src.isFile() || src.equals(dest)) return false;
        File dir = dest.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) return false;
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The file's size in bytes, 0 if it doesn't exist. */
    public static long getFileLength(String filePath) {
        return filePath == null ? 0 : getFileLength(new File(filePath));
    }

    public static long getFileLength(File file) {
        // A missing file or a folder gives File.length here, where utilcode gives -1 for anything
        // that is not a file.
        return file == null ? 0 : file.length();
    }

    /** Renames the file within its folder; false if it doesn't exist or the new name is taken. */
    public static boolean rename(String filePath, String newName) {
        if (filePath == null || newName == null || newName.isEmpty()) return false;
        File file = new File(filePath);
        if (!file.exists()) return false;
        if (newName.equals(file.getName())) return true;
        File renamed = new File(file.getParent(), newName);
        return !renamed.exists() && file.renameTo(renamed);
    }
}
