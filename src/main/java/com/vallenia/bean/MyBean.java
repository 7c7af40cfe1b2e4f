/*
 * Reply describing the current user: profile strings, VIP status and usage counts sit in Data.
 * Data holds a Vip, and the Vip holds a Package_auth with per-package limits. Vip and Package_auth
 * are declared as static members of MyBean itself, not inside Data, so they are referenced as
 * MyBean.Vip and MyBean.Package_auth. Every value here, including flags and counts, is a String
 * with a getter only.
 */
package com.vallenia.bean;

public class MyBean extends BaseSocketBean {
    Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Kept as a String, so checks must compare text such as equals("1") rather than test a
         * boolean or an int.
         */
        String isvip;//是否是会员 0不是 1是
        String vip_type;
        String vip_times;
        String free_times;
        String nickname;
        String avatar;
        String mobile;
        String have_singleday_package;
        String user_id;
        /**
         * Null when the reply carries no vip object, so callers must check it before calling
         * getPackage_auth.
         */
        Vip vip;

        public String getIsvip() {
            return isvip;
        }

        public String getVip_type() {
            return vip_type;
        }

        public String getVip_times() {
            return vip_times;
        }

        public String getFree_times() {
            return free_times;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getMobile() {
            return mobile;
        }

        public String getHave_singleday_package() {
            return have_singleday_package;
        }

        public String getUser_id() {
            return user_id;
        }

        public Vip getVip() {
            return vip;
        }
    }

    /**
     * Top-level nested type of MyBean, reachable as MyBean.Vip.
     */
    public static class Vip {
        String name;
        String exptime;
        String package_id;
        /**
         * Limits for the user's package.
         */
        Package_auth package_auth;

        public String getName() {
            return name;
        }

        public String getExptime() {
            return exptime;
        }

        public String getPackage_id() {
            return package_id;
        }

        public Package_auth getPackage_auth() {
            return package_auth;
        }
    }

    public static class Package_auth {
        /**
         * Stored as text; it must be parsed, for example Integer.parseInt("10") gives 10, before
         * comparing it with a file size, and parsing fails on empty or non-numeric text.
         */
        String file_maxsize;//单次最大支持转换文件大小（单位：M）
        String file_limit_num;//当日转换文件数量
        String have_watermark;
        String table_merge;
        String batch_process;

        public String getFile_maxsize() {
            return file_maxsize;
        }

        public String getFile_limit_num() {
            return file_limit_num;
        }

        public String getHave_watermark() {
            return have_watermark;
        }

        public String getTable_merge() {
            return table_merge;
        }

        public String getBatch_process() {
            return batch_process;
        }
    }
}
