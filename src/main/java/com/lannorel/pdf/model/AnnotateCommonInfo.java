/*
 * Mutable holder for one set of pen settings: an int color, a float width and a float opacity, all
 * set by the constructor and each changeable on its own through a setter.
 */
package com.lannorel.pdf.model;

public class AnnotateCommonInfo {

    // pen color
    private int color;

    // pen width
    private float width;

    // pen opacity
    private float opacity;

    public AnnotateCommonInfo(int color, float width, float opacity) {
        this.color = color;
        this.width = width;
        this.opacity = opacity;
    }

    public int getColor() {
        return color;
    }

    public float getOpacity() {
        return opacity;
    }

    public float getWidth() {
        return width;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    /**
     * Text form for logging, for example color=255, width=2.0, opacity=0.5 prints
     * AnnotateCommonInfo{color=255, width=2.0, opacity=0.5}.
     */
    @Override
    public String toString() {
        return "AnnotateCommonInfo{" +
                "color=" + color +
                ", width=" + width +
                ", opacity=" + opacity +
                '}';
    }
}
