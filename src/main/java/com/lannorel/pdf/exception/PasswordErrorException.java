/*
 * Checked exception that always carries the message PDF_OPEN_ERROR_PASSWORD and wraps the given
 * cause.
 */
package com.lannorel.pdf.exception;

/**
 * 打开文档时密码错误(状态码 3)
 */
public class PasswordErrorException extends Exception {

    public PasswordErrorException(Throwable cause) {
        super("PDF_OPEN_ERROR_PASSWORD", cause);
    }
}
