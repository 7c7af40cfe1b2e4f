/*
 * Wraps the native PDFCore singleton in one process-wide instance, so that documents, pages,
 * matrices, text, search, bookmarks, page insertion, saving and rendering all go through calls
 * that hold the ObjectLock class monitor. Pages open lazily. getSelectPageInfo grows the
 * document's page list with empty PDFPage holders and opens and parses a native page only when
 * asked. Text and annotation-list handles are cached on that holder the same way. Native matrix
 * handles pass between methods: getRenderMatrix and getNewMatrix give ownership to the caller, and
 * the transform variants without "NoRelease" free the matrix they are given, so the caller must
 * not use it afterwards. A display matrix maps pdf units to device pixels, or back when reverse is
 * set.
 */
package com.lannorel.pdf.core.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.lannorel.pdf.core.ObjectLock;
import com.lannorel.pdf.core.annots.PDFAnnotation;
import com.lannorel.pdf.manager.PDFLayoutManager;
import com.lannorel.pdf.model.PDFDocument;
import com.lannorel.pdf.model.PDFPage;
import com.lannorel.pdf.model.SearchText;
import com.lannorel.pdf.model.SizeF;
import com.lannorel.pdf.tools.task.TaskCompleteListener;
import com.lannorel.pdf.utils.tool.LogTool;

import java.util.ArrayList;
import java.util.List;

/**
 * PDFCore 原生接口的 Java 封装：文档、页面、矩阵、渲染、文字、搜索、书签、页面组织、试用水印
 * 矩形数组 float[4] 中 [0]/[2] 为 x，[1]/[3] 为 y（pdf 坐标）
 */
public class PDFCoreTool {

    private static final String TAG = PDFCoreTool.class.getSimpleName();
    // 与批注绘制所用的 SDK 位图格式一致
    private static final int BITMAP_FORMAT = 2;
    // 点选文字时的容差（pdf 单位）
    private static final float CARET_TOLERANCE = 5f;

    /**
     * Fetched once when the singleton is built, and shared by every method below.
     */
    private final PDFCore core = PDFCore.getPDFCoreInstance();
    /**
     * Volatile because searchTextForAll reads it in its loops while another thread may call
     * setCancelTask. The search never clears it, so a cancel stays in effect for later searches
     * until setCancelTask(false) is called.
     */
    private volatile boolean cancelTask = false;
    /**
     * renderPageBitmap clears the SDK bitmap to this colour before drawing, so any area the page
     * does not cover shows white.
     */
    private int backgroundColor = Color.WHITE;

    private PDFCoreTool() {
    }

