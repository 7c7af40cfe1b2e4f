/*
 * Wraps BaseSDK font calls so each runs while holding the lock on ObjectLock.class, and treats a
 * zero handle as no font. getCaretFontInfo gathers ten attributes of one handle into a PDFFont,
 * while the other font methods return one value each and fall back to null, false, 10 or 0 for a
 * zero handle. stringToHexString is a static helper that needs no instance.
 */
package com.lannorel.pdf.core.base;

import com.lannorel.pdf.core.ObjectLock;
import com.lannorel.pdf.model.PDFFont;

public class BaseSDKTool {

    private static final String TAG = "BaseSDKTool";

    private BaseSDKTool() {
    }

    private static class BaseSDKToolHolder {
        public static final BaseSDKTool INSTANCE = new BaseSDKTool();
    }

    public static BaseSDKTool getBaseSDKToolInstance() {
        return BaseSDKToolHolder.INSTANCE;
    }

    /**
     * Returns null for a zero handle. Otherwise it reads each attribute with a separate native
     * call, all inside one synchronized block so no other caller locking ObjectLock.class runs
     * between them, then copies them with the handle into a new PDFFont.
     */
    public PDFFont getCaretFontInfo(long fontSrc) {
        synchronized (ObjectLock.class) {
            if (fontSrc == 0) return null;
            int isEmbedded = BaseSDK.getBaseSDKInstance().isEmbbeddedFont(fontSrc);
            int type = BaseSDK.getBaseSDKInstance().getTypeFont(fontSrc);
            int flags = BaseSDK.getBaseSDKInstance().getFlagFont(fontSrc);
            int charset = BaseSDK.getBaseSDKInstance().getCharsetFont(fontSrc);
            int italic = BaseSDK.getBaseSDKInstance().isItalicFont(fontSrc);
            int bold = BaseSDK.getBaseSDKInstance().isBoldFont(fontSrc);
            int Vertical = BaseSDK.getBaseSDKInstance().isVerticalFont(fontSrc);
            String familyName = BaseSDK.getBaseSDKInstance().getFamilyNameFont(fontSrc);
            String faceName = BaseSDK.getBaseSDKInstance().getFaceNameFont(fontSrc);
            String baseFontName = BaseSDK.getBaseSDKInstance().getBaseFontFont(fontSrc);

            PDFFont currentFont = new PDFFont();
            currentFont.setFontInstance(fontSrc);
            currentFont.setEmbedded(isEmbedded);
            currentFont.setFontType(type);
            currentFont.setFlag(flags);
            currentFont.setCharset(charset);
            currentFont.setItalic(italic);
            currentFont.setBold(bold);
            currentFont.setVertical(Vertical);
            currentFont.setFamilyName(familyName);
            currentFont.setFaceName(faceName);
            currentFont.setBaseFontName(baseFontName);
            return currentFont;
        }
    }


    /**
     * Any positive native result counts as present, so 1 gives true while 0 or a negative value
     * gives false.
     */
    public boolean isCharContain(long fontSrc, char ch) {
        synchronized (ObjectLock.class) {
            if (fontSrc == 0) return false;
            return BaseSDK.getBaseSDKInstance().isCharExistFont(fontSrc, ch) > 0;
        }
    }

    public float getFontWidth(long fontSrc) {
        // Default returned when fontSrc is 0; otherwise the width of 'A' is used as the
        // representative width.
        float fontwidth = 10;
        synchronized (ObjectLock.class) {
            if (fontSrc != 0) {
                fontwidth = BaseSDK.getBaseSDKInstance().getCharWidthF(fontSrc, 'A');
            }
            return fontwidth;
        }
    }

    public float getFontHeight(long fontSrc) {
        float fontHeight = 10;
        synchronized (ObjectLock.class) {
            if (fontSrc != 0) {
                // Measured at a fixed font size of 12; a zero handle keeps the default 10.
                fontHeight = BaseSDK.getBaseSDKInstance().getFontHeight(fontSrc, 12);
            }
            return fontHeight;
        }
    }

    public long findSubstFont(long fontSrc, int charset) {
        long font = 0;
        synchronized (ObjectLock.class) {
            // Returns 0 without calling native code when fontSrc is 0; otherwise passes on
            // whatever handle findSubstFont gives for the charset.
            if( fontSrc == 0) return font;
            font = BaseSDK.getBaseSDKInstance().findSubstFont(fontSrc, charset);
            return font;
        }
    }






    /**
     * Puts a space before each character's code in lowercase hex with no padding, so "Ab" gives "
     * 41 62"; an empty input gives "".
     */
    public static String stringToHexString(String input) {
        String hex = "";
        for (int i = 0; i < input.length(); i++) {
            hex += " " + Integer.toHexString(input.charAt(i));
        }
        return hex;
    }



}
