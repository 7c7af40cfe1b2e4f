/*
 * Describes one font with two long values, fontInstance and addedFontInstance, both starting at 0.
 * It also holds charset, italic, bold, fixed-width and vertical codes as ints, and face, family,
 * file and path names. Every field has a getter and a setter and there is no other logic; toString
 * gives a text form for logging.
 */
package com.lannorel.pdf.model;

public class PDFFolderFont {
    private long fontInstance = 0;
    private int charset;
    private int italic; //斜体(平移)
    private int bold; //加粗
    private String  faceName;//字体
    private String fileName;
    private int fixedWidth;//是否等宽
    private int vertical;//是否横纵
    /**
     * Starts at 0 like fontInstance and changes only through setAddedFontInstance; nothing here
     * links the two values.
     */
    private long addedFontInstance = 0;

    private String familyName;
    private String path;

    public long getAddedFontInstance() {
        return addedFontInstance;
    }

    public int getBold() {
        return bold;
    }

    public int getCharset() {
        return charset;
    }

    public String getFaceName() {
        return faceName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFixedWidth() {
        return fixedWidth;
    }

    public long getFontInstance() {
        return fontInstance;
    }

    public int getItalic() {
        return italic;
    }

    public String getPath() {
        return path;
    }

    public int getVertical() {
        return vertical;
    }

    public void setAddedFontInstance(long addedFontInstance) {
        this.addedFontInstance = addedFontInstance;
    }

    public void setBold(int bold) {
        this.bold = bold;
    }

    public void setCharset(int charset) {
        this.charset = charset;
    }

    public void setFaceName(String faceName) {
        this.faceName = faceName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFixedWidth(int fixedWidth) {
        this.fixedWidth = fixedWidth;
    }

    public void setFontInstance(long fontInstance) {
        this.fontInstance = fontInstance;
    }

    public void setItalic(int italic) {
        this.italic = italic;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setVertical(int vertical) {
        this.vertical = vertical;
    }

    /**
     * Uses the label PdfFolderFont and leaves out fileName and addedFontInstance, so two objects
     * that differ only in those fields print the same text.
     */
    @Override
    public String toString() {
        return "PdfFolderFont{" +
                "fontInstance=" + fontInstance +
                ", charset=" + charset +
                ", italic=" + italic +
                ", bold=" + bold +
                ", fixedWidth=" + fixedWidth +
                ", vertical=" + vertical +
                ", familyName='" + familyName + '\'' +
                ", faceName='" + faceName + '\'' +
                ", path='" + path + '\'' +
                '}';
    }
}
