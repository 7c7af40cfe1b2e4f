/*
 * Error consumer for an RxJava subscription that ignores the throwable's details and shows one
 * fixed toast.
 */
package com.vallenia.activity.ui.activity.kt

import com.vallenia.utils.MyToastUtils

import io.reactivex.functions.Consumer

object FileListActivityGetFileCount1Closure3 : Consumer<Throwable> {
    override fun accept(it: Throwable?) {
        MyToastUtils.showToast("服务异常!")
    }
}
