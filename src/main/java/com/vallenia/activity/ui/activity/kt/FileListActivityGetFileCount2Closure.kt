/*
 * Fallback that turns any error in an RxJava chain into an empty FilesListBean, so downstream
 * receives a value rather than an error.
 */
package com.vallenia.activity.ui.activity.kt

import com.vallenia.bean.FilesListBean

import io.reactivex.functions.Function

object FileListActivityGetFileCount2Closure : Function<Throwable, FilesListBean> {
    override fun apply(throwable: Throwable): FilesListBean {
        return FilesListBean()
    }
}
