/*
 * Menu item model bundling an annotation mode with a colour, an image, a background and a label.
 * All values come from the constructor; color is the only one that can be changed later.
 */
package com.vallenia.widget.menu;

import com.lannorel.pdf.utils.AnnotationMode;

/**
 * 菜单项：标注模式、颜色、图标、背景和文字
 */
public class Annotation {
    private AnnotationMode annotationMode;
    /**
     * The only mutable field, changed through setColor.
     */
    private int color;
    /**
     * Plain int values with no type checks here.
     */
    private int image;
    private int background;
    private String text;

    public Annotation(AnnotationMode annotationMode, int color, int image, int background, String text) {
        this.annotationMode = annotationMode;
        this.color = color;
        this.image = image;
        this.background = background;
        this.text = text;
    }

    public AnnotationMode getAnnotationMode() {
        return annotationMode;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getImage() {
        return image;
    }

    public int getBackground() {
        return background;
    }

    public String getText() {
        return text;
    }
}
