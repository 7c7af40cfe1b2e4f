/*
 * Declares the Java side of the pdfsdk native library's calls for documents, bookmarks, pages,
 * bitmaps, matrices, page organizing, rendering, text, saving and combining, plus the int
 * constants passed to them. The class has no instance fields: all state sits behind long handles
 * that the new* methods return and other methods take back as arguments. Nothing in this class
 * frees those handles on its own, so on the Java side a handle from newDocumentSDK, newBitmapSDK,
 * newMatrixSDK, newRenderContextSDK, newPDFCreateSDK or newPDFCombinerSDK is let go only through
 * its matching release method. A single instance is reached through getPDFCoreInstance, and the
 * static block loads the library first.
 */
package com.lannorel.pdf.core.pdf;

import android.graphics.Bitmap;

public class PDFCore {

    /**
     * The open-status codes 0 through 6 are consecutive whole values, not bits, so they are
     * compared by equality, with PDF_OPEN_ERROR_SUCCESS as the 0 value.
     */
    public static final int PDF_OPEN_ERROR_SUCCESS = 0x0000;
    public static final int PDF_OPEN_ERROR_FILE = 0x0001;
    public static final int PDF_OPEN_ERROR_FORMAT = 0x0002;
    public static final int PDF_OPEN_ERROR_PASSWORD = 0x0003;
    public static final int PDF_OPEN_ERROR_HANDLER = 0x0004;
    public static final int PDF_OPEN_ERROR_CERT = 0x0005;
    public static final int PDQ_OPEN_ERROR_UNKNOWN = 0x0006;

    //Renderer Flags
    public static final int PDSDK_RENDER_CLEARTYPE = 0x0001;          //针对LCD屏幕字体渲染 ClearType
    public static final int PDSDK_RENDER_PRINTGRAPHICTEXT = 0x0002;  //在图形模式下打印文本
    public static final int PDSDK_RENDER_FORCE_DOWNSAMPLE = 0x0004;  //强制对图像下采样
    public static final int PDSDK_RENDER_PRINTPREVIEW = 0x0008;      //打印模式
    public static final int PDSDK_RENDER_NO_NATIVETEXT = 0x0020;     //不使用原生文本
    public static final int PDSDK_RENDER_FORCE_HALFTONE = 0x0040;    //强制对图像下半色调
    public static final int PDSDK_RENDER_RECT_AA = 0x0080;           //使用Antialiasing渲染矩形
    public static final int PDSDK_RENDER_FILL_FULLCOVER = 0x0100;    //渲染路径/区域时设置“fill fullcover”标志
    /**
     * Like the flags above, this one, PDSDK_RENDER_OVERPRINT and PDSDK_RENDER_THINLINE are single
     * bits. Several render flags can therefore be ORed into one int, the type of
     * renderPageRenderContext's flag argument.
     */
    public static final int PDSDK_RENDER_PRINTIMAGETEXT = 0x0200 ;
    public static final int PDSDK_RENDER_OVERPRINT= 0x0400;

    // 该标志使渲染器保留细线的轮廓。
    // 在打印输出中，可以启用此标志，以保留对象小于一个设备像素的细线。
    public static final int PDSDK_RENDER_THINLINE = 0x0800;


    /**
     * These use the top four bits. 0x80000000 does not fit a positive int, so
     * PDSDK_RENDER_LIMITEDIMAGECACHE equals Integer.MIN_VALUE and makes any combination containing
     * it negative, which still carries the intended bit pattern.
     */
    public static final int PDSDK_RENDER_LIMITEDIMAGECACHE = 0x80000000;
    public static final int PDSDK_RENDER_NOIMAGESMOOTH = 0x40000000;
    public static final int PDSDK_RENDER_NOPATHSMOOTH  = 0x20000000;
    public static final int PDSDK_RENDER_NOTEXTSMOOTH = 0x10000000 ;




    /**
     * The color modes are whole values, not bits: 0x0003 equals GRAY | TWOCOLOR, so one mode is
     * chosen rather than several ORed together.
     */
    public static final int PDSDK_RENDER_COLOR_NORMAL = 0x0000;   // standard display color mode
    public static final int PDSDK_RENDER_COLOR_GRAY = 0x0001;     // gray output mode, only applicable to Color Bitmap to display
    public static final int PDSDK_RENDER_COLOR_TWOCOLOR = 0x0002;  // twocolor output mode, only applicable to Color Bitmap to display
    public static final int PDSDK_RENDER_COLOR_ALPHA = 0x0003;    // transparent mode，only applicable to Color Bitmap to display

    /**
     * Shares its prefix with the PdfCreate save calls below and is a single bit.
     */
    public static final int PDF_CREATE_INCREMENTAL = 0x0001;

