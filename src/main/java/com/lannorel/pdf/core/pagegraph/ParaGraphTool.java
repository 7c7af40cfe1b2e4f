/*
 * Wraps the native paragraph-editing calls of PageGraph, BaseSDK and PDFCore behind
 * null/zero/range checks, and runs each call under the global ObjectLock.class monitor so that
 * native page and document state is never touched from two threads at once. A paragraph handle is
 * obtained per page through a logical-structure analyser, which is cached on the PDFPage record
 * together with paragraph rectangles. Later calls pass that handle as pageGraph to query carets,
 * boxes, text and font attributes, or to insert, delete and restyle text. Page-space coordinates
 * from native boxes are mapped to view space through a caller-supplied pdfMatrix handle. Character
 * insertion tries the current font, then a local folder font, a native substitute font and finally
 * a per-charset default font.
 */
package com.lannorel.pdf.core.pagegraph;

import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.lannorel.pdf.core.ObjectLock;
import com.lannorel.pdf.core.base.BaseSDK;
import com.lannorel.pdf.core.base.BaseSDKTool;
import com.lannorel.pdf.core.document.PDFDocumentTool;
import com.lannorel.pdf.core.pdf.PDFCore;
import com.lannorel.pdf.core.pdf.PDFCoreTool;
import com.lannorel.pdf.model.PDFDocument;
import com.lannorel.pdf.model.PDFFolderFont;
import com.lannorel.pdf.model.PDFFont;
import com.lannorel.pdf.model.PDFPage;
import com.lannorel.pdf.utils.FontMap;
import com.lannorel.pdf.utils.Util;
import com.lannorel.pdf.utils.tool.FileTool;
import com.lannorel.pdf.utils.tool.LogTool;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton reached through getParaGraphInstance; it holds no editing state of its
 * own, so every paragraph, font and page value lives on the native side or on the PDFPage passed
 * in.
 */
public class ParaGraphTool {
    private static final String TAG = "ParaGraphTool";
    /**
     * Timestamp of the previous deleteChar call, used only to log the interval between deletions.
     * It is read and written outside the lock and shared by all callers of the singleton.
     */
    private long time;

    /**
     * Returns the holder's instance, which the JVM creates once on first access through class
     * initialisation.
     */
    public static ParaGraphTool getParaGraphInstance() {
        return ParaGraphTool.ParaGraphToolHolder.INSTANCE;
    }

    private ParaGraphTool() {

    }

    /**
     * Creates an empty paragraph at page point (X, Y) and returns its native handle, or 0 on a bad
     * argument or any failed step. Its box is sized from a standard Helvetica font: one font
     * height tall and ten font widths wide. The analyser comes from getLogicalStructAnalyser, so
     * the page is analysed first if it has not been already.
     */
    public long addParaGraph(PDFDocument pdfDocument, int pageIndex, float X, float Y) {
        synchronized (ObjectLock.class) {
            if (pdfDocument == null || pageIndex < 0) return 0;
            long analyser = getLogicalStructAnalyser(pdfDocument, pageIndex);
            if (analyser == 0) return 0;
            long staFont = PDFDocumentTool.getPDFDocumentToolInstance().addStaFont(pdfDocument.getNativeDocInstance(), "Helvetica", 4);
            if (staFont == 0) return 0;
            float height = BaseSDKTool.getBaseSDKToolInstance().getFontHeight(staFont);
            float width = BaseSDKTool.getBaseSDKToolInstance().getFontWidth(staFont) * 10;
            return PageGraph.getPageGraphInstance().newParagraphAt(analyser, X, Y, width, height);
        }
    }

    /**
     * Removes the character before the caret through the native backspace call and reports whether
     * the native result was positive. Time logging runs before the lock is taken.
     */
    public boolean deleteChar(long pageGraph, int caret) {
        LogTool.d(TAG, "删除字符 时间" + (System.currentTimeMillis() - time));
        time = System.currentTimeMillis();
        synchronized (ObjectLock.class) {
            if (pageGraph == 0 || caret < 0) return false;
            LogTool.d(TAG, "删除字符: " + caret);
            return PageGraph.getPageGraphInstance().backSpaceAtPageGraph(pageGraph, caret) > 0;
        }
    }

    /**
     * Removes the whole paragraph identified by textIndex from pageGraph; both handles must be
     * non-zero, and success means a positive native result.
     */
    public boolean deleteParaGraph(long pageGraph, long textIndex) {
        synchronized (ObjectLock.class) {
            if (pageGraph == 0 || textIndex == 0) return false;
            return PageGraph.getPageGraphInstance().deleteParagraph(pageGraph, textIndex) > 0;
        }
    }

    /**
     * Deletes the characters between the two carets. A reversed range (endCaret < startCaret) or a
     * negative start is rejected before any native call, so callers must order the carets
     * themselves.
     */
    public boolean deleteSelectChar(long pageGraph, int startCaret, int endCaret) {
        synchronized (ObjectLock.class) {
            if (pageGraph == 0 || startCaret < 0 || endCaret < startCaret) return false;
            LogTool.d(TAG, "删除区域内字符: startCaret " + startCaret + " endCaret " + endCaret);
            return PageGraph.getPageGraphInstance().deleteTextPageGraph(pageGraph, startCaret, endCaret) > 0;
        }
    }


