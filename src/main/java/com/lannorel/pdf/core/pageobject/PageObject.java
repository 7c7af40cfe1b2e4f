/*
 * Exposes the pdfsdk native library's page-object calls to Java. Each method is native and takes
 * the long handles it works on, such as page, object, image or matrix handles, and returns
 * handles, counts or colors as plain longs and ints. One instance is created lazily through a
 * holder class. The static block loads the library before any native method can run.
 */
package com.lannorel.pdf.core.pageobject;

public class PageObject {
    /**
     * Object-type codes 1 through 6 are distinct whole values, not bits, so compare them by
     * equality.
     */
    public static final int PDF_PAGEOBJ_TEXT = 1;
    public static final int PDF_PAGEOBJ_PATH = 2;
    public static final int PDF_PAGEOBJ_IMAGE = 3;
    public static final int PDF_PAGEOBJ_SHADING = 4;
    public static final int PDF_PAGEOBJ_FORM = 5;
    public static final int PDF_PAGEOBJ_INLINES = 6;
    private int PDF_PATHFLAG_CLOSE = 1;
    private int PDF_PATHFLAG_LINETO =2;
    private int PDF_PATHFLAG_BEZIERTO =4;
    private int PDF_PATHFLAG_MOVETO =6;
    private int PDF_PATHFLAG_TYPE =6;

    static {
        // Runs once, when the class is initialized, which happens before getPageObjectInstance can
        // return, so the library is always loaded before a native call. PDFCore loads the same
        // name, and the JVM ignores the repeat in the same class loader.
        System.loadLibrary("pdfsdk");
    }

    public static PageObject getPageObjectInstance() {
        return PageObject.PageObjectHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built only when getPageObjectInstance first touches this class,
     * and JVM class initialization makes that creation happen once even with concurrent callers.
     */
    private static class PageObjectHolder {
        public static final PageObject INSTANCE = new PageObject();
    }

    private PageObject() {
    }

    public native long addImage(long pagePtr, String imgPath, float x, float y, float width, float height, float alpha);

    public native void addPageObject(long pagePtr, int type, long pageObjectPtr);

    public native long addPath(long pagePtr, float strokeWidth, int strokeColor, int fillColor, float[] points,
                               int[] types, int count);

    public native long clonePageObject(long objPtr);

    public native int countPageObjects(long pagePtr);

    public native void deletePageObject(long pagePtr, long objPtr);

    public native void fitRect(long imgPtr, float x, float y, float width, float height);

    public native void flipImgH(long imgPtr);

    public native void flipImgV(long imgPtr);

    /**
     * The caller passes rect and it is filled in place. PageObjectTool.getSelectRect passes a new
     * float[4] and reads indexes 0 to 3 afterwards.
     */
    public native void getBBox(long pageObjPtr, float[] rect);

    public native int getFillColor(long pageObjPtr);

    public native int getImageData(long pageObjPtr, byte[] data);

    public native int getImageDataLength(long pageObjPtr);

    public native long getImageObject(long pageObjPtr);

    public native int getImgType(long pageObjPtr);

    /**
     * The overloads differ by the second argument: float x and y select the point lookup, and an
     * int selects the index lookup. PageObjectTool calls the float form with a point's x and y.
     */
    public native long getPageObject(long pagePtr, float x, float y);

    public native long getPageObject(long pagePtr, int index);

    public native int getStrokeColor(long pageObjPtr);

    public native int getType(long pageObjPtr);

    public native int getZOrder(long pagePtr, long pageObjPtr);

    public native void offset(long objPtr, float x, float y);

    public native void releasePageObject(long PageObjPtr);

    public native void rotate(long objPtr, float angle);

    public native int saveImgAsJpeg(long imgPtr, String newPath);

    public native void sendObjectTOBack(long pagePtr, long pageObjPtr);

    public native void sendObjectTOFront(long pagePtr, long pageObjPtr);

    public native void setClip(long imgPtr, float left, float top, float right, float bottom);

    public native void setFillColor(long pageObjPtr, int fillColor);

    public native void setStrokeColor(long pageObjPtr, int strokeColor);

    public native void transform(long imgPtr, long pdMatrixPtr);
}