    public static PDFCoreTool getInstance() {
        return PDFCoreToolHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created once, on the first getInstance call, by the JVM's
     * class-initialisation rules. No lock is needed for that.
     */
    private static class PDFCoreToolHolder {
        public static final PDFCoreTool INSTANCE = new PDFCoreTool();
    }

    /**
     * 加载 SDK，licence 交给原生校验
     */
    public void loadSDK(String licence) {
        // This is the same monitor every method here takes before it touches the native core. Java
        // monitors are reentrant, so these methods can call one another while holding it.
        synchronized (ObjectLock.class) {
            core.loadSDKPDF(licence);
        }
    }

    /**
     * 打开文档，状态码见 PDFCore.PDF_OPEN_ERROR_*
     */
    public PDFDocument newDocument(String path, String password) {
        synchronized (ObjectLock.class) {
            PDFDocument pdfDocument = new PDFDocument();
            pdfDocument.setPath(path);
            // A zero handle means the native document could not be allocated. The caller gets
            // PDF_OPEN_ERROR_HANDLER and a document with no native instance.
            long doc = core.newDocumentSDK();
            if (doc == 0) {
                pdfDocument.setStatus(PDFCore.PDF_OPEN_ERROR_HANDLER);
                return pdfDocument;
            }
            // The first open attempt passes no password. The given password is tried only when
            // that attempt reports PDF_OPEN_ERROR_PASSWORD and the password is non-empty.
            // Otherwise the password status is returned as is.
            int status = core.openDocument(doc, path, 0);
            if (status == PDFCore.PDF_OPEN_ERROR_PASSWORD && !TextUtils.isEmpty(password)) {
                status = core.inputPasswordDocument(doc, password);
            }
            LogTool.d(TAG, "newDocument status " + status);
            pdfDocument.setStatus(status);
            // On any status other than success, the native document is released at once and never
            // stored. Callers must check getStatus before using the document.
            if (status != PDFCore.PDF_OPEN_ERROR_SUCCESS) {
                core.releaseDocumentSDK(doc);
                return pdfDocument;
            }
            pdfDocument.setNativeDocInstance(doc);
            // The page count is read once here. insertEmptyPage refreshes it after it changes the
            // document.
            pdfDocument.setPageCount(core.getPageCountDocument(doc));
            return pdfDocument;
        }
    }

    /**
     * 页面信息；load 为 true 时打开尚未打开的页面
     */
    public PDFPage getSelectPageInfo(PDFDocument pdfDocument, int page, boolean load) {
        synchronized (ObjectLock.class) {
            // Lock order is ObjectLock first, then the page list. getPageByAnnotationList takes
            // only the list lock because it makes no native call.
            synchronized (pdfDocument.nativePagesPtr) {
                // Pads the list with empty holders up to the requested index. For example, asking
                // for page 5 on an empty list adds six holders, for pages 0 to 5. A negative page
                // makes get throw IndexOutOfBoundsException.
                while (pdfDocument.nativePagesPtr.size() <= page) {
                    pdfDocument.nativePagesPtr.add(new PDFPage());
                }
                PDFPage pdfPage = pdfDocument.nativePagesPtr.get(page);
                // A page is opened only when load is set, the holder has no page yet and the
                // document is open. A failed open leaves the pointer at 0, so the next loading
                // call tries again.
                if (load && pdfPage.nativePagesPtr == 0 && pdfDocument.getNativeDocInstance() != 0) {
                    pdfPage.nativePagesPtr = core.getPageDocument(pdfDocument.getNativeDocInstance(), page);
                    // Content is parsed at most once per page: only when the native page reports
                    // that it is not yet parsed.
                    if (pdfPage.nativePagesPtr != 0 && core.isParsedPage(pdfPage.nativePagesPtr) == 0) {
                        core.parseContentPage(pdfPage.nativePagesPtr);
                    }
                }
                return pdfPage;
            }
        }
    }

    /**
     * 页面原始尺寸（pdf 单位）
     */
    public SizeF getPageSize(PDFDocument pdfDocument, int page) {
        synchronized (ObjectLock.class) {
            // One-element arrays act as out-parameters that the native call fills.
            float[] widths = new float[1];
            float[] heights = new float[1];
            core.EnumPageSizeDocument(pdfDocument.getNativeDocInstance(), page, widths, heights);
            return new SizeF(widths[0], heights[0]);
        }
    }

    /**
     * 页面显示矩阵：页面映射到 (left, top, width, height) 的设备区域
     */
    public long getRenderMatrix(PDFDocument pdfDocument, int page, int left, int top, int width, int height) {
        synchronized (ObjectLock.class) {
            // Opens the page if needed. It returns 0 without allocating when the page cannot be
            // opened. A non-zero matrix belongs to the caller, who must free it with releaseMatrix
            // or one of the releasing transforms.
            long pagePtr = getSelectPageInfo(pdfDocument, page, true).nativePagesPtr;
            if (pagePtr == 0) return 0;
            long matrix = core.newMatrixSDK();
            core.getDisplayMatrixPage(pagePtr, matrix, left, top, width, height, 0);
            return matrix;
        }
    }

    public long getNewMatrix() {
        synchronized (ObjectLock.class) {
            // The caller owns the returned handle and must release it.
            return core.newMatrixSDK();
        }
    }

    public void releaseMatrix(long matrix) {
        synchronized (ObjectLock.class) {
            // A zero handle does nothing, so releasing the result of a failed getRenderMatrix is a
            // no-op.
            if (matrix != 0) core.releaseMatrix(matrix);
        }
    }

    /**
     * 坐标转换后释放矩阵；reverse 为 true 时 设备坐标 -> pdf 坐标
     */
    public PointF transformCoordinatePointF(long matrix, PointF pointF, boolean reverse) {
        // Frees the matrix it is given. For example,
        // transformCoordinatePointF(getRenderMatrix(...), tap, true) turns a tapped device point
        // into pdf units and frees the matrix in one call.
        PointF result = transformCoordinatePointFNoRelease(matrix, pointF, reverse);
        releaseMatrix(matrix);
        return result;
    }

    public PointF transformCoordinatePointFNoRelease(long matrix, PointF pointF, boolean reverse) {
        synchronized (ObjectLock.class) {
            // A zero matrix or a null point returns the input object unchanged, with no
            // conversion.
            if (matrix == 0 || pointF == null) return pointF;
            long m = matrix;
            // The reverse direction builds a temporary inverse matrix and frees it right after
            // use. The caller's matrix is never modified.
            if (reverse) {
                m = core.newMatrixSDK();
                core.setReverseMatrix(m, matrix);
            }
            float[] pf = new float[2];
            core.transformPointByMatrix(m, pointF.x, pointF.y, pf);
            if (reverse) core.releaseMatrix(m);
            return new PointF(pf[0], pf[1]);
        }
    }

    /**
     * 矩形按 (left,top)、(right,bottom) 两角转换后释放矩阵
     */
    public RectF transformCoordinateRectF(long matrix, RectF rectF, boolean reverse) {
        RectF result = transformCoordinateRectFNoRelease(matrix, rectF, reverse);
        releaseMatrix(matrix);
        return result;
    }

    public RectF transformCoordinateRectFNoRelease(long matrix, RectF rectF, boolean reverse) {
        // This method takes no lock itself; each point transform below locks on its own.
        if (matrix == 0 || rectF == null) return rectF;
        // Only the two opposite corners are transformed. When the matrix flips an axis, left can
        // end up greater than right, or top greater than bottom. toDeviceRect sorts this out.
        PointF lt = transformCoordinatePointFNoRelease(matrix, new PointF(rectF.left, rectF.top), reverse);
        PointF rb = transformCoordinatePointFNoRelease(matrix, new PointF(rectF.right, rectF.bottom), reverse);
        return new RectF(lt.x, lt.y, rb.x, rb.y);
    }

    /**
     * 页面的批注列表句柄（首次使用时加载）
     */
    public long getAnnotationList(PDFDocument pdfDocument, int page) {
        synchronized (ObjectLock.class) {
            // The annotation list is loaded once per page and cached on its holder. It stays 0 if
            // the page cannot be opened, and the load is tried again on the next call.
            PDFPage pdfPage = getSelectPageInfo(pdfDocument, page, true);
            if (pdfPage.getAnnotationList() == 0 && pdfPage.nativePagesPtr != 0) {
                pdfPage.setAnnotationList(core.loadAnnotationList(pdfPage.nativePagesPtr));
            }
            return pdfPage.getAnnotationList();
        }
    }

    public int getPageByAnnotationList(PDFDocument pdfDocument, long annotationList) {
        synchronized (pdfDocument.nativePagesPtr) {
            // Linear scan over the cached holders. It returns -1 when the handle is 0 or when no
            // page holds it.
            for (int i = 0; i < pdfDocument.nativePagesPtr.size(); i++) {
                if (annotationList != 0 && pdfDocument.nativePagesPtr.get(i).getAnnotationList() == annotationList) {
                    return i;
                }
            }
            return -1;
        }
    }

    public void generateContentPage(PDFDocument pdfDocument, int page) {
        synchronized (ObjectLock.class) {
            // A page that cannot be opened is skipped without any error.
            long pagePtr = getSelectPageInfo(pdfDocument, page, true).nativePagesPtr;
            if (pagePtr != 0) core.generateContentPage(pagePtr);
        }
    }

    /**
     * 页面文字句柄（首次使用时解析）
     */
    private long getPageText(PDFDocument pdfDocument, int page) {
        // Every caller holds ObjectLock already, which is why this method takes no lock of its
        // own. A zero text handle is stored as well, so a page with no text handle is asked again
        // on each call.
        PDFPage pdfPage = getSelectPageInfo(pdfDocument, page, true);
        if (pdfPage.getPageText() == 0 && pdfPage.nativePagesPtr != 0) {
            long pageText = core.getPageTextPage(pdfPage.nativePagesPtr);
            if (pageText != 0 && core.isParsedPageText(pageText) == 0) {
                core.parseTextPageText(pageText);
            }
            pdfPage.setPageText(pageText);
        }
        return pdfPage.getPageText();
    }

    /**
     * pdf 坐标处的字符索引，-1 为无
     */
    public int getPointCursor(PDFDocument pdfDocument, int page, PointF pointF) {
        synchronized (ObjectLock.class) {
            long pageText = getPageText(pdfDocument, page);
            if (pageText == 0 || pointF == null) return -1;
            // Allows 5 pdf units of slack on both axes. It returns -1 when the page has no text or
            // the point is null; otherwise it returns the native result.
            return core.getCaretPageText(pageText, pointF.x, pointF.y, CARET_TOLERANCE, CARET_TOLERANCE);
        }
    }

    public int[] getSelectCursor(PDFDocument pdfDocument, int page, PointF start, PointF end) {
        // Returns [start, end] in the order the points were given. When the selection is dragged
        // backwards, end is less than start, and getSelectChar then returns "".
        return new int[]{getPointCursor(pdfDocument, page, start), getPointCursor(pdfDocument, page, end)};
    }

    public String getSelectChar(PDFDocument pdfDocument, int page, int[] cursor) {
        synchronized (ObjectLock.class) {
            long pageText = getPageText(pdfDocument, page);
            // The cursor is inclusive, so the count is end - start + 1. For example, [3, 7] reads
            // 5 characters. A negative start or an end before the start gives "".
            if (pageText == 0 || cursor == null || cursor[0] < 0 || cursor[1] < cursor[0]) return "";
            return core.getSelectCharsPageText(pageText, cursor[0], cursor[1] - cursor[0] + 1);
        }
    }

    /**
     * 计算选中字符的矩形个数，供 getSelectCharBoxRect 取用
     */
    public int getSelectCharBox(PDFDocument pdfDocument, int page, int[] cursor) {
        synchronized (ObjectLock.class) {
            long pageText = getPageText(pdfDocument, page);
            // Same checks as getSelectChar, but the result is -1. getSelectCharBoxRect reads boxes
            // by index without any cursor, so it depends on this call having been made for the
            // same page just before.
            if (pageText == 0 || cursor == null || cursor[0] < 0 || cursor[1] < cursor[0]) return -1;
            return core.getSelectCharBoxCountPageText(pageText, cursor[0], cursor[1] - cursor[0] + 1);
        }
    }

    /**
     * 选中字符的矩形（按矩阵转换到设备坐标），用后释放矩阵
     */
    public RectF[] getSelectCharBoxRect(PDFDocument pdfDocument, int page, long matrix, int count) {
        // A negative count, such as the -1 from getSelectCharBox, gives an empty array.
        RectF[] rects = new RectF[Math.max(count, 0)];
        synchronized (ObjectLock.class) {
            long pageText = getPageText(pdfDocument, page);
            for (int i = 0; i < rects.length; i++) {
                float[] arr = new float[4];
                // With no text handle, arr stays all zeros, and each entry becomes the transform
                // of the point (0,0).
                if (pageText != 0) core.getSelectCharBoxRectPageText(pageText, i, arr);
                rects[i] = toDeviceRect(matrix, arr);
            }
        }
        // The matrix is always freed after the lock is released, even when no boxes were read.
        releaseMatrix(matrix);
        return rects;
    }

    private RectF toDeviceRect(long matrix, float[] arr) {
        RectF rectF = transformCoordinateRectFNoRelease(matrix, new RectF(arr[0], arr[1], arr[2], arr[3]), false);
        // Puts left before right and top before bottom after the two-corner transform.
        rectF.sort();
        return rectF;
    }

    /**
     * 字符处光标的上下两点（设备坐标）：[上, 下]
     */
    public List<PointF> getSelectCharPosition(PDFDocument pdfDocument, int page, long matrix, int index) {
        List<PointF> points = new ArrayList<>();
        synchronized (ObjectLock.class) {
            long pageText = getPageText(pdfDocument, page);
            // Returns an empty list for a page with no text or for a negative index. The matrix is
            // not released here; the caller still owns it.
            if (pageText == 0 || index < 0) return points;
            float[] rect = new float[4];
            core.getCaretPositionPageText(pageText, index, rect);
            // Both points share the caret's x. One uses rect[1] and the other rect[3], giving the
            // two vertical ends of the caret.
            PointF a = transformCoordinatePointFNoRelease(matrix, new PointF(rect[0], rect[1]), false);
            PointF b = transformCoordinatePointFNoRelease(matrix, new PointF(rect[0], rect[3]), false);
            // Sorted by device y, so the first point is the one higher on screen.
            points.add(a.y <= b.y ? a : b);
            points.add(a.y <= b.y ? b : a);
        }
        return points;
    }

    public String getSelectAllText(PDFDocument pdfDocument, int page) {
        synchronized (ObjectLock.class) {
            long pageText = getPageText(pdfDocument, page);
            if (pageText == 0) return "";
            return core.getAllTextPageText(pageText);
        }
    }

    public void setCancelTask(boolean cancelTask) {
        this.cancelTask = cancelTask;
    }

    /**
     * 全文搜索，每找到一处回调一次(hasNext 为 false)；矩形为页面显示尺寸下的坐标
     */
    public void searchTextForAll(PDFDocument pdfDocument, PDFLayoutManager layoutManager, String text,
                                 TaskCompleteListener<SearchText> listener) {
        // Returns silently for missing inputs or empty text. cancelTask is checked before each
        // page and before each further match.
        if (pdfDocument == null || layoutManager == null || TextUtils.isEmpty(text)) return;
        for (int page = 0; page < pdfDocument.getPageCount() && !cancelTask; page++) {
            // Matches are collected under the lock and handed to the listener only after the lock
            // is released, so listener code never runs while ObjectLock is held.
            List<SearchText> found = new ArrayList<>();
            synchronized (ObjectLock.class) {
                long pageText = getPageText(pdfDocument, page);
                // continue leaves the synchronized block, which releases the lock, and moves on to
                // the next page.
                if (pageText == 0) continue;
                SizeF size = layoutManager.getPageSize(page);
                float pageWidth = layoutManager.originalPageSizes.get(page).getWidth();
                // The matrix maps the page onto its layout size at zoom 1 with origin (0,0).
                // Result rectangles are therefore page-local pixels, not screen positions.
                long matrix = getRenderMatrix(pdfDocument, page, 0, 0, (int) size.getWidth(), (int) size.getHeight());
                int has = core.searchFindFirstPageText(pageText, text, 0, 0);
                while (has > 0 && !cancelTask) {
                    int count = core.getMatchedTextRectCountPageText(pageText);
                    List<RectF> rects = new ArrayList<>();
                    float[] line = null;
                    // One match can cover several rectangles. The first one is kept, in pdf units,
                    // to build the snippet.
                    for (int i = 0; i < count; i++) {
                        float[] arr = new float[4];
                        core.getMatchedTextRectPageText(pageText, i, arr);
                        if (line == null) line = arr.clone();
                        rects.add(toDeviceRect(matrix, arr));
                    }
                    String content = text;
                    // The first match rectangle is widened to the full original page width to pick
                    // up its whole line as the snippet. For example, x 120..180 on a 595-wide page
                    // becomes 0..595 with the same y range. If a match has no rectangles, the
                    // snippet is just the search text.
                    if (line != null) {
                        // 命中所在整行作为摘要
                        line[0] = 0;
                        line[2] = pageWidth;
                        content = core.getTextByRectPageText(pageText, line);
                    }
                    found.add(new SearchText(text, content, rects, page));
                    // Moves to the next match on the same text handle. A result of 0 or less ends
                    // this page.
                    has = core.searchFindNextPageText(pageText);
                }
                // The per-page matrix is freed before the lock is released.
                releaseMatrix(matrix);
            }
            for (SearchText searchText : found) {
                // Each result is delivered by itself with hasNext false.
                listener.onCompleted(searchText, false);
            }
        }
    }

    /**
     * 书签列表：parent 为 0 时从根开始；onlyThisLevel 为 false 时读取全部子书签
     */
    public List<PDFDocument.Bookmark> getBookmarkList(PDFDocument pdfDocument, long parent, boolean onlyThisLevel) {
        List<PDFDocument.Bookmark> list = new ArrayList<>();
        synchronized (ObjectLock.class) {
            // A null document or an unopened one gives an empty list without any native call.
            long doc = pdfDocument == null ? 0 : pdfDocument.getNativeDocInstance();
            long tree = doc == 0 ? 0 : core.getBookmarkTreeDocument(doc);
            if (tree == 0) return list;
            // Walks the first child of parent, then its siblings, in order.
            long child = core.getFirstChildBookmarkTree(tree, parent);
            while (child != 0) {
                PDFDocument.Bookmark bookmark = new PDFDocument.Bookmark();
                bookmark.setmNativePtr(child);
                bookmark.setTitle(core.getTitleUTF8Bookmark(child));
                // flag: [页码, 缩放方式]  position: 目标位置
                int[] flag = new int[2];
                float[] position = new float[4];
                // The document handle is passed in so the destination can be resolved to a page
                // index and position.
                core.getDestInfoBookmark(child, flag, position, doc);
                bookmark.setPageIdx(flag[0]);
                bookmark.setZoomMode(flag[1]);
                bookmark.setDestInfo(position);
                // Recurses into the child while ObjectLock is held. Reentrant monitors make this
                // work, and each level fetches the tree again.
                if (!onlyThisLevel) bookmark.setChildren(getBookmarkList(pdfDocument, child, false));
                list.add(bookmark);
                child = core.getNextSiblingBookmarkTree(tree, child);
            }
        }
        return list;
    }

    /**
     * 在 index 处插入空白页（pdf 单位宽高）
     */
    public void insertEmptyPage(PDFDocument pdfDocument, int index, int width, int height) {
        synchronized (ObjectLock.class) {
            long doc = pdfDocument.getNativeDocInstance();
            if (doc == 0) return;
            // Returns silently when there is no document or no organizer can be obtained.
            long organizer = core.getPageOrganizer(doc);
            if (organizer == 0) return;
            core.insertBlankAtPageOrganizer(organizer, index, width, height);
            // The organizer is released right after the insert. Only then is the page count read
            // again, so the new page is counted.
            core.releasePageOrganizer(organizer);
            pdfDocument.setPageCount(core.getPageCountDocument(doc));
        }
    }

    /**
     * pdf 坐标是否点中试用水印
     */
    public boolean clickInWaterMark(long pagePtr, float x, float y) {
        synchronized (ObjectLock.class) {
            // A zero page pointer gives false without any native call.
            return pagePtr != 0 && core.pointInTrailMark(pagePtr, x, y) > 0;
        }
    }

    /**
     * 去除页面的试用水印（只由有权限的使用方触发）
     */
    public void removeWaterMark(PDFDocument pdfDocument, int page) {
        synchronized (ObjectLock.class) {
            // Opens the page if needed. If it cannot be opened, nothing happens.
            long pagePtr = getSelectPageInfo(pdfDocument, page, true).nativePagesPtr;
            if (pagePtr != 0) core.removeTrailMarkPage(pagePtr);
        }
    }

    /**
     * 保存文档（含批注和文字、图片编辑）到 path，写入成功返回 true
     */
    public boolean saveDocument(PDFDocument pdfDocument, String path) {
        synchronized (ObjectLock.class) {
            long doc = pdfDocument == null ? 0 : pdfDocument.getNativeDocInstance();
            // A null document, an unopened one, or a failed creator gives false with nothing
            // written.
            if (doc == 0) return false;
            long create = core.newPDFCreateSDK();
            if (create == 0) return false;
            core.initPdfCreate(create, doc, 0);
            int result = core.createPDFFilePdfCreate(create, path, 0, 0);
            // The creator is released whatever the write result was. Only a native result of 1
            // counts as success.
            core.releasePDFCreate(create);
            return result == 1;
        }
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * 将页面渲染到 bitmap：bounds 为整页在 bitmap 中的位置；annotation 为 true 时绘制批注
     */
    public void renderPageBitmap(PDFDocument pdfDocument, Bitmap bitmap, int page, Rect bounds, boolean annotation) {
        synchronized (ObjectLock.class) {
            // Opens the page if needed. If the page or the SDK bitmap cannot be had, the Android
            // bitmap is left untouched.
            long pagePtr = getSelectPageInfo(pdfDocument, page, true).nativePagesPtr;
            if (pagePtr == 0) return;
            // 与 NoteTaskTool 相同的调用方式：(格式, 宽, 高)
            long sdkBitmap = core.newBitmapSDK(BITMAP_FORMAT, bitmap.getWidth(), bitmap.getHeight());
            if (sdkBitmap == 0) return;
            core.clearBitmap(sdkBitmap, backgroundColor);
            long matrix = core.newMatrixSDK();
            // Maps the whole page onto bounds, so only the part of the page that lands inside the
            // bitmap is drawn.
            core.getDisplayMatrixPage(pagePtr, matrix, bounds.left, bounds.top, bounds.width(), bounds.height(), 0);
            // 页面的渲染上下文，渲染到 SDK 位图
            long context = core.newRenderContextSDK();
            // The same matrix builds the context and drives the render, so page content and
            // annotations line up.
            core.createRenderContext(context, pagePtr, matrix);
            core.renderPageRenderContext(context, sdkBitmap, matrix, null, 0);
            core.releaseRenderContext(context);
            if (annotation) {
                // Annotations are drawn onto the same SDK bitmap after the page content, so they
                // appear on top of it.
                long annotationList = getAnnotationList(pdfDocument, page);
                if (annotationList != 0) {
                    PDFAnnotation.getInstance().displayAnnotations(sdkBitmap, annotationList, matrix, 0, 0);
                }
            }
            // Pixels are copied into the Android bitmap before the native matrix and bitmap are
            // freed.
            core.getPixelsBitmap(bitmap, sdkBitmap);
            core.releaseMatrix(matrix);
            core.releaseBitmap(sdkBitmap);
        }
    }
}
