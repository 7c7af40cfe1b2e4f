/*
 * Error fallback that discards any throwable and returns a fresh, empty DownFileInForBean in its
 * place.
 */
package com.vallenia.activity.ui.fragment.kt

import com.vallenia.bean.DownFileInForBean

import io.reactivex.functions.Function

object FilesFragmentReNameClosure : Function<Throwable, DownFileInForBean> {

    override fun apply(throwable: Throwable): DownFileInForBean {
        return DownFileInForBean()
    }
}
