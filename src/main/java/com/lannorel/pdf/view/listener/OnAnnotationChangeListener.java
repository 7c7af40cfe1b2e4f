/*
 * Notified on annotation add or delete, with annotation first, then annotationList.
 */
package com.lannorel.pdf.view.listener;

/**
 * 批注增删回调
 */
public interface OnAnnotationChangeListener {
    void addAnnotation(long annotation, long annotationList);

    void deleteAnnotation(long annotation, long annotationList);
}
