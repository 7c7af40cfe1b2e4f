/*
 * Download reply: besides code and message, it holds one Data with a new file name and two url
 * strings, all exposed through getters only.
 */
package com.vallenia.bean;

public class DownFileInForBean extends BaseSocketBean {
    Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        String new_file_name;
        String downloadurl;
        String fileurl;

        public String getNew_file_name() {
            return new_file_name;
        }

        public String getDownloadurl() {
            return downloadurl;
        }

        public String getFileurl() {
            return fileurl;
        }
    }
}
