/*
 * Holds the payment parameters read from JSON: app id, partner id, prepay id, package, nonce,
 * timestamp and sign, all as strings with getters.
 */
package com.vallenia.bean;

import com.google.gson.annotations.SerializedName;

public class WechatBackInForBean {
    String appid;
    String partnerid;
    String prepayid;
    /**
     * "package" is a Java keyword and cannot be a field name, so Gson maps that JSON key onto
     * mPackage.
     */
    @SerializedName("package")
    String mPackage;
    String noncestr;
    String timestamp;
    String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getmPackage() {
        return mPackage;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