    /**
     * Passing -1 for both carets asks the native side for the whole paragraph's text; a zero
     * handle yields "" rather than null.
     */
    public String getAllText(long pageGraph) {
        synchronized (ObjectLock.class) {
            if (pageGraph == 0) return "";
            return PageGraph.getPageGraphInstance().getTextPageGraph(pageGraph, -1, -1);
        }
    }

    /**
     * Hit-tests a page-space point against the paragraph and returns the native caret index, or -1
     * when the handle is 0.
     */
    public int getCaretAt(long pageGraph, float X, float Y) {
        synchronized (ObjectLock.class) {
            if (pageGraph == 0) return -1;
            return PageGraph.getPageGraphInstance().getCaretAtPageGraph(pageGraph, X, Y);
        }
    }

    /**
     * Builds a PDFFont describing the text at one caret. The native font handle is read first;
     * without it nothing else is queried and null is returned. Colour, size, italic and bold flags
     * are read separately, and the PDFFont built from the font handle is then overwritten with
     * these per-caret values, so the result reflects the caret's styling rather than the font's
     * defaults.
     */
    public PDFFont getCaretFontInfo(long pageGraph, int caret) {
        synchronized (ObjectLock.class) {
            if (pageGraph == 0 || caret < 0) return null;
            long fontPageGraph = PageGraph.getPageGraphInstance().getFontPageGraph(pageGraph, caret);
            if (fontPageGraph == 0) return null;
            int fontColorPageGraph = PageGraph.getPageGraphInstance().getFontColorPageGraph(pageGraph, caret);
            float fontSizePageGraph = PageGraph.getPageGraphInstance().getFontSizePageGraph(pageGraph, caret);
            int italicPageGraph = PageGraph.getPageGraphInstance().isItalicPageGraph(pageGraph, caret);
            int boldPageGraph = PageGraph.getPageGraphInstance().isBoldPageGraph(pageGraph, caret);
            PDFFont caretFontInfo = BaseSDKTool.getBaseSDKToolInstance().getCaretFontInfo(fontPageGraph);
            if (caretFontInfo == null) return null;
            caretFontInfo.setFontInstance(fontPageGraph);
            caretFontInfo.setFontColor(fontColorPageGraph);
            caretFontInfo.setFontSize(fontSizePageGraph);
            caretFontInfo.setCaretBold(boldPageGraph);
            caretFontInfo.setCaretItalic(italicPageGraph);
            return caretFontInfo;
        }
    }

    /**
     * Returns the two end points of the caret line in view coordinates, start first. Each array is
     * passed by value as input and then overwritten in place with the transformed point. Zero
     * handles give an empty list, and callers must check its size before indexing.
     */
    public List<PointF> getCaretPosition(long pageGraph, int caretIndex, long pdfMatrix) {
        synchronized (ObjectLock.class) {
            List<PointF> pointFList = new ArrayList<>();
            float[] start = new float[2];
            float[] end = new float[2];
            if (pageGraph == 0 || pdfMatrix == 0) return pointFList;
            PageGraph.getPageGraphInstance().getCaretPosPageGraph(pageGraph, caretIndex, start, end);
            PDFCore.getPDFCoreInstance().transformPointByMatrix(pdfMatrix, start[0], start[1], start);
            PDFCore.getPDFCoreInstance().transformPointByMatrix(pdfMatrix, end[0], end[1], end);
            LogTool.d(TAG, start[0] + "  " + start[1]);
            pointFList.add(new PointF(start[0], start[1]));
            pointFList.add(new PointF(end[0], end[1]));
            return pointFList;
        }
    }


    /**
     * Returns the native caret the paragraph currently treats as active, or -1 for a zero handle.
     */
    public int getCurrentCaret(long pageGraph) {
        synchronized (ObjectLock.class) {
            if (pageGraph == 0) return -1;
            return PageGraph.getPageGraphInstance().getCurrentCaretPageGraph(pageGraph);
        }
    }


    /**
     * Finds the first caret of the paragraph: hit-tests the fourth corner pair of the bounding box
     * (the pair getParaEditorPosition treats as left-top) and then walks left with headCaret until
     * the native side reports a head caret. The flag read after the walk feeds only the log.
     */
    public int getFirstParaCursor(long pageGraph) {
        synchronized (ObjectLock.class) {
            if (pageGraph == 0) return -1;
            float[] pos = getParaEditorOriginPosition(pageGraph);
            int origin = PageGraph.getPageGraphInstance().getCaretAtPageGraph(pageGraph, pos[6], pos[7]);
            int caret = origin;
            int headerCaret = PageGraph.getPageGraphInstance().isHeaderCaretPageGraph(pageGraph, caret);
            LogTool.d(TAG, "origin" + origin);
            LogTool.d(TAG, "originheaderCaretPageGraph " + (headerCaret > 0));
            caret = headCaret(pageGraph, caret, headerCaret);
            headerCaret = PageGraph.getPageGraphInstance().isHeaderCaretPageGraph(pageGraph, caret);
            LogTool.d(TAG, caret);
            LogTool.d(TAG, "headerCaretPageGraph " + (headerCaret > 0));
            return caret;
        }

    }