    /**
     * 0x0010 is the bit left open between PDSDK_RENDER_PRINTPREVIEW (0x0008) and
     * PDSDK_RENDER_NO_NATIVETEXT (0x0020). It can be ORed with the other render flags without
     * colliding.
     */
    public static final int PDSDK_RENDER_BGR_STRIPE = 0x0010;


    /**
     * Returns the one instance held by PDFCoreHolder, which the JVM creates lazily and only once.
     */
    public static PDFCore getPDFCoreInstance() {
        return PDFCore.PDFCoreHolder.INSTANCE;
    }

    private static class PDFCoreHolder {
        public static final PDFCore INSTANCE = new PDFCore();
    }


    static {
        // Runs during class initialization, before any native method here can be called.
        // PageObject loads the same name, and the JVM ignores the repeat. If the library is
        // missing, the UnsatisfiedLinkError escapes initialization and the class stays unusable
        // afterwards.
        System.loadLibrary("pdfsdk");
    }

    private PDFCore() {
    }

    /**
     * loadSDKPDF takes a directory path, and unLoadSDKPDF takes nothing back. Whatever the load
     * sets up is kept by the native library, not by this class.
     */
    public native void loadSDKPDF(String dirPath);

    public native void unLoadSDKPDF();

    public native int log(String logInfo);

    public native void setLogPath(String path);

    public native void setReverseMatrix(long pdMatrixPtr, long srcMatrixPtr);


    // --------------------------------------------------------------------------


    public native long getBookmarkTreeDocument(long pdDocPtr);

    /**
     * Document calls take the document handle first. In this group, newDocumentSDK is the only
     * call that yields a handle without taking one, so its handle comes before openDocument,
     * newBlankDocument or getPageDocument.
     */
    public native long getPageDocument(long pdDocPtr, int page);

    public native int  getPageCountDocument(long pdDocPtr);

    public native int  inputPasswordDocument(long pdDocPtr, String password);

    public native int openDocument(long pdDocPtr, String filePath, int nPageCount);

    public native int newBlankDocument(long pdDocPtr, float width, float height, int pageCount);

    public native long newDocumentSDK();

    /**
     * closeDocument and releaseDocumentSDK take the same long. Nothing here zeroes the caller's
     * copy after either call.
     */
    public native void closeDocument(long pdDocPtr);

    public native void releaseDocumentSDK(long pdDocPtr);

    //-------------------------------------------------------------------------------------

    public native long getNextSiblingBookmarkTree(long pdBookmarkTreePtr,long pdBookmarkPtr);

    /**
     * Bookmark navigation takes the tree handle plus a bookmark handle and returns another
     * bookmark handle as a long.
     */
    public native long getFirstChildBookmarkTree(long pdBookmarkTreePtr,long pdBookmarkPtr);

    /**
     * The caller allocates the int[] and float[] arrays that carry the destination.
     * setDestInfoBookmark takes the same pair of arrays plus the document handle.
     */
    public native void getDestInfoBookmark(long pdBookmarkPtr , int[] flag , float[] position , long docPtr);

    public native void setFontStyleBookmark(long pdBookmarkPtr , int flag);

    public native void setDestInfoBookmark(long pdBookmarkPtr , int[] flag , float[] position , long pdDocPtr);

    public native void setColorBookmark(long pdBookmarkPtr , int color);

    public native int  getFontStyleBookmark(long pdBookmarkPtr );

    public native int  getColorBookmark(long pdBookmarkPtr);

    public native String getTitleUTF8Bookmark(long pdBookmarkPtr);

    public native void setTitleUTF8Bookmark(long pdBookmarkPtr, String title);

    public native void releaseBookmark(long pdBookmarkPtr);

    /**
     * The insert position is given by a parent handle and a previous-sibling handle, and the new
     * bookmark's handle is returned.
     */
    public native long   insertBookmarkBookmarkTree(long pdBookmarkTreePtr, String title, long pdBookmarkParentPtr, long pdBookmarkPrevPtr);

    public native int    moveBookmarkBookmarkTree(long pdBookmarkTreePtr, long pdBookmarkPtr, long pdBookmarkParentPtr, long pdBookmarkPrevPtr);

    public native void   removeBookmarkBookmarkTree(long pdBookmarkTreePtr, long pdBookmarkPtr);

    public native void   releaseBookmarkTree(long pdBookmarkTreePtr);

    //------------------------------------------------------------------------------------------------------------------------------

    public native long  getPageByHandler(long pdPageHandlerPtr, long pdDocPtr);

    public native long  getPageHandler( long pdPageHandlerPtr);

    //------------------------------------------------------------------------------------------------------------------------------

