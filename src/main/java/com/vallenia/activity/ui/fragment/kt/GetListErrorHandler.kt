/*
 * Turns any Throwable into an empty FilesListBean, setting code to 401 when the error's text
 * contains "401".
 */
package com.vallenia.activity.ui.fragment.kt

import com.vallenia.bean.FilesListBean

import io.reactivex.functions.Function

internal object GetListErrorHandler : Function<Throwable, FilesListBean> {
    override fun apply(throwable: Throwable): FilesListBean = run {
        val bean = FilesListBean()
        if (throwable.toString().contains("401")) {
            bean.code = 401
        }
        return@run bean
    }
}