    /**
     * Mirror of getFirstParaCursor: hit-tests the second corner pair of the bounding box and walks
     * right with tailCaret until a tail caret is reported. The variable named headerCaret here
     * holds the tail flag.
     */
    public int getLastParaCursor(long pageGraph) {
        synchronized (ObjectLock.class) {
            if (pageGraph == 0) return -1;
            float[] pos = getParaEditorOriginPosition(pageGraph);
            int origin = PageGraph.getPageGraphInstance().getCaretAtPageGraph(pageGraph, pos[2], pos[3]);
            int caret = origin;
            int headerCaret = PageGraph.getPageGraphInstance().isTailCaretPageGraph(pageGraph, caret);
            LogTool.d(TAG, "origin" + origin);
            LogTool.d(TAG, "originisTailCaretPageGraph " + (headerCaret > 0));
            caret = tailCaret(pageGraph, caret, headerCaret);
            headerCaret = PageGraph.getPageGraphInstance().isTailCaretPageGraph(pageGraph, caret);
            LogTool.d(TAG, caret);
            LogTool.d(TAG, "isTailCaretPageGraph " + (headerCaret > 0));
            return caret;
        }
    }

    /**
     * Tries to insert the character with a local folder font that matches the requested charset;
     * true only when a font was registered, contains the character and the insert returned a
     * positive value. Bold and italic are folded into fontType: both gives 3, bold alone 1, italic
     * alone 2, neither 0.
     */
    public boolean getLocalFont(int charset, PDFFont font, List<PDFFolderFont> localFontList, long nativeDocInstance, char unicode, long pageGraph, int caret) {
        synchronized (ObjectLock.class) {
            if (nativeDocInstance == 0 || pageGraph == 0) return false;
            int bold = font.getCaretBold();
            int italic = font.getCaretItalic();
            int fontType = 0;
            if (bold > 0 && italic > 0)
                fontType = 3;
            else if (bold > 0)
                fontType = 1;
            else if (italic > 0)
                fontType = 2;
            else
                fontType = 0;
            PDFFolderFont folderFont = null;
            List<PDFFolderFont> folderFontList = new ArrayList<>();
            // For charset 238 the first local font whose path contains "arial" is taken and no
            // extra fonts are collected. Every other charset goes through the FontMap lookup
            // below.
            if (charset == 238) {
                for (PDFFolderFont localFont : localFontList) {
                    if (localFont.getPath().contains("arial")) {
                        folderFont = localFont;
                        break;
                    }
                }
            } else {
                // A char type of -1 means FontMap has no local font name for this font, so the
                // method gives up before scanning the list.
                int charType = FontMap.getLocalCharType(font);
                if (charType == -1) return false;
                String localFontString = FontMap.getLocalFontString(charType);
                LogTool.d(TAG, "getLocalFont " + localFontString);
                // A file name equal to the mapped name becomes the primary font, and a later exact
                // match replaces an earlier one. File names that merely contain the mapped name
                // are gathered so they can be registered with the document as well.
                for (PDFFolderFont localFont : localFontList) {
                    String fileNameNoExtension = FileTool.getFileNameNoExtension(localFont.getPath());
                    if (localFontString.equals(fileNameNoExtension))
                        folderFont = localFont;
                    else if (fileNameNoExtension.contains(localFontString))
                        folderFontList.add(localFont);
                }
            }
            // Only the primary font's document instance is checked for the character and used for
            // insertion. The extra fonts are registered for their side effect on the document, and
            // their results are ignored.
            if (folderFont != null && folderFont.getFontInstance() != 0) {
                LogTool.d(TAG, "getLocalFont folderFont " + folderFont);
                long instance = PDFDocumentTool.getPDFDocumentToolInstance().addFolderFont(nativeDocInstance, folderFont.getFontInstance(), charset);
                if (folderFontList.size() > 0)
                    for (PDFFolderFont localFont : folderFontList)
                        if (localFont != null && localFont.getFontInstance() != 0)
                            PDFDocumentTool.getPDFDocumentToolInstance().addFolderFont(nativeDocInstance, localFont.getFontInstance(), charset);
                if (instance != 0) {
                    if (BaseSDKTool.getBaseSDKToolInstance().isCharContain(instance, unicode)) {
                        Log.d(TAG, "getLocalFont: code: 包含文字");
                        boolean b = insertParaGraph(pageGraph, caret, instance, font.getFontSize(), font.getFontColor(), String.valueOf(unicode), fontType, 0, 0) > 0;
                        Log.d(TAG, "getLocalFont: code: 包含文字 是否插入成功 " + b);
                        return b;
                    }
                    Log.d(TAG, "getLocalFont: code: 不包含文字");
                } else {
                    LogTool.d(TAG, "getLocalFont folderFont fontInstance null");
                }
            } else {
                LogTool.d(TAG, "getLocalFont folderFont null");
            }
            return false;
        }
    }

    /**
     * Returns the page's logical-structure analyser, creating and analysing one on first use. Page
     * info is fetched before the lock is taken. A cached non-zero analyser is returned straight
     * away. A new analyser is returned to the caller whatever doAnalyse reports, but it is stored
     * on the page, with the analysed flag set, only when doAnalyse returns a positive value, so a
     * failed analysis is repeated on the next call.
     */
    public long getLogicalStructAnalyser(PDFDocument pdfDocument, int pageIndex) {
        if (pdfDocument == null || pageIndex < 0) return 0;
        PDFPage info = PDFCoreTool.getInstance().getSelectPageInfo(pdfDocument, pageIndex, true);
        long nativePagesPtr = info.nativePagesPtr;
        synchronized (ObjectLock.class) {
            if (nativePagesPtr == 0) return 0;
            if (info.getLogicalStructAnalyser() != 0) return info.getLogicalStructAnalyser();
            long logicalStructAnalyser = BaseSDK.getBaseSDKInstance().createLogicalStructAnalyser();
            if (PageGraph.getPageGraphInstance().doAnalyse(logicalStructAnalyser, nativePagesPtr) > 0) {
                info.setLogicalStructAnalyser(logicalStructAnalyser);
                info.setLogicalStructAnalysed(true);
            }
            return logicalStructAnalyser;
        }

    }

