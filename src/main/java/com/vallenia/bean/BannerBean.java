/*
 * Server reply carrying the shared code and message, plus a nested Data type that holds one url
 * string.
 */
package com.vallenia.bean;

public class BannerBean extends BaseSocketBean {

    public static class Data {
        String url;

        public String getUrl() {
            return url;
        }
    }
}