    public native long newBitmapSDK(int width, int height, int format);

    /**
     * newBitmapSDK takes width, height and a format int. These getters read values back from that
     * bitmap handle, and getPixelsBitmap pairs it with an android.graphics.Bitmap.
     */
    public native int  getWidthBitmap(long pdBitmapPtr);

    public native int  getHeightBitmap(long pdBitmapPtr);

    public native int  getPitchBitmap(long pdBitmapPtr);

    public native long getPixelsBitmap(Bitmap bitmap, long pdBitmapPtr);

    public native void releaseBitmap(long pdBitmapPtr);

    /**
     * The color is a long, so an int argument with its top bit set, such as 0xFF000000, is
     * sign-extended to a negative long on the way in.
     */
    public native void clearBitmap(long pdBitmapPtr, long color);


    //--------------------------------------------------------------------------

    public native void getMatrix(long pdMatrixPtr, float[] mat);

    /**
     * Takes the six coefficients a to f of a PDF transformation matrix. getMatrix reads a matrix
     * back into a caller-supplied float array.
     */
    public native void setMatrix(long pdMatrixPtr, float a, float b, float c, float d, float e, float f);

    /**
     * Float and int overloads: float coordinates bind to the float variant and need a float[]
     * output, and int coordinates bind to the int variant with int[].
     */
    public native void transformPointByMatrix(long pdMatrixPtr, float x, float y, float[] pf);

    public native void transformPointByMatrix(long mtPtr, int x, int y, int[] pf);

    /**
     * PageObjectTool.getSelectRect calls this float form with a float[4] and reads its four
     * results back out of that array, so the array is written in place.
     */
    public native void transformRectByMatrix(long pdMatrixPtr, float left, float top, float right, float bottom, float[] rect);

    public native void transformRectByMatrix(long pdMatrixPtr, int left, int top, int right, int bottom, int[] rect);
    //--------------------------------------------------------------------------------
    public native long getPageOrganizer(long pdPageOrganizerPtr);

    /**
     * Page-organizer calls work on a handle from getPageOrganizer. Counts and lengths travel
     * separately from their int arrays, so the caller keeps the two consistent.
     */
    public native void insertBlankAtPageOrganizer(long pdPageOrganizerPtr, int index, float width, float height);

    public native void deletePagesPageOrganizer(long pdPageOrganizerPtr, int index, int count);

    /**
     * Extracting targets a second organizer handle, while inserting and replacing take a source
     * document handle with its page indexes.
     */
    public native void extractPagesPageOrganizer(long pdPageOrganizerPtr, int[] index, int count, long pdPageOrganizerDestPtr);

    public native void insertPagesFromPageOrganizer(long pdPageOrganizerPtr, int index, long pdDocSrcPtr, int[] pageIndexes, int length);

    public native void replacePagesPageOrganizer(long pdPageOrganizerPtr, int destIndex, int count, long docSrcPtr, int[] pageIndexes, int length);

    public native void swapPagesPageOrganizer(long pdPageOrganizerPtr, int index1, int index2);

    public native void releasePageOrganizer(long pdPageOrganizerPtr);
    //-----------------------------------------------------------------------------------

    public native long getPlaceSignature(long pdAnnotPtr, float x, float y);

    //-----------------------------------------------------------------------------------

    public native void getDisplayMatrixPage(long pdPagesPtr, long pdMatrixPtr, int left, int top, int width, int height, int rotate);

    /**
     * Page calls take the page handle first. Width and height come back as floats and rotation as
     * an int.
     */
    public native float getWidthPage(long pdPagesPtr);

    public native float getHeightPage(long pdPagesPtr);

    public native int getRotatePage(long pdPagesPtr);

    /**
     * parseContentPage and generateContentPage take only the page handle and return nothing.
     * isParsedPage reports on the same handle as an int.
     */
    public native void parseContentPage(long pdPagesPtr);

    public native void generateContentPage(long pdPagesPtr);

    public native void releasePage(long pdPagesPtr);

    public native void rotatePage(long pdPagesPtr, int degree);

    public native void cropPage(long pdPagesPtr, float left, float top, float width, float height);

    public native long loadAnnotationList(long pdPagesPtr);

    //-----------------------------------------------------------------------------------

    public native void renderPageRenderContext(long pdPageRenderContextPtr, long pdPagesPtr, long pdMatrixPtr, long[] cliprectPtr, int flag);

    /**
     * A render context handle comes from newRenderContextSDK. renderPageRenderContext takes it
     * with page and matrix handles, a long[] of clip rectangles and an int flag.
     */
    public native void createRenderContext(long pdPageRenderContextPtr, long pdPagePtr, long pdDisplayMtxPtr);

