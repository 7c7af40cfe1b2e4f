/*
 * Runs a whole-document text search on the background thread and keeps the results for later use.
 * deal resets PDFCoreTool's cancel flag and calls searchTextForAll. Each callback is forwarded to
 * the caller's listener, and the result reported with hasNext false is also stored. cancelTask
 * sets the same flag to stop the search that is still running. clean empties both lists and
 * redraws the last view passed to deal, but only when search results were present.
 */
package com.lannorel.pdf.tools.task;

import com.lannorel.pdf.core.pdf.PDFCoreTool;
import com.lannorel.pdf.model.PDFDocument;
import com.lannorel.pdf.model.SearchText;
import com.lannorel.pdf.task.BackgroundThread;
import com.lannorel.pdf.view.PDFView;

import java.util.ArrayList;
import java.util.List;

public class SearchTextTaskTool implements TaskDeal {

    /**
     * refresh set to true makes deal clear earlier results before the new search starts.
     */
    public static class SearchTextInfo {
        private int page;
        private String text;
        private boolean refresh;
        private TaskCompleteListener<SearchText> listener;

        public SearchTextInfo(int page, String text, boolean refresh, TaskCompleteListener<SearchText> listener) {
            this.page = page;
            this.text = text;
            this.refresh = refresh;
            this.listener = listener;
        }
    }


    /**
     * Results accumulate across searches until a refresh request or clean. The list is public and
     * is filled from the background callback.
     */
    public List<SearchText> searchTexts = new ArrayList<>();
    public List<SearchText> searchTextOnce = new ArrayList<>();
    private PDFCoreTool pdfCoreTool = PDFCoreTool.getInstance();
    private PDFView pdfView;

    /**
     * 取消查找文本，已经查找到的文本无法取消，只会取消后面为查找到的
     */
    public void cancelTask() {
        // A cancel issued before a posted search reaches its own setCancelTask(false) is
        // overwritten by that reset.
        pdfCoreTool.setCancelTask(true);
    }

    /**
     * 数据清理
     */
    @Override
    public void clean() {
        // The redraw happens only when there were results, so calling clean on an empty tool costs
        // nothing.
        if (searchTexts.size() > 0) {
            searchTexts.clear();
            PDFView m = pdfView;
            //主动刷新
            if (m != null) {
                m.redraw();
            }
        }

        if (searchTextOnce.size() > 0) {
            searchTextOnce.clear();
        }
    }

    public static SearchTextTaskTool getInstance() {
        return SearchTextTaskHolder.INSTANCE;
    }

    private static class SearchTextTaskHolder {
        public static final SearchTextTaskTool INSTANCE = new SearchTextTaskTool();
    }

    /**
     * 处理搜索任务
     *
     * @param info
     * @param pdfView
     */
    public void deal(SearchTextInfo info, PDFView pdfView) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {

                // Remembered so that a later clean can redraw this view.
                SearchTextTaskTool.this.pdfView = pdfView;

                int page = info.page;
                String text = info.text;

                if (info.refresh){
                    searchTexts.clear();
                }
                TaskCompleteListener<SearchText> listener = info.listener;
                PDFDocument pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();
                // Clears any earlier cancel so the new search is not stopped at once.
                pdfCoreTool.setCancelTask(false);
                pdfCoreTool.searchTextForAll(pdfDocument, pdfView.pdfLayoutManager, text, new TaskCompleteListener<SearchText>() {
                    @Override
                    public void onCompleted(SearchText searchText, boolean hasNext) {
                        // Intermediate callbacks (hasNext true) only reach the listener; the final
                        // one is also kept in searchTexts.
                        if (!hasNext) {
                            SearchTextTaskTool.this.searchTexts.add(searchText);
                        }

                        listener.onCompleted(searchText, hasNext);
                    }
                });
            }
        });
    }

    /**
     * True while search results are stored, meaning clean would change something.
     */
    public boolean needClean() {
        return searchTexts.size() > 0;
    }
}
