/*
 * Holds one optional listener per engine event and forwards events to it. Each setter replaces the
 * previous listener. Each call method does nothing while its slot is null, so events fired before
 * a listener is set are dropped, not queued. Page scroll, annotation change and draw-all have
 * getters instead of call methods, so their callers must check for null themselves.
 */
package com.lannorel.pdf.view.listener;

import android.graphics.RectF;
import android.view.MotionEvent;

import com.lannorel.pdf.exception.PasswordErrorException;
import com.lannorel.pdf.model.PDFDocument;
import com.lannorel.pdf.model.annotate.AnnotateCommonInfo;
import com.lannorel.pdf.utils.AnnotationMode;

import java.util.List;

/**
 * PDFView 的回调集合：由使用方设置，引擎各工具通过 pdfView.callbacks 调用
 */
public class Callbacks {

    private OnLoadCompleteListener onLoadComplete;
    private OnErrorListener onError;
    private OnPasswordErrorListener onPasswordError;
    private OnPageScrollListener onPageScroll;
    private OnRenderOtherListener onRenderOther;
    private OnAnnotationChangeListener onAnnotationChangeListener;
    private OnDrawAllListener onDrawAll;
    private OnLoadBookmarkListener onLoadBookmark;
    private OnAnnotateNoteListener onAnnotateNote;
    private OnAnnotatePropListener onAnnotateProp;
    private OnTranslateTextListener onTranslateText;
    private OnTrailMarkListener onTrailMark;

    public void setOnLoadComplete(OnLoadCompleteListener onLoadComplete) {
        this.onLoadComplete = onLoadComplete;
    }

    public void callOnLoadComplete(int pageCount) {
        if (onLoadComplete != null) onLoadComplete.loadComplete(pageCount);
    }

    public void setOnError(OnErrorListener onError) {
        this.onError = onError;
    }

    public void callOnError(Throwable t) {
        // The throwable is handed over as is; nothing is logged here.
        if (onError != null) onError.onError(t);
    }

    public void setOnPasswordError(OnPasswordErrorListener onPasswordError) {
        this.onPasswordError = onPasswordError;
    }

    public void callOnPasswordError(PasswordErrorException e) {
        if (onPasswordError != null) onPasswordError.onPasswordError(e);
    }

    // 同一时间只有一个弹窗跟随页面滚动
    public void setOnPageScroll(OnPageScrollListener onPageScroll) {
        this.onPageScroll = onPageScroll;
    }

    /**
     * May return null. The scroll listener has four methods, so callers choose which one to
     * invoke.
     */
    public OnPageScrollListener getOnPageScroll() {
        return onPageScroll;
    }

    public void setOnRenderOther(OnRenderOtherListener onRenderOther) {
        this.onRenderOther = onRenderOther;
    }

    public void callOnRenderOther(int page) {
        if (onRenderOther != null) onRenderOther.onRenderedComplete(page);
    }

    public void setOnAnnotationChangeListener(OnAnnotationChangeListener onAnnotationChangeListener) {
        this.onAnnotationChangeListener = onAnnotationChangeListener;
    }

    /**
     * May return null. Callers choose between the add and delete methods.
     */
    public OnAnnotationChangeListener getOnAnnotationChangeListener() {
        return onAnnotationChangeListener;
    }

    public void setOnDrawAll(OnDrawAllListener onDrawAll) {
        this.onDrawAll = onDrawAll;
    }

    public OnDrawAllListener getOnDrawAll() {
        return onDrawAll;
    }

    public void setOnLoadBookmark(OnLoadBookmarkListener onLoadBookmark) {
        this.onLoadBookmark = onLoadBookmark;
    }

    /**
     * The same list object reaches the listener, so any change the listener makes is seen by the
     * caller.
     */
    public void callOnLoadCompleteBookmark(List<PDFDocument.Bookmark> bookmarks) {
        if (onLoadBookmark != null) onLoadBookmark.onLoadBookmark(bookmarks);
    }

    public void setOnAnnotateNote(OnAnnotateNoteListener onAnnotateNote) {
        this.onAnnotateNote = onAnnotateNote;
    }

    /**
     * The two long values are passed as annotationList, then annotation, matching
     * OnAnnotateNoteListener. OnAnnotationChangeListener takes them in the opposite order.
     */
    public void callAnnotateNote(AnnotationMode mode, String content, int color, long annotationList, long annotation) {
        if (onAnnotateNote != null) onAnnotateNote.onAnnotateNote(mode, content, color, annotationList, annotation);
    }

    public void setOnAnnotateProp(OnAnnotatePropListener onAnnotateProp) {
        this.onAnnotateProp = onAnnotateProp;
    }

    public void callAnnotateProp(AnnotationMode mode, AnnotateCommonInfo info) {
        if (onAnnotateProp != null) onAnnotateProp.onAnnotateProp(mode, info);
    }

    public void setOnTranslateText(OnTranslateTextListener onTranslateText) {
        this.onTranslateText = onTranslateText;
    }

    public void callOnTranslateText(AnnotationMode mode, String text, RectF rectF, int x, int y) {
        // All five arguments are forwarded unchanged and in the same order.
        if (onTranslateText != null) onTranslateText.onTranslateText(mode, text, rectF, x, y);
    }

    public void setOnTrailMark(OnTrailMarkListener onTrailMark) {
        this.onTrailMark = onTrailMark;
    }

    public void callOnTrailMark(MotionEvent event) {
        // The listener receives the same MotionEvent object the caller holds.
        if (onTrailMark != null) onTrailMark.onTrailMark(event);
    }
}
