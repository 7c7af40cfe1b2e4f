/*
 * Singleton facade over the pdfsdk native library for reading, editing, drawing and removing PDF
 * annotations. It also holds integer codes for annotation types, border styles and effects, line
 * endings, appearance modes and link kinds. No native method keeps Java-side state; each call
 * receives raw long handles for a page, an annotation or another native object. Several getters
 * return their data by filling arrays that the caller allocates. Page-level calls such as
 * addAnnotation, getAnnotation and countAnnotationList take a page handle, while most others take
 * an annotation handle.
 */
package com.lannorel.pdf.core.annots;

public class PDFAnnotation {

    /**
     * Annotation types.
     */
    public static final int ANNOT_TYPE_UNKNOW = 0;
    /**
     * Type codes are consecutive, from 0 for unknown up to 25, so a recognised code lies in 0..25.
     */
    public static final int ANNOT_TYPE_TEXT = 1;
    public static final int ANNOT_TYPE_LINK = 2;
    public static final int ANNOT_TYPE_FREETEXT = 3;
    public static final int ANNOT_TYPE_LINE = 4;
    public static final int ANNOT_TYPE_SQUARE = 5;
    public static final int ANNOT_TYPE_CIRCLE = 6;
    public static final int ANNOT_TYPE_POLYGON = 7;
    public static final int ANNOT_TYPE_POLYLINE = 8;
    public static final int ANNOT_TYPE_INK = 9;
    public static final int ANNOT_TYPE_HIGHLIGHT = 10;
    public static final int ANNOT_TYPE_UNDERLINE = 11;
    public static final int ANNOT_TYPE_SQUIGGLY = 12;
    public static final int ANNOT_TYPE_STRIKEOUT = 13;
    public static final int ANNOT_TYPE_CARET = 14;
    public static final int ANNOT_TYPE_STAMP = 15;
    public static final int ANNOT_TYPE_POPUP = 16;
    public static final int ANNOT_TYPE_FILLATTACHMENT = 17;
    public static final int ANNOT_TYPE_SOUND = 18;
    public static final int ANNOT_TYPE_MOVIE = 19;
    public static final int ANNOT_TYPE_WIDGET = 20;
    public static final int ANNOT_TYPE_SCREEN = 21;
    public static final int ANNOT_TYPE_PRINTMARK = 22;
    public static final int ANNOT_TYPE_TRAPNET = 23;
    public static final int ANNOT_TYPE_WATERMARK = 24;
    public static final int ANNOT_TYPE_3D = 25;
    /**
     * Annotation Border effect Styles.
     */
    public int ANNOT_BORDER_EFFECT_NORMAL = 0;
    /**
     * Unlike the surrounding constants, these border effect values and the LINK_ values are
     * non-final instance fields, so they are read through getInstance() rather than statically.
     */
    public int ANNOT_BORDER_EFFECT_CLOUDY = 1;
    public int ANNOT_BORDER_EFFECT_INK = 2;
    /**
     * Annotation Border Styles.
     */
    public static final int ANNOT_BORDER_NONE = 0;
    /**
     * Border style codes run 0..5. getBorderStyle and setBorderStyle exchange plain ints, and
     * nothing on the Java side rejects values outside this range.
     */
    public static final int ANNOT_BORDER_SOLID = 1;
    public static final int ANNOT_BORDER_BEVELED = 2;
    public static final int ANNOT_BORDER_INSET = 3;
    public static final int ANNOT_BORDER_UNDERLINE = 4;
    public static final int ANNOT_BORDER_DASH = 5;
    /**
     * Annotation Line Start/End Styles.
     */
    public static final int ANNOT_LINE_ENDINGSTYLE_NONE = 0;
    /**
     * Line ending codes run 0..9. The line starting and ending style getters and setters take and
     * return plain ints with no Java-side range check.
     */
    public static final int ANNOT_LINE_ENDINGSTYLE_SQUARE = 1;
    public static final int ANNOT_LINE_ENDINGSTYLE_CIRCLE = 2;
    public static final int ANNOT_LINE_ENDINGSTYLE_DIAMOND = 3;
    public static final int ANNOT_LINE_ENDINGSTYLE_OPENARROW = 4;
    public static final int ANNOT_LINE_ENDINGSTYLE_CLOSEDARROW = 5;
    public static final int ANNOT_LINE_ENDINGSTYLE_BUTT = 6;
    public static final int ANNOT_LINE_ENDINGSTYLE_ROPENARROPW = 7;
    public static final int ANNOT_LINE_ENDINGSTYLE_RCLOSEDARROW = 8;
    public static final int ANNOT_LINE_ENDINGSTYLE_SLASH = 9;
    /**
     * Annotation AP Styles.
     */
    public static final int ANNOT_APPEARANCE_NORMAL = 0;
    /**
     * Appearance codes run 0..2, and displayAnnotations receives its appearanceMode as an
     * unchecked int.
     */
    public static final int ANNOT_APPEARANCE_ROLLOVER = 1;
    public static final int ANNOT_APPEARANCE_DOWN = 2;

