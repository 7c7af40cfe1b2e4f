/*
 * Serializable bean that describes one annotation. It holds a long instance value, type and
 * subtype codes, a name, text contents with a rich-text flag, a date, an author and an alpha. It
 * also holds bounds, a flat point array with a separate count, a color, a border width and style,
 * a fill color and a create-or-modify code. Every field is read and written through a plain getter
 * and setter; nothing is checked or derived.
 */
package com.lannorel.pdf.model;

import java.io.Serializable;

public class PDFAnno implements Serializable {

    private long annotationInstance = 0;
    private int subType = 0;
    private int type;
    private String annotationName;
    private String contents;
    private String date;
    private String author;
    private int contentIsRich;
    /**
     * Starts at 1.0f rather than the default 0, so an object whose setAlpha is never called reads
     * back as 1.0.
     */
    private float alpha = 1.0f;

    /**
     * Typed as this package's RectF, which adds Serializable to android.graphics.RectF, instead of
     * the platform class.
     */
    private RectF rectF;

    // points
    private float[] points;
    /**
     * Set on its own, apart from the array: nothing in this class keeps it equal to points.length
     * or to any fixed share of it, so callers that change the points update both.
     */
    private int pointsCount;

    private int color;

    private int borderWidth;

    /**
     * Starts at 0 like subType. The field name begins with a capital letter, but its accessors are
     * still getCreateOrModify and setCreateOrModify.
     */
    private int CreateOrModify = 0;

    private int fillColor;
    private int borderStyle;

    public PDFAnno() {
    }

    public float getAlpha() {
        return alpha;
    }

    public long getAnnotationInstance() {
        return annotationInstance;
    }

    public String getAnnotationName() {
        return annotationName;
    }

    public String getAuthor() {
        return author;
    }

    public int getBorderStyle() {
        return borderStyle;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public int getColor() {
        return color;
    }

    public int getContentIsRich() {
        return contentIsRich;
    }

    public String getContents() {
        return contents;
    }

    public int getCreateOrModify() {
        return CreateOrModify;
    }

    public String getDate() {
        return date;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float[] getPoints() {
        return points;
    }

    public int getPointsCount() {
        return pointsCount;
    }

    public RectF getRectF() {
        return rectF;
    }

    public int getSubType() {
        return subType;
    }

    public int getType() {
        return type;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setAnnotationInstance(long annotationInstance) {
        this.annotationInstance = annotationInstance;
    }

    public void setAnnotationName(String annotationName) {
        this.annotationName = annotationName;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBorderStyle(int borderStyle) {
        this.borderStyle = borderStyle;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setContentIsRich(int contentIsRich) {
        this.contentIsRich = contentIsRich;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public void setCreateOrModify(int createOrModify) {
        CreateOrModify = createOrModify;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    /**
     * Stores the caller's array itself, so any later write to that array also changes the points
     * of this annotation.
     */
    public void setPoints(float[] points) {
        this.points = points;
    }

    public void setPointsCount(int pointsCount) {
        this.pointsCount = pointsCount;
    }

    public void setRectF(RectF rectF) {
        this.rectF = rectF;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setType(int type) {
        this.type = type;
    }
}
