/*
 * Plain mutable holder for four int values plus an optional fifth, set through constructors or
 * setters and read back unchanged; nothing in it checks or combines the values.
 */
package com.vallenia.widget.menu.annot.markup.annote;

public class AnnotateColor {
    /**
     * No value is validated; any int, including 0 or a negative number, is stored as given.
     */
    private int src;
    private int srcTint;
    private int background;
    private int backgroundTint;
    private int otherData;

    /**
     * Leaves otherData at Java's default of 0, so readers cannot tell it apart from an explicit 0
     * passed to the five-argument constructor.
     */
    public AnnotateColor(int src, int srcTint, int background, int backgroundTint) {
        this.src = src;
        this.srcTint = srcTint;
        this.background = background;
        this.backgroundTint = backgroundTint;
    }

    public AnnotateColor(int src, int srcTint, int background, int backgroundTint, int otherData) {
        this.src = src;
        this.srcTint = srcTint;
        this.background = background;
        this.backgroundTint = backgroundTint;
        this.otherData = otherData;
    }

    public int getOtherData() {
        return otherData;
    }

    public void setOtherData(int otherData) {
        this.otherData = otherData;
    }

    public int getSrc() {
        return src;
    }

    public void setSrc(int src) {
        this.src = src;
    }

    public int getSrcTint() {
        return srcTint;
    }

    public void setSrcTint(int srcTint) {
        this.srcTint = srcTint;
    }

    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public int getBackgroundTint() {
        return backgroundTint;
    }

    public void setBackgroundTint(int backgroundTint) {
        this.backgroundTint = backgroundTint;
    }
}
