/*
 * Error consumer that drops the throwable, so a failed request has no visible effect.
 */
package com.vallenia.activity.ui.activity.kt

import io.reactivex.functions.Consumer

object FileListActivityGetFileCount2Closure3 : Consumer<Throwable> {
    override fun accept(throwable: Throwable?) {
        // 忽略错误
    }
}
