/*
 * Shows toasts through ToastUtils, skipping empty messages and any message containing "token 失效"
 * or "token 为空", so those never reach the user.
 */
package com.vallenia.utils;

import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;

public class MyToastUtils {

    //显示短时间吐丝
    public static void showToast(String message) {
        if (!TextUtils.isEmpty(message) && !message.contains("token 失效") && !message.contains("token 为空")) {
            ToastUtils.showShort(message);
        }
    }

    //显示长时间吐丝
    public static void showLongToast(String message) {
        if (!TextUtils.isEmpty(message) && !message.contains("token 失效") && !message.contains("token 为空")) {
            ToastUtils.showLong(message);
        }
    }

    //居中显示吐丝
    public static void showToastCenter(String message) {
        // Unlike the two methods above, this applies no filtering and passes 1500 straight to
        // MyUtils.BaseSuccessToat.
        MyUtils.BaseSuccessToat(message, 1500);
    }
}
