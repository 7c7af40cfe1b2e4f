/*
 * Error consumer that discards the throwable with no logging, toast or state change.
 */
package com.vallenia.activity.ui.activity.kt

import io.reactivex.functions.Consumer

object FileListActivityGetFileCountClosure3 : Consumer<Throwable> {
    override fun accept(throwable: Throwable?) {
        // 忽略错误
    }
}
