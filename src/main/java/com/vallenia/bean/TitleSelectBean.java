/*
 * Title with a checked flag, both settable, used to track which title is selected.
 */
package com.vallenia.bean;

public class TitleSelectBean {
    String title;
    boolean isCheck;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
