/*
 * Sort choice holding a field name and a direction string; dec starts empty, so a new instance has
 * no direction set.
 */
package com.vallenia.bean;

public class FilesPaiXuBean {
    String name;
    String dec = "";//排序方向：""、desc、asc

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDec() {
        return dec;
    }

    public void setDec(String dec) {
        this.dec = dec;
    }
}
