/*
 * Error consumer that ignores the throwable's details and always shows the same fixed failure
 * toast.
 */
package com.vallenia.activity.ui.activity.kt

import com.vallenia.utils.MyToastUtils

import io.reactivex.functions.Consumer

object FileListActivityGetInforClosure3 : Consumer<Throwable> {
    override fun accept(it: Throwable?) {
        MyToastUtils.showToast("获取我的信息失败!")
    }
}