    /**
     * Fills an 8-float array with the paragraph's bounding box as four (x, y) corner pairs in page
     * space. For a zero handle the freshly allocated array, all zeros, is returned.
     */
    public float[] getParaEditorOriginPosition(long pageGraph) {
        synchronized (ObjectLock.class) {
            float[] bbox = new float[8];
            if (pageGraph == 0) return bbox;
            PageGraph.getPageGraphInstance().getBBoxPageGraph(pageGraph, bbox);
            return bbox;
        }
    }

    /**
     * Finds the paragraph under page point (X, Y) and returns a two-element array: its view-space
     * RectF and the paragraph handle as a Long. Failure returns an empty RectF and 0L, so callers
     * must cast both entries and check the handle for 0.
     */
    public Object[] getParaEditorPoint(PDFDocument pdfDocument, int pageIndex, float X, float Y, long pdfMatrix) {
        synchronized (ObjectLock.class) {
            if (pdfDocument == null || pageIndex < 0 || pdfMatrix == 0) return new Object[]{new RectF(), 0l};
            PDFCoreTool.getInstance().getSelectPageInfo(pdfDocument, pageIndex, true);
            long logicalStructAnalyser = getLogicalStructAnalyser(pdfDocument, pageIndex);
            if (logicalStructAnalyser == 0) return new Object[]{new RectF(), 0l};
            long paragraph = PageGraph.getPageGraphInstance().getParagraph(logicalStructAnalyser, X, Y);
            LogTool.d(TAG, "logicalStructAnalyser: " + logicalStructAnalyser + " paragraph " + paragraph);
            RectF paraEditorPosition = getParaEditorPosition(paragraph, pdfMatrix);

            return new Object[]{paraEditorPosition, paragraph};
        }
    }

    /**
     * Maps the paragraph box to view space. Each of the four corner pairs is transformed, and the
     * RectF takes left and top from the fourth pair, right from the x of the third pair and bottom
     * from the y of the second pair. A zero handle or matrix gives an empty RectF.
     */
    public RectF getParaEditorPosition(long paragraph, long pdfMatrix) {
        synchronized (ObjectLock.class) {
            if (paragraph == 0 || pdfMatrix == 0) return new RectF();
            float[] pointLT = new float[2];
            float[] pointRT = new float[2];
            float[] pointRB = new float[2];
            float[] pointLB = new float[2];
            float[] origin = getParaEditorOriginPosition(paragraph);
            PDFCore.getPDFCoreInstance().transformPointByMatrix(pdfMatrix, origin[0], origin[1], pointRT);
            PDFCore.getPDFCoreInstance().transformPointByMatrix(pdfMatrix, origin[2], origin[3], pointRB);
            PDFCore.getPDFCoreInstance().transformPointByMatrix(pdfMatrix, origin[4], origin[5], pointLB);
            PDFCore.getPDFCoreInstance().transformPointByMatrix(pdfMatrix, origin[6], origin[7], pointLT);
            return new RectF(pointLT[0], pointLT[1], pointLB[0], pointRB[1]);
        }
    }

    /**
     * Returns view-space rectangles for every paragraph on the page, building a cache on the
     * PDFPage the first time. A negative editor count marks the cache as not yet built.
     */
    public List<RectF> getParaInfo(PDFDocument pdfDocument, long pdfMatrix, int page) {
        synchronized (ObjectLock.class) {
            if (pdfDocument == null || pdfMatrix == 0 || page < 0) return new ArrayList<>();
            PDFPage info = PDFCoreTool.getInstance().getSelectPageInfo(pdfDocument, page, true);
            int editorCount = info.getEditorCount();
            if (editorCount < 0) {
                long logicalStructAnalyser = getLogicalStructAnalyser(pdfDocument, page);
                if (logicalStructAnalyser == 0) return new ArrayList<>();
                int totalParaCount = PageGraph.getPageGraphInstance().getParagraphCount(logicalStructAnalyser);
                List<float[]> floatsList = new ArrayList<>();
                List<RectF> rectList = new ArrayList<>();
                List<Long> analyserParagraphList = new ArrayList<>();
                // For each paragraph index the handle and its rectangle are stored in parallel
                // lists, so position i in the editor paragraph list and in the rectangle list
                // refer to the same paragraph.
                for (int i = 0; i < totalParaCount; i++) {
                    long paragraph = PageGraph.getPageGraphInstance().getParagraph(logicalStructAnalyser, i);
                    analyserParagraphList.add(paragraph);
                    RectF paraEditorPosition = getParaEditorPosition(paragraph, pdfMatrix);
                    floatsList.add(new float[]{paraEditorPosition.left, paraEditorPosition.top, paraEditorPosition.right, paraEditorPosition.bottom});
                    rectList.add(paraEditorPosition);
                }
                // Storing the count ends the negative state, so later calls take the cached
                // branch. The stored rectangles were computed with this call's pdfMatrix, and
                // later calls ignore their own matrix.
                info.setLogicalStructAnalyser(logicalStructAnalyser);
                info.setEditorCount(totalParaCount);
                info.setEditorPara(analyserParagraphList);
                info.setEditorRectF(floatsList);
                return rectList;
            } else {
                // Cache hit: RectFs are rebuilt from the stored left, top, right, bottom arrays
                // without any native call.
                List<float[]> editorRectFList = info.getEditorRectF();
                List<RectF> rectList = new ArrayList<>();
                for (float[] floats : editorRectFList)
                    rectList.add(new RectF(floats[0], floats[1], floats[2], floats[3]));
                return rectList;
            }
        }
    }


