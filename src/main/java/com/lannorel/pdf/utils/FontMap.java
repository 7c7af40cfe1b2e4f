/*
 * Turns a font face name and its bold and italic flags into an index into two parallel tables:
 * standard PDF font names and local font file base names. getFamily sorts a name into a family by
 * substring, and getType adds the style bits to form the index. The public methods map names to
 * indexes and indexes back to names, falling back to entry 0 when an index has no usable entry.
 */
package com.lannorel.pdf.utils;

import com.lannorel.pdf.model.PDFFont;

import java.util.Locale;

/**
 * 标准 14 字体与本地字体文件的对应
 * 字体类型 = 字族 * 4 + 样式(0 常规，1 粗体，2 斜体，3 粗斜体)，Symbol 为 12，ZapfDingbats 为 13
 */
public class FontMap {

    //第一个为默认字体
    public static final String[] fontString = {
            "Helvetica", "Helvetica-Bold", "Helvetica-Oblique", "Helvetica-BoldOblique",
            "Courier", "Courier-Bold", "Courier-Oblique", "Courier-BoldOblique",
            "Times-Roman", "Times-Bold", "Times-Italic", "Times-BoldItalic",
            "Symbol", "ZapfDingbats"};

    //本地字体文件名(无扩展名)，与 fontString 一一对应
    private static final String[] localFontString = {
            "arial", "arialbd", "ariali", "arialbi",
            "cour", "courbd", "couri", "courbi",
            "times", "timesbd", "timesi", "timesbi",
            "symbol", null};

    /**
     * 由字体名找字族：0 Helvetica，1 Courier，2 Times，3 Symbol，4 ZapfDingbats，-1 不认识
     */
    private static int getFamily(String faceName) {
        // The checks run in order and the first match wins, so "Sans Mono" gives 1 through "mono"
        // before "sans" is tested, and "Sans Serif" skips family 2 and lands on 0. Lower-casing
        // with Locale.US keeps the results independent of the device locale.
        if (faceName == null) return -1;
        String name = faceName.toLowerCase(Locale.US);
        if (name.contains("dingbat")) return 4;
        if (name.contains("symbol")) return 3;
        if (name.contains("courier") || name.contains("mono")) return 1;
        if (name.contains("times") || name.contains("roman") || (name.contains("serif") && !name.contains("sans"))) return 2;
        if (name.contains("helvetica") || name.contains("arial") || name.contains("sans")) return 0;
        return -1;
    }

    private static int getType(int family, PDFFont font) {
        // Symbol and ZapfDingbats have no styles: family 3 gives 12 and family 4 gives 13, which
        // are their slots in both tables.
        if (family >= 3) return 9 + family;
        int style = 0;
        if (font != null) {
            if (font.getCaretBold() > 0) style |= 1;
            if (font.getCaretItalic() > 0) style |= 2;
        }
        // For example, family 2 with both flags set gives 2 * 4 + 3 = 11, which is
        // "Times-BoldItalic".
        return family * 4 + style;
    }

    /**
     * 字符应使用的标准字体类型，不认识的字体按 Helvetica
     */
    public static int getCharType(String faceName, PDFFont font) {
        int family = getFamily(faceName);
        return getType(family < 0 ? 0 : family, font);
    }

    /**
     * 可替代的本地字体类型，没有时返回 -1
     */
    public static int getLocalCharType(PDFFont font) {
        if (font == null) return -1;
        int family = getFamily(font.getFaceName());
        if (family < 0) return -1;
        int type = getType(family, font);
        // ZapfDingbats resolves to type 13, whose local entry is null, so it returns -1 just like
        // an unknown name.
        return localFontString[type] == null ? -1 : type;
    }

    public static String getLocalFontString(int type) {
        // An out-of-range index or a null entry falls back to the file of entry 0.
        if (type < 0 || type >= localFontString.length || localFontString[type] == null) return localFontString[0];
        return localFontString[type];
    }

    public static String getStaFontString(int type) {
        if (type < 0 || type >= fontString.length) return fontString[0];
        return fontString[type];
    }
}
