/*
 * Wraps the PageObject native calls in null and zero-handle checks. Each native call runs inside a
 * block synchronized on ObjectLock.class, so these calls are serialized with one another and with
 * any other code that locks that class. addImage is the main path: it resolves the page handle
 * through PDFCoreTool, reads the image's pixel size without decoding pixels, and shrinks it to at
 * most 80% of the page size while keeping its aspect ratio. It then centres the image, converts
 * the position through a render matrix and the size through Util.toPDFPoint, and hands both to the
 * native addImage. Methods that return a handle give 0 when a check fails. fitBoth is plain
 * arithmetic and takes no lock.
 */
package com.lannorel.pdf.core.pageobject;

import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;

import com.lannorel.pdf.core.ObjectLock;
import com.lannorel.pdf.core.pdf.PDFCore;
import com.lannorel.pdf.core.pdf.PDFCoreTool;
import com.lannorel.pdf.manager.PDFLayoutManager;
import com.lannorel.pdf.model.PDFDocument;
import com.lannorel.pdf.model.SizeF;
import com.lannorel.pdf.utils.Util;
import com.lannorel.pdf.utils.tool.FileTool;
import com.lannorel.pdf.utils.tool.LogTool;

public class PageObjectTool {
    private static final String TAG = "PageObjectTool";

    /**
     * This is the shared native bridge. The class keeps no other instance state, so one
     * PageObjectTool can serve all callers.
     */
    private final PageObject pageObject = PageObject.getPageObjectInstance();
    /**
     * This is the fraction of page width and height an added image may fill: on a 600 by 800 page
     * the caps are 480 by 640.
     */
    private static final float radio = 0.8f;


    /**
     * Returns the new native image handle, or 0 in any of these cases: a null document or layout
     * manager, a negative index, a 0 page handle, a missing file, or no stored size for that page.
     * zoom affects only the width and height passed on.
     */
    public long addImage(PDFDocument pdfDocument, PDFLayoutManager pdfLayoutManager, int pageIndex, String path, float zoom) {
        synchronized (ObjectLock.class) {
            float width;
            float height;
            if (pdfDocument == null || pdfLayoutManager == null || pageIndex < 0) {
                return 0;
            }

            // Only nativePagesPtr is used from the page info fetched with true. A 0 handle means
            // there is no page to add to.
            long pagesPtr = PDFCoreTool.getInstance().getSelectPageInfo(pdfDocument, pageIndex, true).nativePagesPtr;
            if (pagesPtr == 0) {
                return 0;
            }
            boolean fileExists = FileTool.isFileExists(path);
            if (!fileExists) {
                return 0;
            }

            // originalPageSizes is indexed by pageIndex, so this size check keeps get() from
            // throwing IndexOutOfBoundsException for pages past the end of the list.
            if (pdfLayoutManager.originalPageSizes != null && pdfLayoutManager.originalPageSizes.size() > pageIndex) {
                SizeF sizeF2 = pdfLayoutManager.originalPageSizes.get(pageIndex);

                //定义Options 处理图片大小("图片过大加载时出现OOM参照")
                BitmapFactory.Options options1 = new BitmapFactory.Options();
                //设置为true,表示解析Bitmap对象，该对象不占内存
                options1.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills
                // outWidth and outHeight. If the file can't be decoded, both are set to -1, which
                // is below the caps and goes through the else branch unchanged.
                BitmapFactory.decodeFile(path, options1);
                //获取图片高度
                int outHeight = options1.outHeight;
                //获取图片宽度
                int outWidth = options1.outWidth;
                LogTool.d(TAG, "获取到bitmap outWidth：" + outWidth + " outHeight: " + outHeight);
                SizeF sizeF1;
                // The image shrinks only if either side exceeds its cap. On a 600 by 800 page, a
                // 1000 by 500 image goes to fitBoth(1000x500, 480, 640) and becomes 480 by 240,
                // while a 300 by 400 image stays as it is.
                if (outWidth > sizeF2.getWidth() * radio || outHeight > sizeF2.getHeight() * radio) {
                    sizeF1 = fitBoth(new SizeF(outWidth, outHeight), sizeF2.getWidth() * radio, sizeF2.getHeight() * radio);
                } else {
                    sizeF1 = new SizeF(outWidth, outHeight);
                }
                LogTool.d(TAG, "获取到bitmap sizeF2/2 ：" + (sizeF2.getWidth() / 2) + " height: " + (sizeF2.getHeight() / 2));
                LogTool.d(TAG, "获取到bitmap sizeF1 ：" + sizeF1.getWidth() + " height: " + sizeF1.getHeight());


                // Centres the image: x is its left edge, and y is the page centre plus half the
                // image height. For a 600 by 800 page and a 480 by 240 image, x = 300 - 240 = 60
                // and y = 400 + 120 = 520.
                float x = ((float) sizeF2.getWidth() / 2) - ((float) sizeF1.getWidth() / 2);
                float y = ((float) sizeF2.getHeight() / 2) + ((float) sizeF1.getHeight() / 2);
                LogTool.d(TAG, "获取到bitmap point ：" + x + " height: " + y);

                // The render matrix covers the full stored page size from origin 0,0, and the int
                // casts drop any fraction of that size. The transformed point, not x and y, is
                // what the native call receives.
                long renderMatrix = PDFCoreTool.getInstance().getRenderMatrix(pdfDocument, pageIndex, 0, 0, (int) sizeF2.getWidth(), (int) sizeF2.getHeight());
                PointF point = PDFCoreTool.getInstance().transformCoordinatePointF(renderMatrix, new PointF(x, y), true);


                LogTool.d(TAG, "获取到bitmap width origin：" + sizeF1.getWidth() + " height: " + sizeF1.getHeight());

                // The size does not go through the matrix. It is converted separately with the
                // caller's zoom, so position and size follow different conversions.
                width = Util.toPDFPoint(zoom, sizeF1.getWidth());
                height = Util.toPDFPoint(zoom, sizeF1.getHeight());
                LogTool.d(TAG, "获取到bitmap width：" + width + " height: " + height);
                LogTool.d(TAG, "获取到bitmap point ：" + point.x + " height: " + point.y);
                LogTool.d(TAG, "获取到bitmap pagePtr ：" + pagesPtr);
                LogTool.d(TAG, "获取到bitmap path ：" + path);
                return pageObject.addImage(pagesPtr, path, point.x, point.y, width, height, 255.0f);
            } else {
                return 0;
            }
        }
    }

