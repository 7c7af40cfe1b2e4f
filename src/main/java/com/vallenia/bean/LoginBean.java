/*
 * Login reply nested as Data, then UserInfo, then token and user_id strings; reading the token
 * means getData().getUserInfo().getToken(), and each level stays null until it is assigned.
 */
package com.vallenia.bean;

public class LoginBean extends BaseSocketBean {
    Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        UserInfo userInfo;

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public static class UserInfo {
            String token;
            String user_id;

            public String getToken() {
                return token;
            }

            public String getUser_id() {
                return user_id;
            }
        }
    }
}
