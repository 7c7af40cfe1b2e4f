/*
 * Fallback for an RxJava chain that turns any error into an empty FileCountBean, so the stream
 * emits a value instead of failing.
 */
package com.vallenia.activity.ui.activity.kt

import com.vallenia.bean.FileCountBean

import io.reactivex.functions.Function

object FileListActivityGetFileCount1Closure : Function<Throwable, FileCountBean> {
    override fun apply(throwable: Throwable): FileCountBean {
        return FileCountBean()
    }
}
