/*
 * Receives the document's bookmark list after it has been read.
 */
package com.lannorel.pdf.view.listener;

import com.lannorel.pdf.model.PDFDocument;

import java.util.List;

/**
 * 书签读取完成回调
 */
public interface OnLoadBookmarkListener {
    void onLoadBookmark(List<PDFDocument.Bookmark> bookmarks);
}
