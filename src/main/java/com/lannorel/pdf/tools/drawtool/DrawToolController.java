/*
 * Dispatches drawing to the per-feature singletons by integer tool type. drawSelectTools walks an
 * array of types in order, and drawSelectTool sends each one to a single tool's draw method on the
 * same canvas. Later entries paint over earlier ones, so the order of the array sets the layering.
 */
package com.lannorel.pdf.tools.drawtool;

import android.graphics.Canvas;

import com.lannorel.pdf.tools.drawtool.annotation.DrawAnnotationTool;
import com.lannorel.pdf.view.PDFView;

public class DrawToolController {
    //Draw Select Text
    public static final int Draw_SelectRectTool = 2;
    //Draw Annotation Tools
    public static final int Draw_AnnotationTool = 6;
    //Draw BitMap Tool
    public static final int Draw_BitmapTool = 1;
    //Draw Search Tools
    public static final int Draw_SearchRectTool = 3;
    //Draw Image Edit Tool
    public static final int Draw_ImageRectTool = 4;
    //Draw Text Edit Tool
    public static final int Draw_TextRectTool = 5;
    //Draw Magnifier
    public static final int Draw_Magnifier = 100;

    /**
     * Private constructor; the only instance comes from the holder class, which the JVM
     * initializes on the first getInstance() call.
     */
    private DrawToolController(){
    }

    private static class DrawToolControllerHolder{
        public static final DrawToolController INSTANCE = new DrawToolController();
    }

    public static DrawToolController getInstance(){
        return DrawToolControllerHolder.INSTANCE;
    }

    /**
     * Types with no case here, including Draw_Magnifier, draw nothing, since the switch has no
     * default.
     */
    public void drawSelectTool(int toolType, Canvas canvas, PDFView view){
        switch (toolType){
            case Draw_BitmapTool:
                DrawBitmapTool.getInstance().drawBitmaps(canvas,view);
                break;
            case Draw_SelectRectTool:
                DrawSelectRectTool.getInstance().drawRect(canvas,view);
                break;
            case Draw_SearchRectTool:
                DrawSearchTextTool.getInstance().drawRect(canvas,view);
                break;
            case Draw_ImageRectTool:
                DrawEditImageTool.getInstance().drawRect(canvas,view);
                break;
            case Draw_TextRectTool:
                DrawEditTextTool.getInstance().drawRect(canvas,view);
                break;
            case Draw_AnnotationTool:
                DrawAnnotationTool.getInstance().drawAnnotation(canvas,view);
                break;
        }
    }

    //need show
    public static final int[] needShow = new int[]{
            Draw_BitmapTool,
            Draw_ImageRectTool,
            Draw_TextRectTool,
            Draw_SelectRectTool,
            Draw_SearchRectTool,
            Draw_AnnotationTool,
            Draw_Magnifier
    };

    /**
     * Draws in array order. With needShow, the bitmap is painted first and annotations land over
     * the selection and search boxes; a repeated type is drawn twice.
     */
    public void drawSelectTools(int[] toolTypeList,Canvas canvas,PDFView view){
        for (int toolType : toolTypeList){
            drawSelectTool(toolType,canvas,view);
        }
    }

}