    /**
     * All methods are native and the only Java fields are constant codes, so one shared object
     * serves every caller.
     */
    public static PDFAnnotation getInstance() {
        return PDFAnnotation.PDFAnnotationHolder.INSTANCE;
    }

    /**
     * The holder class defers creating the instance until the first getInstance call, and JVM
     * class initialisation guards that creation.
     */
    private static class PDFAnnotationHolder {
        public static final PDFAnnotation INSTANCE = new PDFAnnotation();
    }

    private PDFAnnotation() {

    }

    static {
        // Loads the native library during class initialisation, which happens before the first
        // native call made through getInstance().
        System.loadLibrary("pdfsdk");
    }

    /**
     * HyperLink types.
     */
    public int LINK_UNKNOW = -1;
    /**
     * Link kind codes are -1 for unknown, then 0..2 for the known kinds.
     */
    public int LINK_DEST = 0;
    public int LINK_URI = 1;
    public int LINKE_FILEPATH = 2;

    public native long getIRT(long handler);

    /**
     * getPrivateData, setPrivateData and isKeyExist all address entries by a String key on the
     * same annotation handle, and isKeyExist reports through an int rather than a boolean.
     */
    public native String getPrivateData(long handler, String key);

    public native void setPrivateData(long handler, String key, String value);

    public native void setParent(long handler, long parent);

    public native long getParent(long handler);

    /**
     * The caller supplies the float array, so the int result and that array are the only ways this
     * call returns data.
     */
    public native int getPoints(long handler, float[] points, int i);

    public native void setIRT(long handler, long IRT);

    /**
     * length is passed separately from the array, so it can differ from points.length.
     */
    public native int setPoints(long handler, float[] points, int length, int whichKey);

    public native String getDate(long handle, int whichDate);

    public native void setDate(long handle, String dateStr, int whichDate);

    public native int getLineStartingStyle(long handle);

    public native void setLineStartingStyle(long handle, int style);

    public native int getLineEndingStyle(long handle);

    public native void setLineEndingStyle(long handle, int style);

    public native int setDestination(long handle, String destString);

    public native void setPopup(long handle, long popupAnnot);

    public native void updateContent(long handler, String text, long mCurrentFontDesc, float textSize, int mTextColor, float x, float y);

    public native int contentIsRichText(long handle);

    public native long startEditText(long handle);

    public native void removeAnnotation(long pageHandle, long annotHandle);

    public native int getAnnotationIndex(long pageHandle, long annotHandle);

    public native void scaleToRect(long pageHandle, float v, float v1, float v2, float v3);

    public native void removeAll(long handle);

    public native long AddAnnotationByHandler(long pageHandle, int type, long annotHandle);

    public native int isKeyExist(long handler, String key);

    public native void groupWith(long handler, long groupParent);

    public native int countAnnotationList(long pageHandle);

    public native void generateAppearance(long handle);

    public native int getBorderStyle(long handle);

    public native void setFilePath(long handle, String absolutePath);

