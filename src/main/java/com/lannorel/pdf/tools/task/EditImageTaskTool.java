/*
 * Drives interactive editing of image objects on PDF pages: adding an image from a file, selecting
 * one by tap, moving, resizing or cropping it, rotating, restacking, copying, pasting and deleting
 * it, with undo and redo. Most editing methods post their work to BackgroundThread and resolve the
 * page's native pointer. They then take a before-snapshot through addToUndoList, change the native
 * page object, store an after-snapshot, regenerate the page content, mark the page in
 * Const.EditPages and post a refresh back to the view. The selection state lives in
 * currentPageObject, page and pointRectF; deal, addImage or pasteImage set it before the move,
 * resize, rotate, copy, delete or restack calls act on it. undo and redo shuttle EditUndoRecord
 * entries between two lists and replay them in dealRedoUndo.
 */
package com.lannorel.pdf.tools.task;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.widget.Toast;

import com.lannorel.pdf.R;
import com.lannorel.pdf.core.pageobject.PageObject;
import com.lannorel.pdf.core.pageobject.PageObjectTool;
import com.lannorel.pdf.core.pdf.PDFCore;
import com.lannorel.pdf.core.pdf.PDFCoreTool;
import com.lannorel.pdf.model.EditUndoRecord;
import com.lannorel.pdf.model.PDFDocument;
import com.lannorel.pdf.model.SizeF;
import com.lannorel.pdf.task.BackgroundThread;
import com.lannorel.pdf.tools.CommonTool;
import com.lannorel.pdf.tools.drawtool.DrawEditImageTool;
import com.lannorel.pdf.utils.Const;
import com.lannorel.pdf.utils.Util;
import com.lannorel.pdf.utils.tool.FileTool;
import com.lannorel.pdf.utils.tool.ImageTool;
import com.lannorel.pdf.utils.tool.LogTool;
import com.lannorel.pdf.utils.tool.PathUtils;
import com.lannorel.pdf.view.PDFView;
import com.lannorel.pdf.view.otherview.popupwindow.editimage.EditImageWindow;

import java.io.File;
import java.util.LinkedList;

/**
 * Single shared instance; clean is its TaskDeal hook and clears both selection and history.
 */
public class EditImageTaskTool implements TaskDeal {
    /**
     * Kind of change a record holds, read by dealRedoUndo to choose how to replay it; ADD and
     * DELETE swap each time a record is replayed, while DEFAULT marks an in-place change restored
     * from a snapshot.
     */
    public enum State {
        DEFAULT, ADD, DELETE
    }
    private static final String TAG = "EditImageTaskTool";
    private PDFView pdfView;//当前pdfview
    /**
     * Index of the page the selection and every edit act on; set by addImage, deal and pasteImage
     * and read by the edit methods and getRect.
     */
    public int page;//当前跳转页
    private PDFDocument pdfDocument;

    private PageObjectTool pageObjectTool;
    /**
     * Native handle of the selected page object; the edit methods run only when it is non-zero.
     */
    private long currentPageObject;
    /**
     * While true, corner drags in transformRect crop through clipImage instead of rescaling
     * through fitImage, and getRect adds no padding; cleanInfo resets it.
     */
    public boolean clipMode = false;//剪裁模式
    /**
     * Selection bounds in unzoomed page space from getSelectRect; getRect scales them by zoom and
     * adds page offsets, and an empty rect means no frame or menu is shown.
     */
    public RectF pointRectF;
    /**
     * Floating operation menu, created lazily and set back to null by cleanInfo so a later
     * selection builds a fresh one.
     */
    private EditImageWindow editImageWindow;

    /**
     * Copy buffer: readyToClone is set by copyImage and cleared after one pasteImage,
     * clonePageObject holds the copied native object and cloneZOrder its stacking position at copy
     * time.
     */
    public boolean readyToClone = false;
    private long clonePageObject;
    private int cloneZOrder;
    /**
     * Padding passed to Util.inflateRect in getRect outside clip mode, so the selection frame sits
     * around the image rather than on its edge.
     */
    private float inflateValue = 10;

    /**
     * Edit history with the newest record at the end of each list. A new edit empties redoList,
     * undo moves the last undo record to redoList and redo moves it back.
     */
    private final LinkedList<EditUndoRecord> undoList = new LinkedList<>();
    private final LinkedList<EditUndoRecord> redoList = new LinkedList<>();

    /**
     * Snapshots pageObject before an edit by cloning it and reading its z-order on the page,
     * stores both with the page pointer and state, appends the record and empties the redo list.
     * With a zero object or page pointer, or a failed clone, it returns a blank record that is not
     * stored, so callers can still call setClone2 on the result.
     */
    private EditUndoRecord addToUndoList(long pageObject, long pageNativePtr, State state) {
        if (pageObject == 0 || pageNativePtr == 0) {
            return new EditUndoRecord();
        }
        long clone = pageObjectTool.clonePageObject(pageObject);
        int zOder = PageObject.getPageObjectInstance().getZOrder(pageNativePtr, pageObject);
        LogTool.d(TAG, "addToUndoList clone" + clone + " current " + pageObject + " zOrder" + zOder);
        if (clone != 0) {
            EditUndoRecord editUndoRecord = new EditUndoRecord(clone, zOder, pageNativePtr, pageObject, state, pageObject);
            editUndoRecord.setCurrentPageObject(pageObject);
            // Guarded by this, the same lock undo and redo hold, so list changes from the
            // background thread and from the caller of undo or redo do not interleave.
            synchronized (this) {
                undoList.add(editUndoRecord);
                redoList.clear();
            }
            return editUndoRecord;
        }
        return new EditUndoRecord();
    }

