/*
 * Plain value object that pairs an AnnotationMode with three ints, color, image and background,
 * read and written through getters and setters.
 */
package com.lannorel.pdf.model.annotate;

import com.lannorel.pdf.utils.AnnotationMode;

/**
 * 标注
 */
public class Annotation {
    private AnnotationMode annotationMode;
    private int color;
    /**
     * 标注结果为图片时的资源
     */
    private int image;
    /**
     * 颜色
     */
    private int background;

    /**
     * With this constructor annotationMode stays null and the three ints stay 0 until their
     * setters run.
     */
    public Annotation() {
    }

    public AnnotationMode getAnnotationMode() {
        return annotationMode;
    }

    public int getBackground() {
        return background;
    }

    public int getColor() {
        return color;
    }

    public int getImage() {
        return image;
    }

    public void setAnnotationMode(AnnotationMode annotationMode) {
        this.annotationMode = annotationMode;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setImage(int image) {
        this.image = image;
    }

    /**
     * Sets all four fields in one call without checking any argument, so a null mode is kept as
     * given.
     */
    public Annotation(AnnotationMode annotationMode, int color, int image, int background) {
        this.annotationMode = annotationMode;
        this.color = color;
        this.image = image;
        this.background = background;
    }
}
