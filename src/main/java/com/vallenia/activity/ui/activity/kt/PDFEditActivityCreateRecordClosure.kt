/*
 * RxJava Function that turns any Throwable into a new, empty BaseSocketBean. The error itself is
 * ignored, and the chain gets a value instead of the failure.
 */
package com.vallenia.activity.ui.activity.kt

import com.vallenia.bean.BaseSocketBean

import io.reactivex.functions.Function

internal object PDFEditActivityCreateRecordClosure : Function<Throwable, BaseSocketBean> {
    @Throws(Exception::class)
    override fun apply(throwable: Throwable): BaseSocketBean {
        return BaseSocketBean()
    }
}
