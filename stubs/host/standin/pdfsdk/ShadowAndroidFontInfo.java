/*
 * Robolectric enumerator whose state lives in an object reached by a long handle through Sdk.get.
 * Folders must be added before enumFontsAndroidFontEnum, which rescans them in sorted order and
 * keeps .ttf/.otf files. It reuses fonts already in the shared Sdk.folderFonts list, guarded by a
 * lock on Sdk.class, and adds new ones there. Getters give 0 or "" for an unknown handle, and
 * isVertical always gives 0.
 */
package standin.pdfsdk;

import com.lannorel.pdf.core.androidfont.AndroidFontInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stands in for the native side of com.lannorel.pdf.core.androidfont.AndroidFontInfo (libpdfsdk): the
 * device font enumerator reads the .ttf/.otf files of the folders it is given (names, style, fixed
 * width and charsets from the font's own tables, read by fontbox).
 */
@Implements(AndroidFontInfo.class)
public class ShadowAndroidFontInfo {

    static final class FontEnum {
        final List<String> folders = new ArrayList<>();
        final List<Sdk.Font> fonts = new ArrayList<>();
    }

    static FontEnum en(long h) {
        return Sdk.get(h, FontEnum.class);
    }

    static Sdk.Font font(long h) {
        return Sdk.get(h, Sdk.Font.class);
    }

    @Implementation
    protected void addFontFolderAndroidFontEnum(long enumPtr, String folder) {
        FontEnum e = en(enumPtr);
        if (e != null && folder != null) e.folders.add(folder);
    }

    /** Reads the folders' fonts; returns how many were found. */
    @Implementation
    protected int enumFontsAndroidFontEnum(long enumPtr) {
        FontEnum e = en(enumPtr);
        if (e == null) return 0;
        e.fonts.clear();
        for (String folder : e.folders) {
            File[] files = new File(folder).listFiles();
            if (files == null) continue;
            java.util.Arrays.sort(files);
            for (File f : files) {
                String n = f.getName().toLowerCase(Locale.US);
                if (!n.endsWith(".ttf") && !n.endsWith(".otf")) continue;
                Sdk.Font font = null;
                synchronized (Sdk.class) {
                    for (Sdk.Font k : Sdk.folderFonts) if (k.path.equals(f.getAbsolutePath())) font = k;
                }
                if (font == null && (font = Sdk.fileFont(f)) != null) {
                    synchronized (Sdk.class) {
                        Sdk.folderFonts.add(font);
                    }
                }
                if (font != null) e.fonts.add(font);
            }
        }
        return e.fonts.size();
    }

    @Implementation
    protected int getFontCountAndroidFontEnum(long enumPtr) {
        FontEnum e = en(enumPtr);
        return e == null ? 0 : e.fonts.size();
    }

    @Implementation
    protected long getFontInfoAndroidFontEnum(long enumPtr, int index) {
        FontEnum e = en(enumPtr);
        return e == null || index < 0 || index >= e.fonts.size() ? 0 : Sdk.id(e.fonts.get(index));
    }

    @Implementation
    protected void releaseAndroidFontEnum(long enumPtr) {
        Sdk.drop(enumPtr);
    }

    @Implementation
    protected int isBold(long fontPtr) {
        Sdk.Font f = font(fontPtr);
        return f != null && f.bold ? 1 : 0;
    }

    @Implementation
    protected int isItalic(long fontPtr) {
        Sdk.Font f = font(fontPtr);
        return f != null && f.italic ? 1 : 0;
    }

    @Implementation
    protected int isFixedWidth(long fontPtr) {
        Sdk.Font f = font(fontPtr);
        return f != null && f.fixed ? 1 : 0;
    }

    @Implementation
    protected int isVertical(long fontPtr) {
        return 0;
    }

    /** How many charsets the font covers. */
    @Implementation
    protected int getCharsetCount(long fontPtr) {
        Sdk.Font f = font(fontPtr);
        return f == null ? 0 : f.charsets.size();
    }

    /** The index-th charset the font covers (0 ANSI, 238 East Europe, 128 Shift-JIS, 134 GB2312, 129 Hangul, 136 Big5). */
    @Implementation
    protected int getCharsetCount(long fontPtr, int index) {
        Sdk.Font f = font(fontPtr);
        return f == null || index < 0 || index >= f.charsets.size() ? 0 : f.charsets.get(index);
    }

    @Implementation
    protected String getFamilyName(long fontPtr) {
        Sdk.Font f = font(fontPtr);
        return f == null ? "" : f.family;
    }

    @Implementation
    protected String getFaceName(long fontPtr) {
        Sdk.Font f = font(fontPtr);
        return f == null ? "" : f.face;
    }

    @Implementation
    protected String getPath(long fontPtr) {
        Sdk.Font f = font(fontPtr);
        return f == null || f.path == null ? "" : f.path;
    }
}
