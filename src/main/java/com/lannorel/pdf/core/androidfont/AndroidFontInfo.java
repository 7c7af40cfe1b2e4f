/*
 * Lazily created singleton that loads the pdfsdk native library and exposes its font enumeration
 * calls. Enumeration methods take a raw enumerator pointer, and the font property methods take a
 * per-font pointer obtained from getFontInfoAndroidFontEnum on that enumerator.
 */
package com.lannorel.pdf.core.androidfont;

public class AndroidFontInfo {

    public static AndroidFontInfo getPageObjectInstance() {
        return AndroidFontInfoHolder.INSTANCE;
    }

    /**
     * The holder class is only initialised on the first call to getPageObjectInstance, so the
     * single instance is created lazily and JVM class initialisation guards that creation.
     */
    private static class AndroidFontInfoHolder {
        public static final AndroidFontInfo INSTANCE = new AndroidFontInfo();
    }

    private AndroidFontInfo() {

    }

    static {
        // Runs once when the class is initialised, so the library is loaded before any native
        // method on the instance can run.
        System.loadLibrary("pdfsdk");
    }

    public native long getFontInfoAndroidFontEnum(long enumPtr, int index);

    public native int getFontCountAndroidFontEnum(long enumPtr);

    public native int enumFontsAndroidFontEnum(long enumPtr);

    public native void addFontFolderAndroidFontEnum(long enumPtr, String folder);

    public native void releaseAndroidFontEnum(long enumPtr);

    public native int isBold(long fontPtr);

    public native int isFixedWidth(long fontPtr);

    public native int isItalic(long fontPtr);

    public native int isVertical(long fontPtr);

    public native int getCharsetCount(long fontPtr);

    /**
     * This overload takes an index. AndroidFontInfoTool treats its result as the charset at that
     * index, with the index counting up to the one-argument overload's result.
     */
    public native int getCharsetCount(long fontPtr, int index);

    public native String getFamilyName(long fontPtr);

    public native String getFaceName(long fontPtr);

    public native String getPath(long fontPtr);
}
