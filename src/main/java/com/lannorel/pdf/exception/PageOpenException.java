/*
 * Unchecked exception for a page that cannot be opened; PDFLayoutManager.openPage throws it with a
 * null cause.
 */
package com.lannorel.pdf.exception;

/**
 * 页面打开或渲染失败
 */
public class PageOpenException extends RuntimeException {

    public PageOpenException(String message, Throwable cause) {
        super(message, cause);
    }
}
