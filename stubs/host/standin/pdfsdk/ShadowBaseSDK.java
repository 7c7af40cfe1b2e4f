/*
 * Creators register a new object and return its Sdk id; getters give 0 or "" for an unknown
 * handle. findSubstFont takes a shared folder font with the charset, preferring matching bold and
 * italic. Failing that, it gives 0 for charsets 128, 129, 134 and 136, and otherwise the standard
 * font for the family and style.
 */
package standin.pdfsdk;

import com.lannorel.pdf.core.base.BaseSDK;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native side of com.lannorel.pdf.core.base.BaseSDK (libpdfsdk): what a font handle
 * tells (names, flags, style, widths from PDFBox's font metrics), substitute fonts, the logical-structure
 * analyser and the device font enumerator.
 */
@Implements(BaseSDK.class)
public class ShadowBaseSDK {

    static Sdk.Font font(long h) {
        return Sdk.get(h, Sdk.Font.class);
    }

    @Implementation
    protected long createLogicalStructAnalyser() {
        return Sdk.id(new ShadowPageGraph.Analyser());
    }

    @Implementation
    protected long newAndroidFontEnum() {
        return Sdk.id(new ShadowAndroidFontInfo.FontEnum());
    }

    /** A font like this one that has the charset: a folder font for CJK charsets, else the standard font. */
    @Implementation
    protected long findSubstFont(long fontSrc, int charset) {
        Sdk.Font f = font(fontSrc);
        if (f == null) return 0;
        synchronized (Sdk.class) {
            for (Sdk.Font c : Sdk.folderFonts) if (c.charsets.contains(charset) && c.bold == f.bold && c.italic == f.italic) return Sdk.id(c);
            for (Sdk.Font c : Sdk.folderFonts) if (c.charsets.contains(charset)) return Sdk.id(c);
        }
        if (charset == 128 || charset == 129 || charset == 134 || charset == 136) return 0;
        return Sdk.id(Sdk.stdFont(Sdk.std(f.family, f.bold, f.italic).getName()));
    }

    @Implementation
    protected int isEmbbeddedFont(long font) {
        Sdk.Font f = font(font);
        return f != null && (f.path != null || (f.pdf != null && f.pdf.isEmbedded())) ? 1 : 0;
    }

    /** Width of ch in 1/1000 em. */
    @Implementation
    protected float getCharWidthF(long font, char ch) {
        Sdk.Font f = font(font);
        return f == null ? 0 : f.width(ch);
    }

    @Implementation
    protected float getFontHeight(long font, float fontSize) {
        Sdk.Font f = font(font);
        return f == null ? 0 : (f.ascent() - f.descent()) / 1000 * fontSize;
    }

    @Implementation
    protected int isCharExistFont(long font, char ch) {
        Sdk.Font f = font(font);
        return f != null && f.has(ch) ? 1 : 0;
    }

    /** The PDF font descriptor flags. */
    @Implementation
    protected int getFlagFont(long font) {
        Sdk.Font f = font(font);
        return f == null ? 0 : f.flags();
    }

    @Implementation
    protected int getCharsetFont(long font) {
        Sdk.Font f = font(font);
        return f == null ? 0 : f.charset;
    }

    @Implementation
    protected int isItalicFont(long font) {
        Sdk.Font f = font(font);
        return f != null && f.italic ? 1 : 0;
    }

    @Implementation
    protected int isBoldFont(long font) {
        Sdk.Font f = font(font);
        return f != null && f.bold ? 1 : 0;
    }

    @Implementation
    protected int isVerticalFont(long font) {
        Sdk.Font f = font(font);
        return f != null && f.pdf != null && f.pdf.isVertical() ? 1 : 0;
    }

    /** 1 Type1, 2 TrueType, 3 Type3, 4 composite. */
    @Implementation
    protected int getTypeFont(long font) {
        Sdk.Font f = font(font);
        return f == null ? 0 : f.type;
    }

    @Implementation
    protected String getFamilyNameFont(long font) {
        Sdk.Font f = font(font);
        return f == null ? "" : f.family;
    }

    @Implementation
    protected String getFaceNameFont(long font) {
        Sdk.Font f = font(font);
        return f == null ? "" : f.face;
    }

    @Implementation
    protected String getBaseFontFont(long font) {
        Sdk.Font f = font(font);
        return f == null ? "" : f.base;
    }
}
