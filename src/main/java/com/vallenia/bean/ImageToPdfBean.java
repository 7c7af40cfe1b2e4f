/*
 * Image url with a checked flag, letting list code mark which images are selected.
 */
package com.vallenia.bean;

public class ImageToPdfBean {
    String url;
    boolean ischeck;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isIscheck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }
}