    public native void releaseRenderContext(long pdPageRenderContextPtr);

    /**
     * The save calls run in handle order: newPDFCreateSDK yields a handle, initPdfCreate pairs it
     * with a document handle, and createPDFFilePdfCreate takes a path, a flag and a version and
     * returns an int. releasePDFCreate then takes the handle back.
     */
    public native long newPDFCreateSDK();

    public native void initPdfCreate(long pdPageCreatePtr , long pdDocPtr  , int option);

    public native int createPDFFilePdfCreate(long pdPageCreatePtr , String filePath , int flag , int version);

    public native void releasePDFCreate(long pdPageCreatePtr);

    //----------------------------------------------------------------------------------

    public native void EnumPageSizeDocument(long pdDocPtr , int pageIndex , float[] widths ,float[] heights);


    //-----------------------------------------------------------------------------------

    public native long newRenderContextSDK();

    /**
     * Matrix handles from newMatrixSDK are the ones setMatrix, getMatrix and the transform calls
     * take, and releaseMatrix takes them back.
     */
    public native long newMatrixSDK();

    public native void releaseMatrix(long pdMatrixPtr);

    //------------------------------------------------------------------------------------------------------------------------------------------------------------

    public native long getPageTextPage(long pdPagesPtr);

    /**
     * Text calls use two handle kinds. getAllTextPageText takes a page handle, while the rest take
     * the text handle that getPageTextPage returns and that releasePageText later takes back.
     */
    public native String getAllTextPageText(long pdPagesPtr);

    public native String getTextAbstractPageText(long pdPageTextPtr,int startIndex, int count);

    public native int getCaretPageText(long pdPageTextPtr, float x, float y, float width, float height);

    public native int getCaretPageText(long pdPageTextPtr, int index, int can);

    //----------------------------------------------------------

    public native int searchFindFirstPageText(long pdPageTextPtr, String content, int flag , int startIndex);

    /**
     * Next and previous take no query, so the only query they can use is one passed earlier to
     * searchFindFirstPageText on the same text handle.
     */
    public native int searchFindNextPageText(long pdPageTextPtr);

    public native int searchFindPrevPageText(long pdPageTextPtr);

    public native void releasePageText(long pdPageTextPtr);
    //------------------------------------------------------------


    public native int getCountCharsPageText(long pdPageTextPtr);

    /**
     * Index-based queries pair a start index with a count. Character rectangles come back through
     * caller-supplied float arrays.
     */
    public native int getCaretPositionPageText(long pdPageTextPtr, int index,float[] rect);

    public native String getSelectCharsPageText(long pdPageTextPtr, int startIndex,int count);

    public native int getSelectCharBoxCountPageText(long pdPageTextPtr, int startIndex,int count);

    public native int getSelectCharBoxRectPageText(long pdPageTextPtr,int index,float[] arr);

    public native String getTextByRectPageText(long pdPageTextPtr,float[] arr);

    public native int getMatchedCountPageText(long pdPageTextPtr);

    public native int getMatchedTextRectCountPageText(long pdPageTextPtr);

    public native void getMatchedTextRectPageText(long pdPageTextPtr,int index,float[] arr);

    public native int getCurFindOrderPageText(long pdPageTextPtr);

    /**
     * Trail-mark calls take the page handle. addTrailMarkPage also takes the document handle, a
     * font size, and the color as a String rather than an int.
     */
    public native int pointInTrailMark(long pdPagesPtr,float x, float y);

    public native int removeTrailMarkPage(long pdPagesPtr);

    public native int exitTrailMarkPage(long pdPagesPtr);

    public native int addTrailMarkPage(long pdPagesPtr,String value,long pdDocPtr,float fontSize,String color,float point,float jumpCount);

    public native int parseTextPageText(long pdPageTextPtr);

    /**
     * The parse checks return int, not boolean.
     */
    public native int isParsedPage(long pdPagesPtr);

    public native int isParsedPageText(long pdPageTextPtr);

    //---------------------------------------------------------------------------------------------------
    public native long newPDFCombinerSDK();

    /**
     * Combining takes two file paths and a password for the second file only. Start, end, DPI
     * setting and getDestDocPDFCombiner all take the same combiner handle.
     */
    public native void releasePDFCombinerSDK(long pdPagesCombinerPtr);

    public native void setCombinerDpi(long pdPagesCombinerPtr, int DPIX , int DPIY);

    public native long getDestDocPDFCombiner(long pdPagesCombinerPtr);

    public native int startCombinerPDFCombiner(long pdPagesCombinerPtr, String fileA , String fileB , String filePwdB);

    public native int endCombinerPDFCombiner(long pdPagesCombinerPtr , int flag);

}
