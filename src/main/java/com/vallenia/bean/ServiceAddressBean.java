/*
 * Holds a server description response: the inherited BaseSocketBean members plus a Data object of
 * four strings (server, serverid, AppSecret and Referer), each null until set.
 */
package com.vallenia.bean;

public class ServiceAddressBean extends BaseSocketBean {

    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        String server;
        String serverid;

        /**
         * These two fields start with a capital letter, so their setters assign without this,
         * because the parameters are lowercase.
         */
        String AppSecret;
        String Referer;

        public String getServer() {
            return server;
        }

        public void setServer(String server) {
            this.server = server;
        }

        public String getAppSecret() {
            return AppSecret;
        }

        public void setAppSecret(String appSecret) {
            AppSecret = appSecret;
        }

        public String getServerid() {
            return serverid;
        }

        public void setServerid(String serverid) {
            this.serverid = serverid;
        }

        public String getReferer() {
            return Referer;
        }

        public void setReferer(String referer) {
            Referer = referer;
        }
    }
}
