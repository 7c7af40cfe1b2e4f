/*
 * Mutable description of a text font whose defaults suit a new object: the font color is
 * Color.BLACK, the size is 12, every int code is 0 and every name is an empty string rather than
 * null. Beside the identity fields (instance, type, embedded, charset, flag, and the family, base
 * and face names) it holds a color, a size, italic, bold and vertical codes, and separate
 * CaretItalic and CaretBold values. Fields are read and written only through getters and setters.
 */
package com.lannorel.pdf.model;

import android.graphics.Color;

public class PDFFont {

    private long fontInstance = 0;
    private int fontType = 0;
    /**
     * The default is the platform Color.BLACK constant, an ARGB int.
     */
    private int fontColor = Color.BLACK;
    private float fontSize = 12;
    private int flag = 0;
    private int embedded = 0;
    private int charset = 0;
    private int italic = 0; // Slant (translation)
    private int bold = 0; // Bolding
    private int vertical = 0;

    /**
     * Name fields start as empty strings, so their getters return "" rather than null until set,
     * though the setters still accept null.
     */
    private String familyName = "";
    private String baseFontName = "";
    private String faceName = "";

    /**
     * Kept separate from italic and bold; nothing in this class copies a value from one pair to
     * the other.
     */
    private int CaretItalic = 0;
    private int CaretBold = 0;

    public PDFFont() {
    }

    public String getBaseFontName() {
        return baseFontName;
    }

    public int getBold() {
        return bold;
    }

    public int getCaretBold() {
        return CaretBold;
    }

    public int getCaretItalic() {
        return CaretItalic;
    }

    public int getCharset() {
        return charset;
    }

    public int getEmbedded() {
        return embedded;
    }

    public String getFaceName() {
        return faceName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public int getFlag() {
        return flag;
    }

    public int getFontColor() {
        return fontColor;
    }

    public long getFontInstance() {
        return fontInstance;
    }

    public float getFontSize() {
        return fontSize;
    }

    public int getFontType() {
        return fontType;
    }

    public int getItalic() {
        return italic;
    }

    public int getVertical() {
        return vertical;
    }

    public void setBaseFontName(String baseFontName) {
        this.baseFontName = baseFontName;
    }

    public void setBold(int bold) {
        this.bold = bold;
    }

    public void setCaretBold(int caretBold) {
        CaretBold = caretBold;
    }

    public void setCaretItalic(int caretItalic) {
        CaretItalic = caretItalic;
    }

    public void setCharset(int charset) {
        this.charset = charset;
    }

    public void setEmbedded(int embedded) {
        this.embedded = embedded;
    }

    public void setFaceName(String faceName) {
        this.faceName = faceName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public void setFontInstance(long fontInstance) {
        this.fontInstance = fontInstance;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public void setFontType(int fontType) {
        this.fontType = fontType;
    }

    public void setItalic(int italic) {
        this.italic = italic;
    }

    public void setVertical(int vertical) {
        this.vertical = vertical;
    }

    /**
     * Lists every field in declaration order. For example, a new object prints
     * fontColor=-16777216, fontSize=12.0 and empty quoted names such as familyName=''.
     */
    @Override
    public String toString() {
        return "PDFFont{" +
                "fontInstance=" + fontInstance +
                ", fontType=" + fontType +
                ", fontColor=" + fontColor +
                ", fontSize=" + fontSize +
                ", flag=" + flag +
                ", embedded=" + embedded +
                ", charset=" + charset +
                ", italic=" + italic +
                ", bold=" + bold +
                ", vertical=" + vertical +
                ", familyName='" + familyName + '\'' +
                ", baseFontName='" + baseFontName + '\'' +
                ", faceName='" + faceName + '\'' +
                ", CaretItalic=" + CaretItalic +
                ", CaretBold=" + CaretBold +
                '}';
    }
}