    public native int getPointCounts(long annotHandle);

    public native void setFillColor(long pageHandle, int color);

    public native void setOpacity(long handle, float opacity);

    public native float getOpacity(long handle);

    public native void setFixedIconParams(long handle, int iconPath, float v, float v1, int i);

    public native void releaseAnnotation(long handle);

    public native int getFillColor(long handle);

    public native void setPopupOpen(long handle, int flag);

    public native String getURI(long handle);

    public native String getFilePath(long handle);

    public native void setPopupRect(long handle, float[] points);

    public native void setBorderWidth(long handle, int width);

    public native int getBorderWidth(long handle);

    public native void setBorderStyle(long handle, int borderStyleType);

    public native void moveAnnotation(long dest, float left, float top);

    public native void setURI(long handle, String uri);

    public native long getAnnotationHandler(long handle);

    public native int countInkPointsSegment(long handle);

    public native int countInkSegPoints(long handle, int j);

    public native int doEraser(long handle, float px, float py, float len, float width);

    public native int isInkPointsInRect(long handle, float left, float top, float right, float bottom);

    public native void appendInkPoints(long handle, float[] tempPoints, int length);

    /**
     * Ink points are handled per segment: countInkSegPoints takes a segment index j, and this call
     * takes a segment number plus a caller array and its length len.
     */
    public native int GetInkPointsSegment(long handle, int num, float[] points, int len);

    public native long addAnnotation(long pageHandle, int type);

    public native void setAnnotationSubType(long pageHandle, int subtype);

    public native long getAnnotation(long pageHandle, int index);

    /**
     * This overload takes a page index array and a point array, while the other takes a
     * destination string. getDestination gives back the array form through caller-supplied arrays
     * plus an int result.
     */
    public native void setDestination(long handle, int[] pageIndex, float[] point);

    public native long getPopup(long handle);

    public native void releaseAnnotationList(long handler);

    public native String getSubject(long handle);

    public native long getAnnotationAt(long pageHandle, float ux, float uy);

    public native int getDestination(long annotHandle, int[] ints, float[] points);

    public native void setAnnotationName(long handle, String name);

    public native String getAuthor(long handle);

    public native void setAuthor(long handle, String author);

    public native String getAnnotationName(long annotHandle);

    /**
     * Returns void, so any matrix result can only come back through the native object behind
     * matrixHandle.
     */
    public native void getAnnotationMatrix(long annotHandle, long matrixHandle, long pageHandle, long imageHandle);

    public native void setColor(long handle, int color);

    public native void setContents(long handle, String text, int _length);

    public native int isPointInEditArea(long pageHandle, float pdfX, float pdfY);

    public native int isPointInAnnotation(long pageHandle, float ux, float uy);

    public native void setAnnotationFlags(long handle, int i);

    public native int getAnnotationFlag(long handle);

    /**
     * Takes native handles for the page, bitmap, matrix and rectangle plus an int flag, so the
     * caller must create all of those objects natively first.
     */
    public native void drawAnnotation(long pageHandle, long bitmapHandle, long matrixHandle, long rectHandle,int flag);

    public native void setDrawingDPI(long handle, int deviceXDPI, int deviceYDPI);

    public native void setSubject(long handle, String subject);

    public native int getColor(long annot);

    public native String getAnnotateID(long std);

    public native void setAnnotateID(long handle, String id);

    /**
     * Returns void, so the rectangle comes back only through the caller-allocated rects array.
     */
    public native void getAnnotationRect(long annotHandle, float[]rects);

    public native String getContents(long annotHandle);

    public native int getAnnotationSubType(long annotHandle);

    public native int getAnnotationType(long handle);

    /**
     * Takes native handles for the bitmap, page, cache matrix and clip rectangle plus an
     * appearance mode, which by name corresponds to the ANNOT_APPEARANCE_ codes.
     */
    public native void displayAnnotations(long bitmapHandler, long pageHandle, long cacheMatrix, long clipRectHandler, int appearanceMode);
}
