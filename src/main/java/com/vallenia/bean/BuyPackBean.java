/*
 * Payment reply whose data stays a plain Object, so callers must check its type.
 */
package com.vallenia.bean;

public class BuyPackBean extends BaseSocketBean {
    //微信为支付参数对象，支付宝为订单字符串
    Object data;

    public Object getData() {
        return data;
    }
}
