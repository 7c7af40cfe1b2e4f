/*
 * Title and url pair; the title can be changed through a setter, while url only has a getter.
 */
package com.vallenia.bean;

public class ImageTextBean {
    String title;
    String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }
}
