/*
 * Inserts a blank page at the start of the open document. deal calls PDFCoreTool.insertEmptyPage
 * on the background thread and does nothing if the view, layout manager or document is missing. On
 * the UI thread it then adds a matching PDFPage at index 0 of the document's page list, drops
 * cached bitmaps and reloads pages for the current offset. The UI half is posted only if
 * BackgroundThread.running is true after the insert.
 */
package com.lannorel.pdf.tools.task;

import com.lannorel.pdf.core.pdf.PDFCoreTool;
import com.lannorel.pdf.model.PDFDocument;
import com.lannorel.pdf.model.PDFPage;
import com.lannorel.pdf.task.BackgroundThread;
import com.lannorel.pdf.utils.tool.LogTool;
import com.lannorel.pdf.view.PDFView;

public class SwapPageTaskTool implements TaskDeal {

    private static final String TAG = SwapPageTaskTool.class.getSimpleName();

    private PDFCoreTool pdfCoreTool = PDFCoreTool.getInstance();

    private SwapPageTaskTool() {
    }

    @Override
    public void clean() {

    }

    public static SwapPageTaskTool getInstance() {
        return SwapPageTaskHolder.INSTANCE;
    }

    private static class SwapPageTaskHolder {
        public static final SwapPageTaskTool INSTANCE = new SwapPageTaskTool();
    }


    /**
     * 在文档开头插入空白页
     *
     * @param pdfView
     */
    public void deal(PDFView pdfView) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (pdfView != null && pdfView.pdfLayoutManager != null && pdfView.pdfLayoutManager.getPdfDocument() != null) {
                    PDFDocument pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();
                    PDFCoreTool.getInstance().insertEmptyPage(pdfView.pdfLayoutManager.getPdfDocument(),0,500,850);
                    if (BackgroundThread.running){
                        pdfView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Synchronising on the list's own monitor keeps other code that
                                // locks nativePagesPtr from seeing it midway; the new entry
                                // mirrors the insert at index 0.
                                synchronized (pdfDocument.nativePagesPtr) {
                                    pdfDocument.nativePagesPtr.add(0,new PDFPage());
                                    LogTool.d(TAG, "run: "+pdfDocument.nativePagesPtr.size());
                                }
                               // Cached bitmaps were rendered before the insert, so they are
                               // dropped before loadPageByOffset renders again.
                               pdfView.bitmapCacheManager.clearCache();
                               pdfView.loadPageByOffset();
                            }
                        });


                    }


                }
            }
        });
    }

}
