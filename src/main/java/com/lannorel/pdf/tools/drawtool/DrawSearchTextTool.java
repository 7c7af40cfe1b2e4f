/*
 * Highlights search hits on the selected page of a PDFView. Results come from SearchTextTaskTool,
 * and each result's rectangles are scaled by the zoom and placed with that page's offsets.
 */
package com.lannorel.pdf.tools.drawtool;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.lannorel.pdf.model.SearchText;
import com.lannorel.pdf.tools.task.SearchTextTaskTool;
import com.lannorel.pdf.view.PDFView;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared instance holds the highlight paint.
 */
public class DrawSearchTextTool {
    private int TextSelectColor = Color.parseColor("#77fadb08");
    private Paint paint;
    /**
     * 单例
     * @return
     */
    public static DrawSearchTextTool getInstance() {
        return DrawSearchTextHolder.INSTANCE;
    }

    private static class DrawSearchTextHolder {
        public static final DrawSearchTextTool INSTANCE = new DrawSearchTextTool();
    }
    private DrawSearchTextTool(){
        if(paint==null) paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(TextSelectColor);
        // DARKEN blending keeps the darker of highlight and page in each channel, so dark glyphs
        // under the highlight stay dark.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
        paint.setTextSize(19);
    }
    /**
     * 绘制当前页的搜索结果高亮
     * @param canvas
     * @param pdfView
     */
    public void drawRect(Canvas canvas, PDFView pdfView) {
        // Iterates a copy of the results list, so changes made to the shared list while this loop
        // runs do not affect it.
        List<SearchText> searchTexts = new ArrayList<>(SearchTextTaskTool.getInstance().searchTexts);
        float zoom = pdfView.getZoom();
        if(searchTexts.size()>0){
            for(SearchText searchText:searchTexts){
                // Only results on getSelectPage are drawn.
                if(searchText.getPage()==pdfView.getSelectPage()){
                    float translationYY = pdfView.pdfLayoutManager.getPageOffset(searchText.getPage(), zoom);
                    float translationXX = pdfView.pdfLayoutManager.getSecondaryPageOffset(searchText.getPage(), zoom);
                    List<RectF> rectFList = searchText.getRectF();
                    for(RectF rect:rectFList){
                        if(rect==null) continue;
                        // Vertical swipe puts the page offset on y and the secondary offset on x;
                        // horizontal layout swaps them. Example: zoom 1.5, page offset 800,
                        // secondary 20, rect (10, 40, 60, 52) gives (35, 860, 110, 878).
                        if (pdfView.isSwipeVertical()){
                            canvas.drawRect(translationXX+rect.left*zoom, translationYY+rect.top*zoom, translationXX+rect.right*zoom, translationYY+rect.bottom*zoom, paint);
                        }else{
                            canvas.drawRect(translationYY+rect.left*zoom, translationXX+rect.top*zoom, translationYY+rect.right*zoom, translationXX+rect.bottom*zoom, paint);
                        }
                    }
                }
            }
        }
    }
}
