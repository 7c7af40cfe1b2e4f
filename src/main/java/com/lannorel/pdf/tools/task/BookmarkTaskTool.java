/*
 * Loads a PDF document's bookmark list on a background thread and delivers it to the view's
 * callbacks. A single instance is shared through getInstance and reuses the shared PDFCoreTool.
 */
package com.lannorel.pdf.tools.task;

import com.lannorel.pdf.core.pdf.PDFCoreTool;
import com.lannorel.pdf.task.BackgroundThread;
import com.lannorel.pdf.view.PDFView;

import java.util.List;

public class BookmarkTaskTool implements TaskDeal {

    private static final String TAG = "BookmarkTaskTool";

    private PDFCoreTool pdfCoreTool = PDFCoreTool.getInstance();

    /**
     * Private so the only instance comes from getInstance.
     */
    private BookmarkTaskTool() {
    }

    public static BookmarkTaskTool getInstance() {
        return BookmarkTaskTool.BookmarkTaskHolder.INSTANCE;
    }

    // Reads the bookmark list in the background and hands it to the view's callbacks on the view thread.
    public void deal(final PDFView pdfView) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                // Declared final so the inner runnable posted to the view can capture it.
                final List bookmarkList = pdfCoreTool.getBookmarkList(pdfView.pdfLayoutManager.getPdfDocument(), 0L, false);
                // Posting back to the view makes the callback run on the view's thread, not the
                // background one.
                pdfView.post(new Runnable() {
                    @Override
                    public void run() {
                        pdfView.callbacks.callOnLoadCompleteBookmark(bookmarkList);
                    }
                });
            }
        });
    }

    @Override
    public void clean() {

    }

    private static class BookmarkTaskHolder {
        /**
         * The JVM creates this instance once, when the holder class is first initialized by
         * getInstance.
         */
        public static final BookmarkTaskTool INSTANCE = new BookmarkTaskTool();
    }
}
