/*
 * Plain settings object that pairs an AnnotationMode with three int values named color, image and
 * background. It has no logic: it is either built empty and filled by setters, or built in one
 * call by the four-argument constructor.
 */
package com.lannorel.pdf.model;

import com.lannorel.pdf.utils.AnnotationMode;

public class Annotation {

    private AnnotationMode annotationMode;
    private int color;
    private int image;
    private int background;

    /**
     * Leaves annotationMode null and color, image and background at 0 until setters run, so
     * readers of a fresh object get a null mode.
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

    public Annotation(AnnotationMode annotationMode, int color, int image, int background) {
        this.annotationMode = annotationMode;
        this.color = color;
        this.image = image;
        this.background = background;
    }
}
