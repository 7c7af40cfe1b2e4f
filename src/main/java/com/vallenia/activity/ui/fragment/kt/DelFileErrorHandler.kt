/*
 * Maps any Throwable to a new default BaseSocketBean and discards the error, so it can serve as an
 * RxJava onErrorReturn function.
 */
package com.vallenia.activity.ui.fragment.kt

import com.vallenia.bean.BaseSocketBean

import io.reactivex.functions.Function

internal object DelFileErrorHandler : Function<Throwable, BaseSocketBean> {
    override fun apply(throwable: Throwable): BaseSocketBean = run {
        val baseSocketBean = BaseSocketBean()
        return@run baseSocketBean
    }
}