    /**
     * Returns one view-space rectangle per native selection box covering the caret range. Each box
     * is read as four corner pairs and assembled the same way as getParaEditorPosition. Zero
     * handles give an empty list, and a native count of 0 or less also leaves it empty.
     */
    public List<RectF> getSelectRect(long pageGraph, int startCaret, int endCaret, long pdfMatrix) {
        synchronized (ObjectLock.class) {
            List<RectF> pointFList = new ArrayList<>();
            if (pageGraph == 0 || pdfMatrix == 0) return pointFList;
            int count = PageGraph.getPageGraphInstance().countSelBoxPageGraph(pageGraph, startCaret, endCaret);
            LogTool.d(TAG, "count " + count);
            for (int i = 0; i < count; i++) {
                float[] bbox = new float[8];
                float[] pointLT = new float[2];
                float[] pointRT = new float[2];
                float[] pointRB = new float[2];
                float[] pointLB = new float[2];
                PageGraph.getPageGraphInstance().getSelBoxPageGraph(pageGraph, i, bbox);
                PDFCore.getPDFCoreInstance().transformPointByMatrix(pdfMatrix, bbox[0], bbox[1], pointRT);
                PDFCore.getPDFCoreInstance().transformPointByMatrix(pdfMatrix, bbox[2], bbox[3], pointRB);
                PDFCore.getPDFCoreInstance().transformPointByMatrix(pdfMatrix, bbox[4], bbox[5], pointLB);
                PDFCore.getPDFCoreInstance().transformPointByMatrix(pdfMatrix, bbox[6], bbox[7], pointLT);
                pointFList.add(new RectF(pointLT[0], pointLT[1], pointLB[0], pointRB[1]));
            }
            return pointFList;
        }
    }

    /**
     * Same native text call as getAllText, but limited to the given caret range; the range is
     * passed through without ordering or sign checks.
     */
    public String getSelectText(long pageGraph, int startCaret, int endCaret) {
        synchronized (ObjectLock.class) {
            if (pageGraph == 0) return "";
            return PageGraph.getPageGraphInstance().getTextPageGraph(pageGraph, startCaret, endCaret);
        }
    }

    /**
     * Walks left one caret at a time until the native side reports a head caret. If the
     * headerCaret argument is already positive, the caret is returned unchanged without any native
     * call. A zero handle returns 0.
     */
    public int headCaret(long pageGraph, int caret, int headerCaret) {
        synchronized (ObjectLock.class) {
            if (pageGraph == 0) return 0;
            // Step left until the native side reports a head caret
            while (headerCaret <= 0) {
                caret = PageGraph.getPageGraphInstance().getNextCaretPageGraph(pageGraph, caret, PageGraph.PDF_CARET_LEFT);
                headerCaret = PageGraph.getPageGraphInstance().isHeaderCaretPageGraph(pageGraph, caret);
            }
            return caret;
        }
    }

