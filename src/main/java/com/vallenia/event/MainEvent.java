/*
 * Event holding a type plus payment details: the constructor sets all six fields, there are no
 * setters, and getters expose type, money, payType and goodsName.
 */
package com.vallenia.event;

public class MainEvent {
    String type;
    String money;
    String payType;
    String goodsId;
    String goodsName;
    int goodsNumber;

    public MainEvent(String type, String money, String payType, String goodsId, String goodsName, int goodsNumber) {
        this.type = type;
        this.money = money;
        this.payType = payType;
        this.goodsId = goodsId;
        this.goodsName = goodsName;
        this.goodsNumber = goodsNumber;
    }

    public String getType() {
        return type;
    }

    public String getMoney() {
        return money;
    }

    public String getPayType() {
        return payType;
    }

    public String getGoodsName() {
        return goodsName;
    }
}
