/*
 * Update reply whose Data gives a version number, a version name, content text, an md5 string and
 * a download url.
 */
package com.vallenia.bean;

public class UpDataBean extends BaseSocketBean {
    Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * An int, so it can be compared numerically against another version code, while
         * version_name is display text only.
         */
        int version_code;
        String version_name;
        String content;
        String md5;
        String downloadurl;

        public int getVersion_code() {
            return version_code;
        }

        public String getVersion_name() {
            return version_name;
        }

        public String getContent() {
            return content;
        }

        public String getMd5() {
            return md5;
        }

        public String getDownloadurl() {
            return downloadurl;
        }
    }
}