    /**
     * Inserts one character at the caret, choosing a font that can draw it. With no caret font, a
     * fresh PDFFont carrying the character's charset is used: a local font is tried first, then a
     * substitute for a standard font mapped from that PDFFont, then the charset default. With a
     * caret font, the character goes in directly when that font contains it. Otherwise the same
     * local, substitute and default chain runs, with the substitute searched from the caret font's
     * own instance.
     */
    public void insertCharS(List<PDFFolderFont> localFontList, long nativeDocInstance, long pageGraph, int caret, PDFFont charFont, char unicode) {
        synchronized (ObjectLock.class) {
            if (pageGraph == 0 || nativeDocInstance == 0) return;
            if (charFont == null) {
                LogTool.d(TAG, "insertChar: code: 什么也没有  插入默认字体");
                LogTool.d(TAG, "unicode " + (int) unicode);
                PDFFont pdfFont = new PDFFont();
                int code = 0;
                // The charset derived from the character drives every later choice: the local-font
                // match, the substitute search and the default-font branch.
                int charset = Util.charSetFromUnicode(unicode);
                pdfFont.setCharset(charset);
                Log.d(TAG, "insertChar: code: 不包含 charset " + charset);
                boolean localFont = getLocalFont(charset, pdfFont, localFontList, nativeDocInstance, unicode, pageGraph, caret);
                if (localFont) return;
                String staFontString = FontMap.getStaFontString(FontMap.getCharType(pdfFont.getFaceName(), pdfFont));
                long staFont = PDFDocumentTool.getPDFDocumentToolInstance().addStaFont(nativeDocInstance, staFontString, 4);
                long substFont = BaseSDKTool.getBaseSDKToolInstance().findSubstFont(staFont, charset);
                if (substFont != 0) {
                    Log.d(TAG, "insertChar: code: 不包含 找到替代字体");
                    boolean charContain = BaseSDKTool.getBaseSDKToolInstance().isCharContain(substFont, unicode);
                    if (charContain) {
                        Log.d(TAG, "insertChar: code: 不包含 找到替代字体  替代字体包含文字 faceName " + BaseSDKTool.getBaseSDKToolInstance().getCaretFontInfo(substFont).getFaceName());
                        // A size of 0 or less on the fresh font is replaced by 14 inside
                        // insertParaGraph, and both trailing type arguments are 0 here.
                        insertParaGraph(pageGraph, caret, substFont, pdfFont.getFontSize(), pdfFont.getFontColor(), String.valueOf(unicode), pdfFont.getFontType(), code, code);
                    } else {
                        Log.d(TAG, "insertChar: code: 不包含 找到替代字体  替代字体不包含文字 插入默认字体");
                        insertDefaultFont(charset, pdfFont, localFontList, nativeDocInstance, unicode, pageGraph, caret);
                    }
                } else {
                    Log.d(TAG, "insertChar: code: 不包含 未找到替代字体  插入默认字体");
                    insertDefaultFont(charset, pdfFont, localFontList, nativeDocInstance, unicode, pageGraph, caret);
                }
            } else {
                // Same bold and italic encoding as getLocalFont: 1 for bold only, 2 for italic
                // only, 3 for both, 0 for neither.
                int code = 0;
                int bold = charFont.getCaretBold();
                int italic = charFont.getCaretItalic();
                if (bold > 0 && italic <= 0)
                    code = 1;
                else if (bold <= 0 && italic > 0)
                    code = 2;
                else if (bold > 0)
                    code = 3;
                LogTool.d(TAG, "insertChar before fontType " + code);
                LogTool.d(TAG, "insertChar before 字体 " + charFont.toString());
                LogTool.d(TAG, "insertChar before unicode " + (int) unicode);
                // Fast path: the caret's current font already has a glyph for the character, so no
                // font search is needed and the style of the surrounding text is kept.
                boolean charContain = BaseSDKTool.getBaseSDKToolInstance().isCharContain(charFont.getFontInstance(), unicode);
                if (charContain) {
                    boolean b = insertParaGraph(pageGraph, caret, charFont.getFontInstance(), charFont.getFontSize(), charFont.getFontColor(), String.valueOf(unicode), code, 0, 0) > 0;
                    LogTool.d(TAG, "insertCharS 插入文字 " + b + " 字体 " + charFont.getBaseFontName() + " " + charFont.getFaceName() + " 文字 " + unicode + " charset " + charFont.getCharset() + " fontType " + code);
                } else {
                    Log.d(TAG, "insertChar: code: 不包含");
                    int charset = Util.charSetFromUnicode(unicode);
                    Log.d(TAG, "insertChar: code: 不包含 charset " + charset);
                    boolean localFont = getLocalFont(charset, charFont, localFontList, nativeDocInstance, unicode, pageGraph, caret);
                    if (localFont) return;
                    long substFont = BaseSDKTool.getBaseSDKToolInstance().findSubstFont(charFont.getFontInstance(), charset);
                    if (substFont != 0) {
                        Log.d(TAG, "insertChar: code: 不包含 找到替代字体");
                        charContain = BaseSDKTool.getBaseSDKToolInstance().isCharContain(substFont, unicode);
                        if (charContain) {
                            Log.d(TAG, "insertChar: code: 不包含 找到替代字体  替代字体包含文字");
                            insertParaGraph(pageGraph, caret, substFont, charFont.getFontSize(), charFont.getFontColor(), String.valueOf(unicode), code, 0, 0);
                        } else {
                            Log.d(TAG, "insertChar: code: 不包含 找到替代字体  替代字体不包含文字 插入默认字体");
                            insertDefaultFont(charset, charFont, localFontList, nativeDocInstance, unicode, pageGraph, caret);
                        }
                    } else {
                        Log.d(TAG, "insertChar: code: 不包含 未找到替代字体  插入默认字体");
                        insertDefaultFont(charset, charFont, localFontList, nativeDocInstance, unicode, pageGraph, caret);
                    }
                }
            }
        }
    }

    /**
     * Last fallback of insertCharS: picks a default font by charset and inserts only if that font
     * contains the character. If no font is found, or the font lacks the glyph, nothing is
     * inserted and nothing is reported to the caller.
     */
    public void insertDefaultFont(int charset, PDFFont charFont, List<PDFFolderFont> localFontList, long nativeDocInstance, char unicode, long pageGraph, int caret) {
        synchronized (ObjectLock.class) {
            if (nativeDocInstance == 0 || pageGraph == 0) return;
            long instance = 0;
            int bold = charFont.getCaretBold();
            int italic = charFont.getCaretItalic();
            int fontType = 0;
            if (bold > 0 && italic > 0)
                fontType = 3;
            else if (bold > 0)
                fontType = 1;
            else if (italic > 0)
                fontType = 2;
            else
                fontType = 0;
            // These three charsets use scored matching of local CJK fonts, charset 238 uses the
            // first local "arial" font, and every other charset gets a standard font named by
            // FontMap from the face name.
            if (charset == 134 || charset == 129 || charset == 128) {
                instance = selectNeededFont(charFont, localFontList, nativeDocInstance, charset);
            } else if (charset == 238) {
                instance = selectEastEurope(localFontList, nativeDocInstance);
            } else {
                String staFontString = FontMap.getStaFontString(FontMap.getCharType(charFont.getFaceName(), charFont));
                LogTool.d(TAG, "staFontString " + staFontString);
                instance = PDFDocumentTool.getPDFDocumentToolInstance().addStaFont(nativeDocInstance, staFontString, 4);
            }
            if (instance != 0) {
                boolean charContain = BaseSDKTool.getBaseSDKToolInstance().isCharContain(instance, unicode);
                if (charContain) {
                    insertParaGraph(pageGraph, caret, instance, charFont.getFontSize(), charFont.getFontColor(), String.valueOf(unicode), fontType, 0, 0);
                }
            }
        }
    }

