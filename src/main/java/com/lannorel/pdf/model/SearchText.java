/*
 * Holds one search hit: the searched-for string, the text it was found in, the rectangles it
 * covers and the page index. All four are passed to the constructor and can be replaced by
 * setters.
 */
package com.lannorel.pdf.model;

import java.util.List;

public class SearchText {

    private String searchTarget;
    private String contentText;
    /**
     * One hit can span several rectangles, so they are kept in a list. The list passed in is
     * stored itself, not copied.
     */
    private List<android.graphics.RectF> rectF;
    private int page;

    public SearchText(String searchTarget, String contentText, List<android.graphics.RectF> rectF, int page) {
        this.searchTarget = searchTarget;
        this.contentText = contentText;
        this.rectF = rectF;
        this.page = page;
    }

    public String getContentText() {
        return contentText;
    }

    public int getPage() {
        return page;
    }

    public List<android.graphics.RectF> getRectF() {
        return rectF;
    }

    public String getSearchTarget() {
        return searchTarget;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setRectF(List<android.graphics.RectF> rectF) {
        this.rectF = rectF;
    }

    public void setSearchTarget(String searchTarget) {
        this.searchTarget = searchTarget;
    }

    /**
     * page is left out of the text form, so hits on different pages with the same strings and
     * rectangles print the same.
     */
    @Override
    public String toString() {
        return "SearchText{" +
                "searchTarget='" + searchTarget + '\'' +
                ", contentText='" + contentText + '\'' +
                ", rectF=" + rectF +
                '}';
    }
}
