/*
 * Server reply for a file list, nested two levels deep: the outer bean holds Data, and Data holds
 * a List of mData items. Each mData describes one remote file, with keys, a name, a type, a
 * status, two url strings, size, time and a read state. Some fields have setters, so item objects
 * can be patched in place after they arrive. The flags isexist and ischeck are public and are also
 * reachable through accessors. Callers walk getData().getData() to reach the items, and either
 * level is null until assigned.
 */
package com.vallenia.bean;

import java.util.List;

public class FilesListBean extends BaseSocketBean {
    Data data;

    public Data getData() {
        return data;
    }

    /**
     * Wrapper whose only content is the item list; an absent list leaves getData returning null.
     */
    public static class Data {
        List<mData> data;

        public List<mData> getData() {
            return data;
        }

        /**
         * One file entry; most fields are read-only, while name, urls, remark, size and isread
         * have setters.
         */
        public static class mData {
            String id;
            String file_key;
            String new_file_name;
            String handle_type;
            String status;
            String downloadurl;
            String fileurl;
            String remark;//本地文件名
            /**
             * Primitive longs default to 0 when no value is assigned, unlike the boxed Long used
             * in some other beans.
             */
            long createtime;
            long new_file_size;
            int isread;//阅读状态 0未读
            /**
             * Public fields with no JSON meaning of their own here; list code writes them
             * directly.
             */
            public boolean isexist;//本地是否已下载
            public boolean ischeck;

            public String getId() {
                return id;
            }

            public String getFile_key() {
                return file_key;
            }

            public String getNew_file_name() {
                return new_file_name;
            }

            public void setNew_file_name(String new_file_name) {
                this.new_file_name = new_file_name;
            }

            public String getHandle_type() {
                return handle_type;
            }

            public String getStatus() {
                return status;
            }

            public String getDownloadurl() {
                return downloadurl;
            }

            public void setDownloadurl(String downloadurl) {
                this.downloadurl = downloadurl;
            }

            public String getFileurl() {
                return fileurl;
            }

            public void setFileurl(String fileurl) {
                this.fileurl = fileurl;
            }

            public String getRemark() {
                return remark;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }

            public long getCreatetime() {
                return createtime;
            }

            public long getNew_file_size() {
                return new_file_size;
            }

            public void setNew_file_size(long new_file_size) {
                this.new_file_size = new_file_size;
            }

            public int getIsread() {
                return isread;
            }

            public void setIsread(int isread) {
                this.isread = isread;
            }

            /**
             * Accessor pair for the public ischeck field; both paths touch the same value.
             */
            public boolean isIscheck() {
                return ischeck;
            }

            public void setIscheck(boolean ischeck) {
                this.ischeck = ischeck;
            }
        }
    }
}