    /**
     * Single entry point for native text insertion; the other insert paths in this class end here.
     * It returns 0 when the handle or font is 0, the string is empty or null, or the caret is
     * negative. Otherwise it returns the native result, with a non-positive font size replaced by
     * 14 first.
     */
    public int insertParaGraph(long pageGraph, int caret, long charFont, float fontSize, int fontColor, String str, int fontType, int type1, int type2) {
        synchronized (ObjectLock.class) {
            if (pageGraph == 0 || charFont == 0 || TextUtils.isEmpty(str) || caret < 0)
                return 0;
            if (fontSize <= 0)
                fontSize = 14;
            return PageGraph.getPageGraphInstance().insertTextPageGraph(pageGraph, caret, charFont, fontSize, fontColor, str, fontType, type1, type2);
        }
    }

    /**
     * Shifts the whole paragraph by (X, Y) through the native offset call; a zero handle is
     * ignored.
     */
    public void moveTextParaGraph(long pageGraph, float X, float Y) {
        synchronized (ObjectLock.class) {
            if (pageGraph != 0) {
                PageGraph.getPageGraphInstance().offsetPageGraph(pageGraph, X, Y);
            }
        }

    }

    /**
     * Inserts a paragraph break at the caret; a positive native result counts as success.
     */
    public boolean newLine(long pageGraph, int caret) {
        synchronized (ObjectLock.class) {
            if (pageGraph == 0 || caret < 0) return false;
            LogTool.d(TAG, "插入换行: caret " + caret);
            return PageGraph.getPageGraphInstance().insertReturnPageGraph(pageGraph, caret) > 0;
        }
    }

    /**
     * Changes the paragraph's layout width from the given caret. Neither width nor caret is
     * validated here, only the handle.
     */
    public void reSizeParaGraph(long pageGraph, float width, int caret) {
        synchronized (ObjectLock.class) {
            if (pageGraph != 0) {
                PageGraph.getPageGraphInstance().resizeWidthPageGraph(pageGraph, caret, width);

            }
        }
    }

    /**
     * Re-applies the last undone edit on the native side; a zero handle is a no-op.
     */
    public void redo(long pageGraph) {
        synchronized (ObjectLock.class) {
            if (pageGraph != 0)
                PageGraph.getPageGraphInstance().reDoPageGraph(pageGraph);
        }
    }

    /**
     * Registers the first local font whose path contains "arial" and returns its document
     * instance, or 0. It takes no lock of its own and relies on callers holding ObjectLock.class.
     * The font is registered with its own charset, unlike getLocalFont, which passes the requested
     * one.
     */
    public long selectEastEurope(List<PDFFolderFont> localFontList, long nativeDocInstance) {
        if (nativeDocInstance == 0 || localFontList == null) return 0;
        PDFFolderFont folderFont = new PDFFolderFont();
        for (PDFFolderFont localFont : localFontList) {
            if (localFont.getPath().contains("arial")) {
                folderFont = localFont;
                break;
            }
        }
        if (folderFont.getFontInstance() != 0) {
            LogTool.d(TAG, "insertChar: 插入本地字体 " + "documentInstance" + nativeDocInstance + " FontInstance " + folderFont.getFontInstance() + " Charset" + folderFont.getCharset() + " name " + folderFont.getFileName());
            long instance = PDFDocumentTool.getPDFDocumentToolInstance().addFolderFont(nativeDocInstance, folderFont.getFontInstance(), folderFont.getCharset());
            LogTool.d(TAG, "insertChar: 插入本地字体状态：" + (instance != 0));
            return instance;
        }
        Log.d(TAG, "insertChar: 未找到可插入字体");
        return 0;
    }

    /**
     * Picks the best local CJK font for the requested charset and registers it with the document.
     * charFont's charset is overwritten first, so the comparison below and the caller both see the
     * requested charset.
     */
    public long selectNeededFont(PDFFont charFont, List<PDFFolderFont> localFontList, long nativeDocInstance, int charset) {
        synchronized (ObjectLock.class) {
            if (nativeDocInstance == 0 || charFont == null || localFontList == null) return 0;
            charFont.setCharset(charset);
            PDFFolderFont folderFont = new PDFFolderFont();
            int code = -1;
            // Score CJK fonts of the same charset by family, face, italic and bold match; keep the best
            for (PDFFolderFont localFont : localFontList) {
                // Scoring: family-name containment either way adds 16, face-name containment adds
                // 8, and matching italic and bold flags add 2 each, for a maximum of 28. Fonts
                // whose path lacks "cjk"/"CJK" or whose charset differs score -1. Example: family
                // plus bold scores 18 and beats face, italic and bold at 12. Because the
                // comparison is strictly greater, the first font keeps a tie.
                int level = 0;
                if ((localFont.getPath().contains("cjk") || localFont.getPath().contains("CJK")) && localFont.getCharset() == charFont.getCharset()) {
                    if (charFont.getFamilyName().contains(localFont.getFamilyName()) || localFont.getFamilyName().contains(charFont.getFamilyName()))
                        level += 0x10;
                    if (charFont.getFaceName().contains(localFont.getFaceName()) || localFont.getFaceName().contains(charFont.getFaceName()))
                        level += 0x08;
                    if (charFont.getCaretItalic() == localFont.getItalic())
                        level += 0x02;
                    if (charFont.getCaretBold() == localFont.getBold())
                        level += 0x02;
                } else {
                    level = -1;
                }
                if (level > code) {
                    code = level;
                    folderFont = localFont;
                }
            }
            // A best score of -1 means no candidate qualified, which also covers an empty list;
            // then 0 is returned without registering anything.
            if (code >= 0 && folderFont.getFontInstance() != 0) {
                LogTool.d(TAG, "insertChar: 插入本地字体 " + "documentInstance" + nativeDocInstance + " FontInstance " + folderFont.getFontInstance() + " Charset" + folderFont.getCharset() + " name " + folderFont.getFileName());
                long instance = PDFDocumentTool.getPDFDocumentToolInstance().addFolderFont(nativeDocInstance, folderFont.getFontInstance(), folderFont.getCharset());
                LogTool.d(TAG, "insertChar: 插入本地字体状态：" + (instance != 0));
                return instance;
            }
            Log.d(TAG, "insertChar: 未找到可插入字体");
            return 0;

        }
    }

