/*
 * Receives the exception for a missing or wrong document password.
 */
package com.lannorel.pdf.view.listener;

import com.lannorel.pdf.exception.PasswordErrorException;

/**
 * 文档需要密码或密码错误回调
 */
public interface OnPasswordErrorListener {
    void onPasswordError(PasswordErrorException e);
}
