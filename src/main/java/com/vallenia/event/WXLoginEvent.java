/*
 * Event carrying one code string, set by the constructor.
 */
package com.vallenia.event;

//微信、钉钉登录授权码
public class WXLoginEvent {
    String code;

    public WXLoginEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
