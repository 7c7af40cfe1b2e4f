/*
 * Package list reply whose data field is the List itself, not a Data wrapper, so getData() returns
 * the items directly. Each item gives id, name, prices, expiry text and limits as strings, plus a
 * selection flag.
 */
package com.vallenia.bean;

import java.util.List;

public class PackageListBean extends BaseSocketBean {
    /**
     * Unlike most replies here, there is no intermediate Data object; the list is null until it is
     * assigned.
     */
    List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        String id;
        String name;
        String money;
        String market_price;
        String exptime_text;
        /**
         * Limits are text, so they must be parsed before any numeric use.
         */
        String file_maxsize;
        String file_limit_num;
        String recommend;
        /**
         * The only field with a setter, letting list code mark one package as chosen; it defaults
         * to false.
         */
        boolean ischeck;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getMoney() {
            return money;
        }

        public String getMarket_price() {
            return market_price;
        }

        public String getExptime_text() {
            return exptime_text;
        }

        public String getFile_maxsize() {
            return file_maxsize;
        }

        public String getFile_limit_num() {
            return file_limit_num;
        }

        public String getRecommend() {
            return recommend;
        }

        public boolean isIscheck() {
            return ischeck;
        }

        public void setIscheck(boolean ischeck) {
            this.ischeck = ischeck;
        }
    }
}
