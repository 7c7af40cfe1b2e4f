/*
 * Declares native operations on a page graph handle from pdfsdk: hit-testing and caret movement,
 * inserting and deleting text, adding and removing paragraphs, styling text ranges, moving and
 * resizing, undo and redo, and analysis with a logical struct analyser. Positions are int carets,
 * ranges are given as a start and an end caret, and several queries write their results into
 * arrays the caller allocates. The single instance is created lazily through getPageGraphInstance.
 */
package com.lannorel.pdf.core.pagegraph;

public class PageGraph {


    /**
     * Caret direction values: left and up are negative, right and down positive, with magnitude 1
     * for horizontal and 2 for vertical.
     */
    public static int PDF_CARET_LEFT = -1;

    public static int PDF_CARET_RIGHT = 1;

    public static int PDF_CARET_UP = -2;

    public static int PDF_CARET_DOWN = 2;


    private PageGraph() {
    }

    private static class PageGraphHolder {
        public static final PageGraph INSTANCE = new PageGraph();
    }


    public static PageGraph getPageGraphInstance() {
        return PageGraphHolder.INSTANCE;
    }

    static {
        // Loads the same pdfsdk library as BaseSDK and PDFDocument; loading it again from another
        // class in the same class loader is harmless in Java.
        System.loadLibrary("pdfsdk");
    }

    public native int isRotatePageGraph(long PDFPageGraph);

    /**
     * Overloaded with getParagraph(long, int): this form takes a point as x and y, the other takes
     * a caret position.
     */
    public native long getParagraph(long PDFPageGraph, float x, float y);

    public native int isVerticalWritingModePageGraph(long PDFPageGraph);

    public native float getLineSpacePageGraph(long PDFPageGraph);

    public native float getWordSpacePageGraph(long PDFPageGraph, int caretStart);

    public native float getCharSpacePageGraph(long PDFPageGraph, int caretStart);

    public native float getHorzScalePageGraph(long PDFPageGraph);

    public native long getParagraph(long PDFPageGraph, int caretStart);

    public native int insertTextPageGraph(long PDFPageGraph, int caretStart, long font, float fontSize, int fontColor, String str, int bold, int italic, int underline);

    public native int deleteTextPageGraph(long PDFPageGraph, int caretStart, int caretEnd);

    public native int insertReturnPageGraph(long PDFPageGraph, int caretStart);

    public native int backSpaceAtPageGraph(long PDFPageGraph, int caretStart);

    public native int getParagraphCount(long PDFPageGraph);

    public native long newParagraphAt(long PDFPageGraph, float fTrimX, float fTrimY, float fWidth, float fHeight);

    public native int deleteParagraph(long PDFPageGraph, long Paragraph);

    public native int doAnalyse(long PDFPageGraph, long LogicalStructAnalyser);

    public native void transformPageGraph(long PDFPageGraph, long matrix);

    public native void offsetPageGraph(long PDFPageGraph, float dx, float dy);

    public native void resizeWidthPageGraph(long PDFPageGraph, int caretStart, float fWidth);

    /**
     * Returns nothing; the box is written into fBBox, which the caller must allocate before the
     * call.
     */
    public native void getBBoxPageGraph(long PDFPageGraph, float[] fBBox);

    public native void unDoPageGraph(long PDFPageGraph);

    public native void reDoPageGraph(long PDFPageGraph);

    /**
     * Besides its int result, reports the caret's coordinates by writing into the x and y arrays
     * the caller passes in.
     */
    public native int getCaretPosPageGraph(long PDFPageGraph, int caretPos, float[] x, float[] y);

    public native int getCurrentCaretPageGraph(long PDFPageGraph);

    /**
     * Range setters take CaretStart and caretEnd to mark the span, while the matching getters read
     * at a single caretStart.
     */
    public native void setLineSpacePageGraph(long PDFPageGraph, int CaretStart, int caretEnd, float fLineSpace);

    public native void setCharSpacePageGraph(long PDFPageGraph, int CaretStart, int caretEnd, float fCharSpace);

    public native void setWordSpacePageGraph(long PDFPageGraph, int CaretStart, int caretEnd, float fWordSpace);

    public native void setCharHorzScalePageGraph(long PDFPageGraph, int CaretStart, int caretEnd, float fHorzScale);

    public native int setStrokePageGraph(long PDFPageGraph, int CaretStart, int caretEnd, int color, int strokeWidth);

    public native int setTextColorPageGraph(long PDFPageGraph, int CaretStart, int caretEnd, int color);

    public native int setFontPageGraph(long PDFPageGraph, int CaretStart, int caretEnd, long font);

    public native int setFontSizePageGraph(long PDFPageGraph, int CaretStart, int caretEnd, float fontSize);

    public native void releaseLogicalStructAnalyser(long LogicalStructAnalyser);

    /**
     * Italic, bold, subscript, superscript, underline and strikeout setters take only a start
     * caret and an int value, unlike the color, font, size and spacing setters, which also take an
     * end caret.
     */
    public native int setItalicPageGraph(long PDFPageGraph, int CaretStart, int italic);

    public native int isItalicPageGraph(long PDFPageGraph, int caretStart);

    public native int setBoldPageGraph(long PDFPageGraph, int CaretStart, int bold);

    public native int isBoldPageGraph(long PDFPageGraph, int caretStart);

    public native int isSubScriptPageGraph(long PDFPageGraph, int caretStart);

    public native int isSupperScriptPageGraph(long PDFPageGraph, int caretStart);

    public native int setSubScriptPageGraph(long PDFPageGraph, int CaretStart, int subscript);

    public native int setSupperScriptPageGraph(long PDFPageGraph, int CaretStart, int supperscript);

    public native int setUnderlinePageGraph(long PDFPageGraph, int CaretStart, int underline);

    public native int setStrikeoutPageGraph(long PDFPageGraph, int CaretStart, int strikeout);

    public native int isUnderlinePageGraph(long PDFPageGraph, int caretStart);

    public native int isStrikeoutPageGraph(long PDFPageGraph, int caretStart);

    public native int getFontColorPageGraph(long PDFPageGraph, int caretStart);

    public native long getFontPageGraph(long PDFPageGraph, int caretStart);

    public native float getFontSizePageGraph(long PDFPageGraph, int caretStart);

    public native String getTextPageGraph(long PDFPageGraph, int caretStart, int nCount);

    public native int isHeaderCaretPageGraph(long PDFPageGraph, int caretStart);

    public native int isTailCaretPageGraph(long PDFPageGraph, int caretStart);

    public native int getCaretAtPageGraph(long PDFPageGraph, float x, float y);

    public native int getNextCaretPageGraph(long PDFPageGraph, int direction, int caretPos);

    public native int countSelBoxPageGraph(long PDFPageGraph, int caretStart, int nCount);

    /**
     * Fills the caller's fBox array for the box at the given index, matching countSelBoxPageGraph,
     * which returns an int for a span of nCount characters from caretStart.
     */
    public native int getSelBoxPageGraph(long PDFPageGraph, int index, float[] fBox);

    /**
     * Returns the current caret range by writing into the caller's range array rather than as a
     * return value.
     */
    public native void getCurrentCaretRangePageGraph(long PDFPageGraph, int[] range);
}