    /**
     * Private so only the holder below creates the instance.
     */
    private EditImageTaskTool() {
        pageObjectTool = PageObjectTool.getInstance();
    }

    /**
     * Holder idiom: the JVM creates INSTANCE when getInstance first touches this class, and class
     * initialisation runs exactly once.
     */
    private static class EditImageTaskToolHolder {
        public static final EditImageTaskTool INSTANCE = new EditImageTaskTool();
    }

    public static EditImageTaskTool getInstance() {
        return EditImageTaskTool.EditImageTaskToolHolder.INSTANCE;
    }

    /**
     * Inserts the image at filepath on the current page, selects it and records an ADD entry, all
     * on the background thread; a missing file ends the call silently.
     */
    public void addImage(PDFView pdfView, String filepath) {
        // One-element array so the Runnable can replace the path after conversion, since a
        // captured local must be effectively final.
        final String[] mFilepath = new String[]{filepath};
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (!FileTool.isFileExists(mFilepath[0])) {
                    return;
                }
                LogTool.d(TAG, "addImage " + mFilepath[0]);
                boolean needDelete = false;
                try {
                    // PNG files are decoded and rewritten as a JPEG in the app cache, named by the
                    // current time in milliseconds; a null bitmap aborts the add.
                    if (".png".equals(FileTool.getFileExtension(mFilepath[0]))) {
                        String newPath = PathUtils.getAppExtCachePath() + File.separator + System.currentTimeMillis() + ".jpg";
                        final Bitmap bitmap = ImageTool.getBitmap(mFilepath[0], 3072, 3072);
                        if (bitmap == null) {
                            return;
                        }
                        ImageTool.convertBitmap2Jpg(bitmap, newPath);
                        mFilepath[0] = newPath;
                        needDelete = true;
                    } else if (".jpeg".equals(FileTool.getFileExtension(mFilepath[0]))) {
                        String newPath = PathUtils.getAppExtCachePath() + File.separator + System.currentTimeMillis() + ".jpg";
                        boolean isSuccess=FileTool.copy(mFilepath[0], newPath);
                        if (isSuccess){
                            mFilepath[0] = newPath;
                            needDelete = true;
                        }
                    } else {
                        needDelete = false;
                    }
                } catch (Exception e) {
                    return;
                }
                if (pdfView == null || pdfView.pdfLayoutManager == null) {
                    return;
                }
                // The view, document and page go into fields because the later edit methods read
                // them instead of taking parameters.
                EditImageTaskTool.this.pdfView = pdfView;
                pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();
                page = pdfView.getCurrentPage();
                pdfView.setSelectPage(page);
                SizeF pageSize = pdfView.pdfLayoutManager.getPageSize(page);
                SizeF scalePageSize = pdfView.pdfLayoutManager.getScaledPageSize(page, pdfView.getZoom());
                // The screen density is passed to pageObjectTool.addImage along with the layout
                // manager and page.
                float realdpi = Util.getDensityDPI(pdfView.getContext());
                long clone = pageObjectTool.addImage(pdfDocument, pdfView.pdfLayoutManager, page, mFilepath[0], realdpi);
                // The temporary cache copy is removed once it has been handed to addImage, whether
                // or not that call returned an object.
                if (needDelete) {
                    FileTool.deleteFile(mFilepath[0]);
                }
                long pageNativePtr = PDFCoreTool.getInstance().getSelectPageInfo(pdfDocument, page, true).nativePagesPtr;
                LogTool.d(TAG, "获取到bitmap pageObject " + clone);
                // Only a non-zero object on a resolved page counts as an edit; otherwise the
                // selection is cleared.
                if (clone != 0 && pageNativePtr != 0) {
                    Const.IsEdited = true;
                    Const.EditPages.put(pageNativePtr, page);
                    PDFCoreTool.getInstance().generateContentPage(pdfDocument, page);
					
					// Records the add, then stores a second clone as the after-snapshot, which a
					// redo re-inserts after an undo has deleted the object.
					EditUndoRecord editUndoRecord=addToUndoList(clone, pageNativePtr, State.ADD);
                    editUndoRecord.setClone2(pageObjectTool.clonePageObject(clone));
                    
                    // Render matrix over the unzoomed page size, passed to getSelectRect to obtain
                    // the frame kept in pointRectF.
                    long matrixPtr = PDFCoreTool.getInstance().getRenderMatrix(pdfDocument, page, 0, 0, (int) pageSize.getWidth(), (int) pageSize.getHeight());
                    // 类型 3 为图片对象
                    if (PageObject.getPageObjectInstance().getType(clone) == 3) {
                        pointRectF = pageObjectTool.getSelectRect(clone, matrixPtr);
                        currentPageObject = clone;
                        // The refresh is posted to the view's thread only while
                        // BackgroundThread.running is true.
                        if (BackgroundThread.running) {
                            pdfView.post(new Runnable() {
                                @Override
                                public void run() {
                                    pdfView.refreshEditorView();
                                }
                            });
                        }
                    } else {
                        cleanInfo();
                    }
                } else {
                    cleanInfo();
                }
            }
        });
    }

    /**
     * Handles a tap at view coordinates x, y: finds the page under the tap and the object under
     * the mapped point, and if it is an image selects it and opens the menu beside it; a tap on
     * empty space or a non-image object clears the selection.
     */
    public void deal(final PDFView pdfView, final float x, final float y) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (pdfView == null || pdfView.pdfLayoutManager == null) {
                    return;
                }
                EditImageTaskTool.this.pdfView = pdfView;
                // The page is found along the scroll axis from the absolute scroll offset plus the
                // tap coordinate, so with vertical swiping, a y offset of -1200 and a tap at y
                // 300, the page at offset 1500 for the current zoom is chosen.
                float currentXOffset = Math.abs(pdfView.getCurrentXOffset());
                float currentYOffset = Math.abs(pdfView.getCurrentYOffset());
                pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();
                if (pdfView.isSwipeVertical()) {
                    page = pdfView.pdfLayoutManager.getPageAtOffset(currentYOffset + y, pdfView.getZoom());
                } else {
                    page = pdfView.pdfLayoutManager.getPageAtOffset(currentXOffset + x, pdfView.getZoom());
                }
                pdfView.setSelectPage(page);
                PointF pointF = CommonTool.getInstance().getScreenToPdfPoint(pdfView, page, x, y);
                // A null mapped point leaves the existing selection as it is.
                if (pointF != null) {
                    long desPageObject = pageObjectTool.getPointPageObject(pdfDocument, page, pointF);
                    if (desPageObject != 0) {
                        SizeF pageSize = pdfView.pdfLayoutManager.pageSizes.get(page);
                        long matrixPtr = PDFCoreTool.getInstance().getRenderMatrix(pdfDocument, page, 0, 0, (int) pageSize.getWidth(), (int) pageSize.getHeight());
                        // Same image-type test as in addImage.
                        if (PageObject.getPageObjectInstance().getType(desPageObject) == 3) {
                            LogTool.d(TAG, "deal: pointPageObject " + desPageObject);
                            pointRectF = pageObjectTool.getSelectRect(desPageObject, matrixPtr);
                            currentPageObject = desPageObject;//先选中select image然后才根据选中区域绘制矩形
                            if (BackgroundThread.running) {
                                pdfView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs on the view's thread: redraws first, then needs
                                        // both the page rect and its view rect to be non-empty
                                        // before placing the menu.
                                        pdfView.redraw();
                                        RectF realRect = getRect(pdfView);
                                        if (pointRectF != null && !pointRectF.isEmpty() && realRect != null && !realRect.isEmpty()) {
                                            if (editImageWindow == null) {
                                                editImageWindow = new EditImageWindow(pdfView);
                                            }
                                            // The menu is anchored at the right edge of the frame,
                                            // left plus width, and half the menu height below its
                                            // top shifted by the vertical scroll offset; a frame
                                            // at left 100 with width 200 gives x 300.
                                            int x = (int) (realRect.left + realRect.width());
                                            int y = (int) (realRect.top + pdfView.getCurrentYOffset() + editImageWindow.getmHeight() / 2);
                                            showOperateWindow(pdfView,x,y);
                                        }

                                    }
                                });
                            }
                        } else {
                            cleanInfo();
                        }
                    } else {
                        cleanInfo();
                    }
                }
            }
        });
    }

    /**
     * Resets the selection and drops every undo and redo record; releasing the records' first
     * snapshots is done separately by cleanList.
     */
    @Override
    public void clean() {
        cleanInfo();
        redoList.clear();
        undoList.clear();
    }

    /**
     * Clears the draw tool's state at once and posts the rest to the view's thread, where the
     * selection rect, handle, clip mode and menu are reset together with a redraw. Nothing is
     * posted if no view has been stored yet.
     */
    public void cleanInfo() {
        DrawEditImageTool.getInstance().cleanInfo();
        if (pdfView != null) {
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    if (pointRectF != null) {
                        pointRectF.setEmpty();
                    }
                    currentPageObject = -1;
                    clipMode = false;
                    if (pdfView != null) {
                        pdfView.redraw();
                    }
                    dismissOperateWindow();
                    // Dropped after dismissal so the next selection creates a new window.
                    editImageWindow = null;
                }
            });
        }
    }

    /**
     * Shows the menu at x, y, or moves it there if it is already showing, creating it first when
     * missing.
     */
    public void showOperateWindow(final PDFView pdfView, int x, int y){
        if (pdfView != null) {
            if (editImageWindow == null) {
                editImageWindow = new EditImageWindow(pdfView);
            }
            if (!editImageWindow.isShowing()) {
                editImageWindow.show(pdfView,x,y);
            } else {
                editImageWindow.update(pdfView,x,y);
            }
        }
    }
    /**
     * Does nothing when no window exists or it is already hidden.
     */
    public void dismissOperateWindow(){
        if (editImageWindow != null && editImageWindow.isShowing()) {
            editImageWindow.dismiss();
        }
    }

    /**
     * True when the undo list holds at least one record.
     */
    public boolean canUndo() {
        return undoList.size() > 0;
    }

    public boolean canRedo() {
        return redoList.size() > 0;
    }

    //缩放的方向
    public void controlImage(final PDFView pdfView, final float downX, final float downY, final float moveX, final float moveY, final int cornerFlag) {
        // Resizes or crops the selected image by a drag from downX, downY to moveX, moveY, with
        // cornerFlag choosing which bounding-box edges follow. Both points are mapped into page
        // space on the stored page, so the inner moveX and moveY, which shadow the parameters,
        // hold the delta in page units.
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                PointF pointDown = CommonTool.getInstance().getScreenToPdfPoint(pdfView, page, downX, downY);
                PointF pointMove = CommonTool.getInstance().getScreenToPdfPoint(pdfView, page, moveX, moveY);
                if (pointDown != null && pointMove != null) {
                    float moveX = pointMove.x - pointDown.x;
                    float moveY = pointMove.y - pointDown.y;
                    // A zero delta returns before any record is made, so a touch without motion
                    // adds no history.
                    if (moveX == 0 && moveY == 0) {
                        return;
                    }
                    if (currentPageObject != 0 && pdfView != null && pdfView.pdfLayoutManager != null) {
                        Const.IsEdited = true;
                        float[] rect = new float[4];
                        // Reads the current bounds into rect as four floats, which transformRect
                        // edits in place.
                        PageObject.getPageObjectInstance().getBBox(currentPageObject, rect);
                        long nativePagesPtr = PDFCoreTool.getInstance().getSelectPageInfo(pdfView.pdfLayoutManager.getPdfDocument(), page, true).nativePagesPtr;
						
						// The before-snapshot is taken ahead of transformRect, and the
						// after-snapshot only once it has run.
						EditUndoRecord editUndoRecord = addToUndoList(currentPageObject, nativePagesPtr, State.DEFAULT);

                        transformRect(cornerFlag, moveX, moveY, rect);

                        Const.EditPages.put(nativePagesPtr, page);
                        editUndoRecord.setClone2(pageObjectTool.clonePageObject(currentPageObject));
                        // Page content is regenerated before the frame is rebuilt so getSelectRect
                        // sees the changed object.
                        PDFCoreTool.getInstance().generateContentPage(pdfDocument, page);
                        refreshObject();

                    }
                }
            }
        });
    }

    //移动物体
    public void moveImage(final PDFView pdfView, final float downX, final float downY, final float moveX, final float moveY) {
        // Moves the selected object by the page-space difference between the two touch points,
        // following the same record, change, snapshot, regenerate and refresh order as
        // controlImage; a zero delta does nothing.
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                PointF pointDown = CommonTool.getInstance().getScreenToPdfPoint(pdfView, page, downX, downY);
                PointF pointMove = CommonTool.getInstance().getScreenToPdfPoint(pdfView, page, moveX, moveY);
                if (pointDown != null && pointMove != null) {
                    float moveX = pointMove.x - pointDown.x;
                    float moveY = pointMove.y - pointDown.y;
                    if (moveX == 0 && moveY == 0) {
                        return;
                    }
                    if (currentPageObject != 0 && pdfView != null && pdfView.pdfLayoutManager != null) {
                        Const.IsEdited = true;
                        long nativePagesPtr = PDFCoreTool.getInstance().getSelectPageInfo(pdfView.pdfLayoutManager.getPdfDocument(), page, true).nativePagesPtr;
                        EditUndoRecord editUndoRecord = addToUndoList(currentPageObject, nativePagesPtr, State.DEFAULT);
                        pageObjectTool.moveImage(currentPageObject, moveX, moveY);
                        Const.EditPages.put(nativePagesPtr, page);
                        editUndoRecord.setClone2(pageObjectTool.clonePageObject(currentPageObject));
                        PDFCoreTool.getInstance().generateContentPage(pdfDocument, page);
                        refreshObject();
                    }
                }
            }
        });
    }

    /**
     * Releases the first snapshot of every record in both lists; the lists themselves keep their
     * entries.
     */
    public void cleanList() {
        for (EditUndoRecord editUndoRecord : undoList) {
            if (editUndoRecord != null) {
                PageObject.getPageObjectInstance().releasePageObject(editUndoRecord.getClone1());
            }
        }
        for (EditUndoRecord editUndoRecord : redoList) {
            if (editUndoRecord != null) {
                PageObject.getPageObjectInstance().releasePageObject(editUndoRecord.getClone1());
            }
        }
    }

    /**
     * Recomputes pointRectF for the selected object after an edit, releases the matrix made for
     * it, clears the draw tool and posts a refresh of the editor view.
     */
    private void refreshObject() {
        if (pdfView != null && pdfView.pdfLayoutManager != null) {
            SizeF pageSize = pdfView.pdfLayoutManager.pageSizes.get(page);
            long matrixPtr = PDFCoreTool.getInstance().getRenderMatrix(pdfDocument, page, 0, 0, (int) pageSize.getWidth(), (int) pageSize.getHeight());
            pointRectF = pageObjectTool.getSelectRect(currentPageObject, matrixPtr);
            PDFCoreTool.getInstance().releaseMatrix(matrixPtr);
            if (pdfView != null) {
                DrawEditImageTool.getInstance().cleanInfo();
                pdfView.post(new Runnable() {
                    @Override
                    public void run() {
                        pdfView.refreshEditorView();
                    }
                });
            }
        }
    }

    /**
     * Acts on the image object behind the selection; if none is found, nothing changes. Each
     * cornerFlag adds the delta to a fixed set of rect entries, indices 0 and 2 taking moveX and 1
     * and 3 taking moveY. For case 24 with rect {100, 400, 300, 200} and a delta of 20, -10 the
     * result is {100, 400, 320, 190}.
     */
    private void transformRect(int cornerFlag, float moveX, float moveY, float[] rect) {
        long currentImage = PageObject.getPageObjectInstance().getImageObject(currentPageObject);
        if (currentImage != 0) {
            switch (cornerFlag) {
                case 23:
                    rect[0] += moveX;
                    rect[3] += moveY;
                    break;
                case 24:
                    rect[2] += moveX;
                    rect[3] += moveY;
                    break;
                case 25:
                    rect[0] += moveX;
                    rect[1] += moveY;
                    break;
                case 32:
                    rect[2] += moveX;
                    rect[1] += moveY;
                    break;
                case 34:
                    rect[0] += moveX;
                    break;
                case 36:
                    rect[2] += moveX;
                    break;
                case 35:
                    rect[1] += moveY;
                    break;
                case 33:
                    rect[3] += moveY;
                    break;
                // Unknown flags leave rect unchanged but still pass it on to clipImage or
                // fitImage.
                default:
                    break;
            }
            // In clip mode the new rect crops the image; otherwise the image is fitted to it.
            if (clipMode) {
                pageObjectTool.clipImage(currentImage, rect);
            } else {
                pageObjectTool.fitImage(currentImage, rect);
            }
        }
    }

    /**
     * Enters clip mode for the selected object, hides the menu and redraws so the frame is drawn
     * without padding; runs on the calling thread and uses the stored view.
     */
    public void clipImage() {
        if (currentPageObject != 0) {
            clipMode = true;
            dismissOperateWindow();
            pdfView.redraw();
        }
    }

    /**
     * Maps pointRectF to view coordinates: pads it by inflateValue unless in clip mode, scales it
     * by zoom, then shifts it by the page offset along the scroll axis and the secondary offset
     * across it. With vertical swiping, zoom 2, a secondary offset of 15 and an inflated left of
     * 40, the view left is 95. Returns null with no layout manager or no selection.
     */
    public RectF getRect(PDFView pdfView) {
        if (pdfView == null || pdfView.pdfLayoutManager == null) {
            return null;
        }
        float zoom = pdfView.getZoom();
        float pageOffset = pdfView.pdfLayoutManager.getPageOffset(page, zoom);
        float secondaryPageOffset = pdfView.pdfLayoutManager.getSecondaryPageOffset(page, zoom);
        if (pointRectF != null && !pointRectF.isEmpty()) {
            RectF inflate = Util.inflateRect(pointRectF, clipMode ? 0 : inflateValue);
            if (pdfView.isSwipeVertical()) {
                return new RectF(inflate.left * zoom + secondaryPageOffset, inflate.top * zoom + pageOffset, inflate.right * zoom + secondaryPageOffset, inflate.bottom * zoom + pageOffset);
            } else {
                return new RectF(inflate.left * zoom + pageOffset, inflate.top * zoom + secondaryPageOffset, inflate.right * zoom + pageOffset, inflate.bottom * zoom + secondaryPageOffset);
            }
        }
        return null;
    }

    /**
     * Same mapping as getRect with zero padding in every mode, using the view stored by the last
     * call that set it.
     */
    public RectF getRectNoBorder() {
        if (pdfView == null || pdfView.pdfLayoutManager == null) {
            return null;
        }
        float zoom = pdfView.getZoom();
        float pageOffset = pdfView.pdfLayoutManager.getPageOffset(page, zoom);
        float secondaryPageOffset = pdfView.pdfLayoutManager.getSecondaryPageOffset(page, zoom);
        if (pointRectF != null && !pointRectF.isEmpty()) {
            RectF inflate = Util.inflateRect(pointRectF, 0);
            if (pdfView.isSwipeVertical()) {
                return new RectF(inflate.left * zoom + secondaryPageOffset, inflate.top * zoom + pageOffset, inflate.right * zoom + secondaryPageOffset, inflate.bottom * zoom + pageOffset);
            } else {
                return new RectF(inflate.left * zoom + pageOffset, inflate.top * zoom + secondaryPageOffset, inflate.right * zoom + pageOffset, inflate.bottom * zoom + secondaryPageOffset);
            }
        }
        return null;
    }

    /**
     * Clones the selected object into the copy buffer and saves its z-order so a paste can insert
     * at the same stacking position; the page itself is not changed. If the page pointer is zero,
     * the previous cloneZOrder is kept.
     */
    public void copyImage() {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (currentPageObject != 0) {
                    if (pdfView == null || pdfView.pdfLayoutManager == null) {
                        return;
                    }
                    clonePageObject = pageObjectTool.clonePageObject(currentPageObject);
                    long nativePagesPtr = PDFCoreTool.getInstance().getSelectPageInfo(pdfView.pdfLayoutManager.getPdfDocument(), page, true).nativePagesPtr;
                    if (nativePagesPtr != 0) {
                        cloneZOrder = PageObject.getPageObjectInstance().getZOrder(nativePagesPtr, currentPageObject);
                    }
                    readyToClone = true;
                    if (pdfView != null) {
                        pdfView.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(pdfView.getContext(), pdfView.getContext().getString(R.string.longclick_to_paste),Toast.LENGTH_SHORT).show();
                                dismissOperateWindow();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Pastes the copied object at a tap: resolves the page as deal does, inserts a new clone at
     * the saved z-order, centres it on the mapped tap point, records it as ADD and selects it.
     */
    public void pasteImage(final PDFView pdfView, final float x, final float y) {
        LogTool.d(TAG, "pasteImage");
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (readyToClone && clonePageObject != 0) {
                    if (pdfView == null || pdfView.pdfLayoutManager == null) {
                        return;
                    }
                    EditImageTaskTool.this.pdfView = pdfView;
                    float currentXOffset = Math.abs(pdfView.getCurrentXOffset());
                    float currentYOffset = Math.abs(pdfView.getCurrentYOffset());
                    pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();
                    if (pdfView.isSwipeVertical()) {
                        page = pdfView.pdfLayoutManager.getPageAtOffset(currentYOffset + y, pdfView.getZoom());
                    } else {
                        page = pdfView.pdfLayoutManager.getPageAtOffset(currentXOffset + x, pdfView.getZoom());
                    }
                    pdfView.setSelectPage(page);
                    PointF pointF = CommonTool.getInstance().getScreenToPdfPoint(pdfView, page, x, y);
                    long nativePagesPtr = PDFCoreTool.getInstance().getSelectPageInfo(pdfDocument, page, true).nativePagesPtr;
                    if (nativePagesPtr != 0 && clonePageObject != 0 && pointF != null) {
                        Const.IsEdited = true;
                        // The buffer pointer is replaced by the new clone, which is the object
                        // inserted below.
                        clonePageObject = pageObjectTool.clonePageObject(clonePageObject);
						
						EditUndoRecord editUndoRecord=addToUndoList(clonePageObject, nativePagesPtr, State.ADD);

                        PageObject.getPageObjectInstance().addPageObject(nativePagesPtr, cloneZOrder, clonePageObject);
                        Const.EditPages.put(nativePagesPtr, page);
                        currentPageObject = clonePageObject;

                        SizeF pageSize = pdfView.pdfLayoutManager.pageSizes.get(page);
                        long matrixPtr = PDFCoreTool.getInstance().getRenderMatrix(pdfDocument, page, 0, 0, (int) pageSize.getWidth(), (int) pageSize.getHeight());

                        float rect[] = new float[4];
                        PageObject.getPageObjectInstance().getBBox(currentPageObject, rect);
                        // Centre offset, with tempHeight taken as rect[1] minus rect[3]. For rect
                        // {100, 500, 300, 400} width is 200 and height 100, the centre is 200,
                        // 450, and a tap mapped to 250, 300 moves the object by 50, -150.
                        float tempWidth = rect[2] - rect[0];
                        float tempHeight = rect[1] - rect[3];
                        float centerX = rect[0] + tempWidth * 0.5f;
                        float centerY = rect[3] + tempHeight * 0.5f;
                        float moveX = pointF.x - centerX;
                        float moveY = pointF.y - centerY;
                        pageObjectTool.moveImage(currentPageObject, moveX, moveY);
                        PDFCoreTool.getInstance().generateContentPage(pdfDocument, page);
						editUndoRecord.setClone2(pageObjectTool.clonePageObject(currentPageObject));
                        pointRectF = pageObjectTool.getSelectRect(currentPageObject, matrixPtr);
                        DrawEditImageTool.getInstance().cleanInfo();
                        pdfView.post(new Runnable() {
                            @Override
                            public void run() {
                                pdfView.refreshEditorView();
                            }
                        });
                    }
                    // Cleared even when the paste could not be placed, so each copy allows one
                    // paste attempt.
                    readyToClone = false;
                }
            }
        });
    }


    /**
     * Removes the selected object from its page after storing a DELETE record whose after-snapshot
     * is taken before deletion, so undo can re-insert that copy; the selection is then cleared on
     * the view's thread.
     */
    public void deleteImage() {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (currentPageObject != 0) {
                    if (pdfView == null || pdfView.pdfLayoutManager == null) {
                        return;
                    }
                    Const.IsEdited = true;
                    long nativePagesPtr = PDFCoreTool.getInstance().getSelectPageInfo(pdfView.pdfLayoutManager.getPdfDocument(), page, true).nativePagesPtr;
					
					EditUndoRecord editUndoRecord=addToUndoList(currentPageObject, nativePagesPtr, State.DELETE);
                    editUndoRecord.setClone2(pageObjectTool.clonePageObject(currentPageObject));
					
                    PageObject.getPageObjectInstance().deletePageObject(nativePagesPtr, currentPageObject);
                    PDFCoreTool.getInstance().generateContentPage(pdfDocument, page);
                    Const.EditPages.put(nativePagesPtr, page);
                    if (pdfView != null) {
                        pdfView.post(new Runnable() {
                            @Override
                            public void run() {
                                pdfView.refreshEditorView();
                                cleanInfo();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Raises the selected object to the front of its page's stacking order; recorded as DEFAULT,
     * so undo removes it and re-inserts the before-snapshot at the z-order saved in the record.
     */
    public void sendImageToTop() {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (currentPageObject != 0) {
                    if (pdfView == null || pdfView.pdfLayoutManager == null) {
                        return;
                    }
                    Const.IsEdited = true;
                    pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();
                    long nativePagesPtr = PDFCoreTool.getInstance().getSelectPageInfo(pdfDocument, page, true).nativePagesPtr;
                    if (nativePagesPtr == 0) {
                        return;
                    }
                    EditUndoRecord editUndoRecord = addToUndoList(currentPageObject, nativePagesPtr, State.DEFAULT);
                    PageObject.getPageObjectInstance().sendObjectTOFront(nativePagesPtr, currentPageObject);
                    PDFCoreTool.getInstance().generateContentPage(pdfDocument, page);
                    Const.EditPages.put(nativePagesPtr, page);
                    editUndoRecord.setClone2(pageObjectTool.clonePageObject(currentPageObject));
                    if (pdfView != null) {
                        pdfView.post(new Runnable() {
                            @Override
                            public void run() {
                                pdfView.refreshEditorView();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Lowers the selected object to the back of its page's stacking order, with the same recording
     * and refresh steps as sendImageToTop.
     */
    public void sendImageToBottom() {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (currentPageObject != 0) {
                    if (pdfView == null || pdfView.pdfLayoutManager == null) {
                        return;
                    }
                    Const.IsEdited = true;
                    pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();
                    long nativePagesPtr = PDFCoreTool.getInstance().getSelectPageInfo(pdfDocument, page, true).nativePagesPtr;
                    if (nativePagesPtr == 0) {
                        return;
                    }
                    EditUndoRecord editUndoRecord = addToUndoList(currentPageObject, nativePagesPtr, State.DEFAULT);
                    PageObject.getPageObjectInstance().sendObjectTOBack(nativePagesPtr, currentPageObject);
                    PDFCoreTool.getInstance().generateContentPage(pdfDocument, page);
                    Const.EditPages.put(nativePagesPtr, page);
                    editUndoRecord.setClone2(pageObjectTool.clonePageObject(currentPageObject));
                    if (pdfView != null) {
                        pdfView.post(new Runnable() {
                            @Override
                            public void run() {
                                pdfView.refreshEditorView();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Moves the newest undo record onto the redo list and replays it backwards; the record moves
     * at once under the lock while the native work runs later on the background thread.
     */
    public synchronized void undo() {
        if (undoList.size() > 0) {
            EditUndoRecord editUndoRecord = undoList.removeLast();
            if (editUndoRecord != null) {
                redoList.add(editUndoRecord);
                dealRedoUndo(editUndoRecord, true);
            }
        }
    }

    /**
     * Moves the newest redo record back onto the undo list and replays it forwards, with the same
     * split between lock and background work as undo.
     */
    public synchronized void redo() {
        if (redoList.size() > 0) {
            EditUndoRecord editUndoRecord = redoList.removeLast();
            if (editUndoRecord != null) {
                undoList.add(editUndoRecord);
                dealRedoUndo(editUndoRecord, false);
            }
        }
    }

    /**
     * Applies one record to its page, using its state rather than the direction for ADD and DELETE
     * and the direction only for DEFAULT.
     */
    private void dealRedoUndo(final EditUndoRecord redoUndo, final boolean undo) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                switch (redoUndo.getState()) {
                    // ADD deletes the object and flips the state to DELETE, so replaying the same
                    // record again re-inserts it.
                    case ADD:
                        redoUndo.setState(State.DELETE);
                        LogTool.d(TAG, "delete");
                        PageObject.getPageObjectInstance().deletePageObject(redoUndo.getPageInstance(), redoUndo.getCurrentPageObject());
                        break;
                    // DELETE inserts a fresh clone of the after-snapshot at the saved z-order,
                    // flips the state to ADD and points every matching record at the new object so
                    // later replays act on it.
                    case DELETE:
                        redoUndo.setState(State.ADD);
                        LogTool.d(TAG, "add");
                        redoUndo.setCurrentPageObject(pageObjectTool.clonePageObject(redoUndo.getClone2()));
                        PageObject.getPageObjectInstance().addPageObject(redoUndo.getPageInstance(), redoUndo.getzOder(), redoUndo.getCurrentPageObject());
                        reSetCurrentControl(redoUndo, redoUndo.getCurrentPageObject());
                        break;
                    // DEFAULT replaces the current object with a new clone of the before-snapshot
                    // on undo or the after-snapshot on redo; cloning again keeps the snapshots
                    // intact for later replays.
                    case DEFAULT:
                        LogTool.d(TAG, "DEFAULT");
                        PageObject.getPageObjectInstance().deletePageObject(redoUndo.getPageInstance(), redoUndo.getCurrentPageObject());
                        long addClone;
                        if (undo) {
                            addClone = pageObjectTool.clonePageObject(redoUndo.getClone1());
                        } else {
                            addClone = pageObjectTool.clonePageObject(redoUndo.getClone2());
                        }
                        PageObject.getPageObjectInstance().addPageObject(redoUndo.getPageInstance(), redoUndo.getzOder(), addClone);
                        PageObject.getPageObjectInstance().getZOrder(redoUndo.getPageInstance(), addClone);
                        reSetCurrentControl(redoUndo, addClone);
                        break;
                    default:
                        break;
                }
                // Regenerates content for the record's page pointer and clears the selection,
                // then, holding the document's page list lock, selects the page index whose native
                // pointer matches the record.
                PDFCore.getPDFCoreInstance().generateContentPage(redoUndo.getPageInstance());
                cleanInfo();
                if (pdfDocument != null) {
                    synchronized (pdfDocument.nativePagesPtr) {
                        //找到记录所在页并选中
                        int count = pdfDocument.nativePagesPtr.size();
                        for (int i = 0; i < count; i++) {
                            if (pdfDocument.nativePagesPtr.get(i) != null && pdfDocument.nativePagesPtr.get(i).nativePagesPtr != 0) {
                                if (pdfDocument.nativePagesPtr.get(i).nativePagesPtr == redoUndo.getPageInstance()) {
                                    pdfView.setSelectPage(i);
                                }
                            }
                        }
                    }
                }
                if (pdfView != null) {
                    pdfView.post(new Runnable() {
                        @Override
                        public void run() {
                            pdfView.refreshEditorView();
                        }
                    });
                }
            }
        });
    }

    /**
     * Points every record in both lists whose flag and page pointer equal those of redoUndo at
     * addClone; synchronized on this like the list changes in undo, redo and addToUndoList.
     */
    private synchronized void reSetCurrentControl(EditUndoRecord redoUndo, long addClone) {
        //同步两个队列中同一记录的当前对象
        for (EditUndoRecord u : undoList) {
            if (redoUndo.getFlag() == u.getFlag() && redoUndo.getPageInstance() == u.getPageInstance()) {
                u.setCurrentPageObject(addClone);
            }
        }
        for (EditUndoRecord r : redoList) {
            if (redoUndo.getFlag() == r.getFlag() && redoUndo.getPageInstance() == r.getPageInstance()) {
                r.setCurrentPageObject(addClone);
            }
        }
    }

    /**
     * Rotates the selected object by -90 degrees, records the before and after snapshots as a
     * DEFAULT edit, rebuilds the frame and re-anchors the menu at the frame's right edge as deal
     * does.
     */
    public void rotateImage() {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (currentPageObject != 0) {
                    if (pdfView == null || pdfView.pdfLayoutManager == null) {
                        return;
                    }
                    Const.IsEdited = true;
                    long nativePagesPtr = PDFCoreTool.getInstance().getSelectPageInfo(pdfView.pdfLayoutManager.getPdfDocument(), page, true).nativePagesPtr;
					
					EditUndoRecord editUndoRecord=addToUndoList(currentPageObject, nativePagesPtr, State.DEFAULT);
					
                    PageObject.getPageObjectInstance().rotate(currentPageObject, -90);
                    Const.EditPages.put(nativePagesPtr, page);
                    PDFCoreTool.getInstance().generateContentPage(pdfDocument, page);
                    editUndoRecord.setClone2(pageObjectTool.clonePageObject(currentPageObject));
                    refreshObject();
                    // The view rect is computed here, after refreshObject has set the new
                    // pointRectF, and captured for the posted task.
                    final RectF realRect = getRect(pdfView);
                    if (pdfView != null) {
                        pdfView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (pointRectF != null && !pointRectF.isEmpty() && realRect != null && !realRect.isEmpty()) {
                                    if (editImageWindow == null) {
                                        editImageWindow = new EditImageWindow(pdfView);
                                    }
                                    int x = (int) (realRect.left + realRect.width());
                                    int y = (int) (realRect.top + pdfView.getCurrentYOffset() + editImageWindow.getmHeight() / 2);
                                    showOperateWindow(pdfView,x,y);
                                }
                            }
                        });
                    }
                }
            }
        });
    }
}