    public long clonePageObject(long objPtr) {
        synchronized (ObjectLock.class) {
            // A 0 handle returns 0 without any native call. Otherwise the native clone's handle is
            // returned as is.
            if (objPtr == 0) {
                return 0;
            }
            return pageObject.clonePageObject(objPtr);
        }
    }


    public long getPointPageObject(PDFDocument pdfDocument, int pageIndex, PointF pdfPAgePoint) {
        synchronized (ObjectLock.class) {
            if (pdfDocument == null || pageIndex < 0 || pdfPAgePoint == null) {
                return 0;
            }

            long pagesPtr = PDFCoreTool.getInstance().getSelectPageInfo(pdfDocument, pageIndex, true).nativePagesPtr;

            if (pagesPtr == 0) {
                return 0;
            }

            // The point's x and y go to the native lookup unchanged, with no matrix conversion
            // here.
            return pageObject.getPageObject(pagesPtr, pdfPAgePoint.x, pdfPAgePoint.y);
        }
    }

    public RectF getSelectRect(long objPtr, long matrixPtr) {
        synchronized (ObjectLock.class) {
            // If either handle is 0, the result is a RectF of all zeros rather than null.
            if (objPtr == 0 || matrixPtr == 0) {
                return new RectF();
            }
            float[] pdfRect = new float[4];
            float[] uiRect = new float[4];

            pageObject.getBBox(objPtr, pdfRect);
            // The index order matters. The box goes in as left=[0], top=[2], right=[1],
            // bottom=[3], and comes back as left=uiRect[0], top=uiRect[3], right=uiRect[1],
            // bottom=uiRect[2]. Changing either mapping changes which edge lands where.
            PDFCore.getPDFCoreInstance().transformRectByMatrix(matrixPtr, pdfRect[0], pdfRect[2], pdfRect[1], pdfRect[3], uiRect);
            return new RectF(uiRect[0], uiRect[3], uiRect[1], uiRect[2]);
        }
    }

    public void clipImage(long objPtr, float[] rect) {
        synchronized (ObjectLock.class) {
            // Only a 4-element array reaches setClip, in its left, top, right, bottom parameter
            // order. A null array or any other length returns silently.
            if (objPtr == 0 || rect == null || rect.length != 4) {
                return;
            }
            pageObject.setClip(objPtr, rect[0], rect[1], rect[2], rect[3]);
        }
    }

    public void fitImage(long objPtr, float[] retxt) {
        synchronized (ObjectLock.class) {
            // Same guard as clipImage: only exactly four values pass, in fitRect's x, y, width,
            // height order.
            if (objPtr == 0 || retxt == null || retxt.length != 4) {
                return;
            }

            pageObject.fitRect(objPtr, retxt[0], retxt[1], retxt[2], retxt[3]);
        }
    }

    public void moveImage(long objPtr, float offsetX, float offsetY) {
        synchronized (ObjectLock.class) {
            // A 0 handle returns without touching native code. The offsets are forwarded as given.
            if (objPtr == 0) {
                return;
            }
            pageObject.offset(objPtr, offsetX, offsetY);
        }
    }

    /**
     * Fits oldSizeF inside w by h, keeping its aspect ratio and flooring the computed side.
     * Example: 300 by 900 into 480 by 640 gives a ratio of 1/3 and fitH of about 1440, which is
     * over 640, so w = floor(640/3) = 213 and the result is 213 by 640.
     */
    public SizeF fitBoth(SizeF oldSizeF, float w, float h) {
        float scaleWH = oldSizeF.getWidth() / oldSizeF.getHeight();
        float fitH = (float) (Math.floor(w / scaleWH) * 1.0D);
        // When the height computed from w still exceeds h, height is the binding side and width is
        // recomputed from h instead.
        if (fitH > h) {
            w = (float) (Math.floor(h * scaleWH) * 1.0D);
        } else {
            h = fitH;
        }
        return new SizeF(w, h);
    }


    /**
     * Creates the single PageObjectTool lazily on the first getInstance call. Class initialization
     * makes that happen once.
     */
    private static class PDFCoreToolHolder {
        private final static PageObjectTool Instance = new PageObjectTool();
    }

    public static PageObjectTool getInstance() {
        return PDFCoreToolHolder.Instance;
    }

    private PageObjectTool() {
    }
}
