/*
 * RxJava error Consumer whose accept body is empty, so every Throwable it receives is dropped.
 */
package com.vallenia.activity.ui.activity.kt

import io.reactivex.functions.Consumer

internal object PDFEditActivityCreateRecordClosure3 : Consumer<Throwable?> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable?) {
    }
}
