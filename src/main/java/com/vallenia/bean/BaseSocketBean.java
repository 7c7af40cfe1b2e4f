/*
 * Base reply holding a numeric code and a message; subclasses add their own data field.
 */
package com.vallenia.bean;

public class BaseSocketBean {
    int code;
    String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }
}
