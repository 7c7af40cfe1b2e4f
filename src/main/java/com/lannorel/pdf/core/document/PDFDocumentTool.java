/*
 * Caches font handles that pdfsdk adds to a document, so repeated requests for the same source
 * font handle or font name reuse the first non-zero result instead of adding the font again.
 * Lookups and inserts happen while holding the lock on ObjectLock.class, and cleanAddFont empties
 * both caches.
 */
package com.lannorel.pdf.core.document;

import com.lannorel.pdf.core.ObjectLock;

import java.util.HashMap;

public class PDFDocumentTool {

    /**
     * Maps a source font handle to the handle addFolderFont returned for it; only non-zero results
     * are stored.
     */
    private HashMap<Long, Long> addedFont;

    /**
     * Maps a font name to the handle addStdFont returned for it; only non-zero results are stored.
     */
    private HashMap<String, Long> addedStaFont;


    private PDFDocumentTool() {
        addedFont = new HashMap<>();
        addedStaFont = new HashMap<>();
    }


    private static class PDFDocumentToolHolder {
        public static final PDFDocumentTool INSTANCE = new PDFDocumentTool();
    }

    public static PDFDocumentTool getPDFDocumentToolInstance() {
        return PDFDocumentToolHolder.INSTANCE;
    }

    /**
     * Returns 0 if either handle is 0. On a cache hit it returns the stored handle; on a miss it
     * calls native addFolderFont, and a 0 result is not cached, so the next call for that font
     * tries again.
     */
    public long addFolderFont(long doc, long font, int bNew) {
        synchronized (ObjectLock.class) {
            if (doc == 0 || font == 0) return 0;
            for (Long fontSrc : addedFont.keySet()) {
                if (font == fontSrc) {
                    Long foldFont = addedFont.get(fontSrc);
                    if (foldFont != null && foldFont != 0) {
                        return foldFont;
                    }
                }
            }
            long foldFont = PDFDocument.getPageObjectInstance().addFolderFont(doc, font, bNew);
            if (foldFont != 0) {
                addedFont.put(font, foldFont);
                return foldFont;
            } else {
                return foldFont;
            }
        }
    }

    public void cleanAddFont() {
        addedFont.clear();
        addedStaFont.clear();
    }

    /**
     * Same caching as addFolderFont, but keyed by the name string compared with equals, and bNew
     * is passed on as the charSet argument of addStdFont.
     */
    public long addStaFont(long doc, String fontPath, int bNew) {
        synchronized (ObjectLock.class) {
            if (doc == 0) return 0;
            for (String fontSrc : addedStaFont.keySet()) {
                if (fontPath.equals(fontSrc)) {
                    Long foldFont = addedStaFont.get(fontSrc);
                    if (foldFont != null && foldFont != 0) {
                        return foldFont;
                    }
                }
            }
            long addStdFont = PDFDocument.getPageObjectInstance().addStdFont(doc, fontPath, bNew);
            if (addStdFont != 0) {
                addedStaFont.put(fontPath, addStdFont);
                return addStdFont;
            } else {
                return addStdFont;
            }
        }
    }


}
