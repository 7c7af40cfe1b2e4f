/*
 * Scans a font folder through the native enumerator and turns each discovered font into
 * PDFFolderFont records. The call order is fixed: create an enumerator through BaseSDK, add the
 * folder, enumerate, read the count, then fetch each font pointer by index and query its
 * properties through the AndroidFontInfo singleton. A font reporting several charsets yields one
 * record per charset, and those records share the same properties and native font pointer. The
 * whole scan runs while holding the ObjectLock class monitor.
 */
package com.lannorel.pdf.core.androidfont;

import android.util.Log;

import com.lannorel.pdf.core.ObjectLock;
import com.lannorel.pdf.core.base.BaseSDK;
import com.lannorel.pdf.model.PDFFolderFont;
import com.lannorel.pdf.utils.tool.LogTool;

import java.util.ArrayList;
import java.util.List;

public class AndroidFontInfoTool {
    private static final String TAG = "AndroidFontInfoTool";
    public static AndroidFontInfoTool getAndroidFontInfoToolInstance() {
        return AndroidFontInfoTool.AndroidFontInfoToolHolder.INSTANCE;
    }

    private static class AndroidFontInfoToolHolder {
        public static final AndroidFontInfoTool INSTANCE = new AndroidFontInfoTool();
    }

    private AndroidFontInfoTool() {

    }
    /**
     * localPath: 本地字体文件夹路径
     *
     * @return 返回装有字体信息的集合
     */
    public List<PDFFolderFont> showLocalFont(String localPath) {
        // Serialises this scan with any other code that locks ObjectLock.class, so their native
        // enumerator calls do not interleave across threads.
        synchronized (ObjectLock.class) {
            List<PDFFolderFont> Pdffonts = new ArrayList<>();
            long enumPtr = BaseSDK.getBaseSDKInstance().newAndroidFontEnum();
            // A zero pointer means no enumerator was created, so the caller gets an empty list
            // rather than null.
            if (enumPtr == 0L) {
                return Pdffonts;
            }
            LogTool.d("newAndroidFontEnum" + enumPtr);
            AndroidFontInfo.getPageObjectInstance().addFontFolderAndroidFontEnum(enumPtr, localPath);

            LogTool.d("addFontFolderAndroidFontEnum");
            // The status is only logged; the count below is read whatever value it has.
            int status = AndroidFontInfo.getPageObjectInstance().enumFontsAndroidFontEnum(enumPtr);
            Log.d(TAG, "enumFontsAndroidFontEnum: status:" + status);
            int fontCount = AndroidFontInfo.getPageObjectInstance().getFontCountAndroidFontEnum(enumPtr);
            Log.d(TAG, "getFontCountAndroidFontEnum: count:" + fontCount);
            // A zero or negative count skips the loop and only logs that no fonts were found,
            // which leaves the list empty.
            if (fontCount > 0) {
                for (int i = 0; i < fontCount; i++) {
                    int bold, fixedWidth, vertical, italic;
                    String familyName, faceName, path;
                    long fontPtr = AndroidFontInfo.getPageObjectInstance().getFontInfoAndroidFontEnum(enumPtr, i);
                    // Indices that yield no font object are skipped, so the list can describe
                    // fewer fonts than fontCount.
                    if (fontPtr == 0L) {
                        continue;
                    }
                    // The charset count decides how many records this font produces, and a font
                    // reporting zero charsets adds nothing to the list.
                    int charSetCount = AndroidFontInfo.getPageObjectInstance().getCharsetCount(fontPtr);
                    italic = AndroidFontInfo.getPageObjectInstance().isItalic(fontPtr);
                    bold = AndroidFontInfo.getPageObjectInstance().isBold(fontPtr);
                    fixedWidth = AndroidFontInfo.getPageObjectInstance().isFixedWidth(fontPtr);
                    vertical = AndroidFontInfo.getPageObjectInstance().isVertical(fontPtr);
                    familyName = AndroidFontInfo.getPageObjectInstance().getFamilyName(fontPtr);
                    faceName = AndroidFontInfo.getPageObjectInstance().getFaceName(fontPtr);
                    path = AndroidFontInfo.getPageObjectInstance().getPath(fontPtr);
                    LogTool.d(TAG,"showLocalFont:"+ "isItalic: " + (italic == 0 ? "normal" : "Italic") +" isBold:"
                            + (bold == 0 ? "normal" : "Bold") + " isFixedWidth:"
                            + (fixedWidth == 0 ? "normal" : "FixedWidth") + " isVertical:"
                            + (vertical == 0 ? "normal" : "Vertical") + " familyName:" + familyName
                            + " faceName:" + faceName + " path:" + path);
                    // Example: a font with a charset count of 3 adds three records that differ
                    // only in their charset value.
                    for (int j = 0; j < charSetCount; j++) {
                        int charSet = AndroidFontInfo.getPageObjectInstance().getCharsetCount(fontPtr, j);
                        LogTool.d(TAG,"showLocalFont: charSet:"+charSet);
                        PDFFolderFont Pdffontfolder = new PDFFolderFont();
                        Pdffontfolder.setBold(bold);
                        Pdffontfolder.setCharset(charSet);
                        Pdffontfolder.setFaceName(faceName);
                        Pdffontfolder.setFamilyName(familyName);
                        Pdffontfolder.setFixedWidth(fixedWidth);
                        Pdffontfolder.setVertical(vertical);
                        // String.replace removes every occurrence of localPath. For example,
                        // /fonts/a.ttf scanned under /fonts gives /a.ttf, keeping the leading
                        // separator, whereas a localPath ending in a slash gives a.ttf.
                        Pdffontfolder.setFileName(path.replace(localPath, ""));
                        Pdffontfolder.setPath(path);
                        // Each record keeps the raw native font pointer, so records built from one
                        // font carry the same value.
                        Pdffontfolder.setFontInstance(fontPtr);
                        Pdffonts.add(Pdffontfolder);
                    }
                }
            } else {
                LogTool.d(TAG,"showLocalFont: 未找到字体");
            }
            LogTool.d("releaseAndroidFontEnum");
            // Records come back in enumeration order, grouped by font with that font's charsets in
            // index order.
            return Pdffonts;
        }
    }
}
