/*
 * Pairs a source string with its translated string; both come from the constructor and can be
 * replaced by setters.
 */
package com.lannorel.pdf.model;

public class TranslateData {

    String sourceString; // 源字符串
    /**
     * Both fields are package-private, so code in this package can also reach them directly.
     */
    String DstString;    //翻译后字符串

    public TranslateData(String sourceString, String DstString) {
        this.sourceString = sourceString;
        this.DstString = DstString;
    }

    public String getDstString() {
        return DstString;
    }

    public String getSourceString() {
        return sourceString;
    }

    public void setDstString(String dstString) {
        DstString = dstString;
    }

    public void setSourceString(String sourceString) {
        this.sourceString = sourceString;
    }
}