    /**
     * Applies bold to the caret range on the native side; the range guards match the other
     * setSelectCaret methods, and a positive native result counts as success.
     */
    public boolean setSelectCaretBold(long pageGraph, int startCaret, int endCaret) {
        synchronized (ObjectLock.class) {
            if (pageGraph == 0 || startCaret < 0 || endCaret < startCaret)
                return false;
            return PageGraph.getPageGraphInstance().setBoldPageGraph(pageGraph, startCaret, endCaret) > 0;
        }
    }

    /**
     * Applies the native font handle to the caret range; a zero font handle is rejected along with
     * a bad range.
     */
    public boolean setSelectCaretFont(long pageGraph, int startCaret, int endCaret, long pdfFont) {
        synchronized (ObjectLock.class) {
            if (pageGraph == 0 || startCaret < 0 || endCaret < startCaret || pdfFont == 0)
                return false;
            return PageGraph.getPageGraphInstance().setFontPageGraph(pageGraph, startCaret, endCaret, pdfFont) > 0;
        }
    }

    /**
     * Sets the font size for the caret range; the size value is passed through unchecked.
     */
    public boolean setSelectCaretFontSize(long pageGraph, int startCaret, int endCaret, float size) {
        synchronized (ObjectLock.class) {
            if (pageGraph == 0 || startCaret < 0 || endCaret < startCaret)
                return false;
            return PageGraph.getPageGraphInstance().setFontSizePageGraph(pageGraph, startCaret, endCaret, size) > 0;
        }
    }

    /**
     * Applies italic to the caret range with the same guards and success rule as
     * setSelectCaretBold.
     */
    public boolean setSelectCaretItalic(long pageGraph, int startCaret, int endCaret) {
        synchronized (ObjectLock.class) {
            if (pageGraph == 0 || startCaret < 0 || endCaret < startCaret)
                return false;
            return PageGraph.getPageGraphInstance().setItalicPageGraph(pageGraph, startCaret, endCaret) > 0;
        }
    }

    /**
     * Sets the text colour for the caret range; the int colour is passed straight to the native
     * side.
     */
    public boolean setSelectCaretsColor(long pageGraph, int startCaret, int endCaret, int color) {
        synchronized (ObjectLock.class) {
            if (pageGraph == 0 || startCaret < 0 || endCaret < startCaret)
                return false;
            return PageGraph.getPageGraphInstance().setTextColorPageGraph(pageGraph, startCaret, endCaret, color) > 0;
        }
    }

    /**
     * Right-hand counterpart of headCaret: steps right until isTailCaretPageGraph is positive,
     * returns the caret at once when the flag passed in is already positive, and returns 0 for a
     * zero handle.
     */
    public int tailCaret(long pageGraph, int caret, int tailCaret) {
        synchronized (ObjectLock.class) {
            if (pageGraph == 0) return 0;
            // Step right until the native side reports a tail caret
            while (tailCaret <= 0) {
                caret = PageGraph.getPageGraphInstance().getNextCaretPageGraph(pageGraph, caret, PageGraph.PDF_CARET_RIGHT);
                tailCaret = PageGraph.getPageGraphInstance().isTailCaretPageGraph(pageGraph, caret);
            }
            return caret;
        }
    }

    /**
     * Reverts the last edit on the native side; a zero handle is a no-op.
     */
    public void undo(long pageGraph) {
        synchronized (ObjectLock.class) {
            if (pageGraph != 0)
                PageGraph.getPageGraphInstance().unDoPageGraph(pageGraph);
        }
    }

    /**
     * Returns the current caret range as a two-element array filled by the native side; with a
     * zero handle both entries stay 0.
     */
    public int[] updateChangeGraph(long pageGraph) {
        synchronized (ObjectLock.class) {
            int[] ints = new int[2];
            if (pageGraph != 0) {
                PageGraph.getPageGraphInstance().getCurrentCaretRangePageGraph(pageGraph, ints);
            }
            return ints;
        }

    }

    /**
     * Initialisation-on-demand holder: INSTANCE is created when this nested class is first loaded,
     * which happens on the first getParaGraphInstance call.
     */
    private static class ParaGraphToolHolder {
        public static final ParaGraphTool INSTANCE = new ParaGraphTool();
    }


}
