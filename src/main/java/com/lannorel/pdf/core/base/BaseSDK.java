/*
 * Exposes font queries and two factory calls implemented in the pdfsdk native library, through one
 * lazily created shared instance. Fonts and other objects travel as long handles, and many int
 * results act as flags, as isCharExistFont's note shows with 1 meaning the char exists.
 */
package com.lannorel.pdf.core.base;

/**
 * base sdk
 *
 */
public class BaseSDK {

    private BaseSDK() {};

    /**
     * Holder idiom: the JVM initializes INSTANCE only when getBaseSDKInstance first touches this
     * class, so creation is lazy and happens once without explicit locking.
     */
    private static class BaseSDKHolder {
        public static final BaseSDK INSTANCE = new BaseSDK();
    }


    public static BaseSDK getBaseSDKInstance() {
        return BaseSDKHolder.INSTANCE;
    }

    static {
        // Runs once when BaseSDK is initialized, before any native method here is called; if the
        // library cannot be loaded, System.loadLibrary throws and the class cannot be used.
        System.loadLibrary("pdfsdk");
    }


    public native long findSubstFont(long fontSrc, int charset);

    public native int isEmbbeddedFont(long font);

    public native float getCharWidthF(long font, char ch);

    public native int getFlagFont(long font);


    public native int getCharsetFont(long font);

    public native int isItalicFont(long font);

    public native int isBoldFont(long font);

    public native int isVerticalFont(long font);

    public native int getTypeFont(long font);

    public native String getFamilyNameFont(long font);

    public native String getFaceNameFont(long font);

    public native String getBaseFontFont(long font);

    public native long newAndroidFontEnum();

    public native long createLogicalStructAnalyser();

    public native float getFontHeight(long font, float fontSize);

    public native int equalFont(long font1, long font2);

    /**
     * Return whether the specific char exist in the font.
     *
     * @param font : font.
     * @param ch   : char.
     * @return : if 1, the char exist.
     */
    public native int isCharExistFont(long font, char ch);

    public native void setExtFontMapper(String jsonAdd);
}
