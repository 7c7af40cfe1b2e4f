/*
 * Receives the mode and the shared property info of a tapped annotation.
 */
package com.lannorel.pdf.view.listener;

import com.lannorel.pdf.model.annotate.AnnotateCommonInfo;
import com.lannorel.pdf.utils.AnnotationMode;

/**
 * 点中注释的属性回调
 */
public interface OnAnnotatePropListener {
    void onAnnotateProp(AnnotationMode mode, AnnotateCommonInfo info);
}
