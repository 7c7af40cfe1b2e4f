/*
 * Static file helpers with no shared state: VerifyFile hashes a file with MD5 or SHA1 and compares
 * the hex digest to an expected checksum, DeleteOld removes a single file whose modification time
 * is older than a day count, and AllFilesInDir walks a directory tree and gathers its
 * non-directory files. The methods do not depend on each other and can be called in any order.
 */
package com.vallenia.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Stack;

public class Files {
    /**
     * Each constant carries the algorithm name that VerifyFile passes to
     * MessageDigest.getInstance.
     */
    public enum VerifierType {
        md5("MD5"),
        sha1("SHA1");

        private final String value;

        VerifierType(String value) {
            this.value = value;
        }

        public String getValue() {

            return value;
        }
    }

    // 文件完整性检查，需要在非UI线程调用
    public static boolean VerifyFile(File file, String checksum, VerifierType verifierType) {
        // A null file or checksum returns false before anything is read.
        if (checksum == null || checksum == "" || file == null) {
            return false;
        }
        String hashValue = "";
        long lStartTime = System.currentTimeMillis();
        try {
            // An unknown algorithm or an unreadable file is caught below, and the comparison then
            // runs against the unchanged hashValue.
            MessageDigest messageDigest = MessageDigest.getInstance(verifierType.getValue());
            FileInputStream fileInputStream = new FileInputStream(file);
            InputStream is = new BufferedInputStream(fileInputStream);

            // The file is read in chunks of up to 2048 bytes, and only the first length bytes of
            // each read go into the digest, because the last read is usually partial.
            byte[] buffer = new byte[2048];
            int length;
            try {
                while((length = is.read(buffer)) != -1) {
                    messageDigest.update(buffer, 0, length);
                }
            } finally {
                // Closing the buffered stream also closes the FileInputStream it wraps.
                is.close();
            }
            Formatter fmt = new Formatter();
            byte[] bytes = messageDigest.digest();
            for (byte b : bytes) {
                // Each byte becomes two lowercase hex digits, so 0x0A gives "0a"; an MD5 digest
                // yields 32 characters and a SHA1 digest 40.
                fmt.format("%02x", b);
            }
            hashValue = fmt.toString();
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Both sides are upper-cased, so the checksum matches in either letter case.
        boolean isVerified = checksum.toUpperCase().equals(hashValue.toUpperCase());
        return isVerified;
    }

    // 删除最后修改时间不晚于(当前时间-保留天数)的文件
    public static void DeleteOld(int keepDays, File file) {
        // Nothing is deleted when the file is missing or keepDays is zero or negative.
        if (file.exists() == false || keepDays <= 0) {
            return;
        }
        // 获取当前系统时间
        Date timeNow = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(timeNow);
        // 增加负的日期数目就可以
        c.add(Calendar.DAY_OF_YEAR, -keepDays);
        // 获取文件的修改时间
        long lastModified = file.lastModified();
        Date fileModifiedDate = new Date(lastModified);
        // 比较日期先后
        if (fileModifiedDate.after(c.getTime()) == false) {
            file.delete();
        }
    }

    // 以ArrayList返回某个目录下的所有文件信息
    public static ArrayList<File> AllFilesInDir(File dir) {
        if (dir == null) {
            return null;
        }
        ArrayList<File> listFileName = new ArrayList<File>();
        Stack<File> stack = new Stack<File>();
        stack.clear();
        stack.push(dir);
        // Depth-first walk with an explicit stack: directories are pushed to be expanded later,
        // and files go into the result. Directories themselves are never added, and the order is
        // not sorted.
        while (!stack.isEmpty()) {
            File file = stack.pop(); // 当前文件
            File[] children = file.listFiles();
            // listFiles returns null for a plain file or on an I/O error. Such entries are
            // skipped, so a plain file passed as dir gives an empty list.
            if (children == null) {
                continue;
            }
            for (File f : children) {
                if (f.isDirectory()) {
                    stack.push(f);
                } else {
                    listFileName.add(f);
                }
            }
        }
        return listFileName;
    }

    public static void download() {

    }
}
