package com.lannorel.pdf.tools.gesturetool.annotation;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.lannorel.pdf.tools.task.annotation.WaterMarkTaskTool;
import com.lannorel.pdf.view.PDFView;
import com.lannorel.pdf.view.listener.Callbacks;

public class WaterMarkTouchTool implements GestureDetector.OnGestureListener {

    private PDFView pdfView;
    private GestureDetector gestureDetector;

    public WaterMarkTouchTool(PDFView pdfView) {
        this.pdfView = pdfView;
        gestureDetector = new GestureDetector(pdfView.getContext(), this);
    }

    /**
     * 手势处理
     */
    public boolean dealTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        boolean res = WaterMarkTaskTool.getInstance().clickWaterMark(pdfView, e.getX(), e.getY());
        if (res && pdfView != null) {
            Callbacks callbacks = pdfView.callbacks;
            if (callbacks != null) {
                callbacks.callOnTrailMark(e);
            }
        }
        return res;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
