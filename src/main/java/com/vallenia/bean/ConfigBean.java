/*
 * Holds a configuration response: the inherited BaseSocketBean members plus a Data object with
 * seven named entries, each a key string paired with an int value. Entries are read through
 * getters such as getUpload_limit_vip(), and each getter returns null when its entry was never
 * set.
 */
package com.vallenia.bean;

public class ConfigBean extends BaseSocketBean {

    /**
     * Stays null until set, so callers must check it before reading any entry.
     */
    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * All seven fields reuse the Upload_limit_guest type despite their different names, so
         * each carries the same key/value pair.
         */
        Upload_limit_guest other_free_limit;
        Upload_limit_guest other_free_page;
        Upload_limit_guest upload_limit_guest;
        Upload_limit_guest upload_limit_free;
        Upload_limit_guest upload_limit_vip;

        Upload_limit_guest free_exchange_limit;
        Upload_limit_guest free_exchange_limit_guest;
        public Upload_limit_guest getOther_free_limit() {
            return other_free_limit;
        }

        public void setOther_free_limit(Upload_limit_guest other_free_limit) {
            this.other_free_limit = other_free_limit;
        }

        public Upload_limit_guest getOther_free_page() {
            return other_free_page;
        }

        public void setOther_free_page(Upload_limit_guest other_free_page) {
            this.other_free_page = other_free_page;
        }

        public Upload_limit_guest getUpload_limit_guest() {
            return upload_limit_guest;
        }

        public void setUpload_limit_guest(Upload_limit_guest upload_limit_guest) {
            this.upload_limit_guest = upload_limit_guest;
        }

        public Upload_limit_guest getUpload_limit_free() {
            return upload_limit_free;
        }

        public void setUpload_limit_free(Upload_limit_guest upload_limit_free) {
            this.upload_limit_free = upload_limit_free;
        }

        public Upload_limit_guest getUpload_limit_vip() {
            return upload_limit_vip;
        }

        public void setUpload_limit_vip(Upload_limit_guest upload_limit_vip) {
            this.upload_limit_vip = upload_limit_vip;
        }

        public Upload_limit_guest getFree_exchange_limit() {
            return free_exchange_limit;
        }

        public void setFree_exchange_limit(Upload_limit_guest free_exchange_limit) {
            this.free_exchange_limit = free_exchange_limit;
        }

        public Upload_limit_guest getFree_exchange_limit_guest() {
            return free_exchange_limit_guest;
        }

        public void setFree_exchange_limit_guest(Upload_limit_guest free_exchange_limit_guest) {
            this.free_exchange_limit_guest = free_exchange_limit_guest;
        }

        /**
         * Shared entry shape for every Data field: plain fields with accessors and no checks on
         * the key or on the range of the value.
         */
        public static class Upload_limit_guest {

            String key;
            /**
             * Defaults to 0 when not set, which a caller cannot tell apart from an explicit 0.
             */
            int value;

            public String getKey() {
                return key;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public int getValue() {
                return value;
            }

            public void setValue(int value) {
                this.value = value;
            }
        }
    }
}
