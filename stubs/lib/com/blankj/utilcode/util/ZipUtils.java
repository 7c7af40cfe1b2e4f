// Stand-in for blankj utilcode (com.blankj.utilcode.util; only an AndroidX build without
// FileUtils.copyFile is served): only the members this app calls.
package com.blankj.utilcode.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipUtils {
    private ZipUtils() {
    }

    /** Unpacks the zip into the folder; returns the files and folders made. */
    public static List<File> unzipFile(String zipFilePath, String destDirPath) throws IOException {
        List<File> files = new ArrayList<>();
        File destDir = new File(destDirPath);
        String destPath = destDir.getCanonicalPath() + File.separator;
        try (ZipFile zip = new ZipFile(zipFilePath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(destDir, entry.getName());
                if (!file.getCanonicalPath().startsWith(destPath)) continue; // no writing outside the folder
                if (entry.isDirectory()) {
                    if (!file.isDirectory() && !file.mkdirs()) throw new IOException("can't make " + file);
                } else {
                    File dir = file.getParentFile();
                    if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("can't make " + dir);
                    try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
                    }
                }
                files.add(file);
            }
        }
        return files;
    }
}
