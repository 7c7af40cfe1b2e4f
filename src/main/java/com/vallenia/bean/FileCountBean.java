/*
 * Carries one int data value beside the inherited BaseSocketBean members; it is 0 when unset.
 */
package com.vallenia.bean;

public class FileCountBean extends BaseSocketBean {
    int data;

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }
}
