/*
 * Error consumer that silently drops every throwable passed to it.
 */
package com.vallenia.activity.ui.fragment.kt

import io.reactivex.functions.Consumer

object FilesFragmentUpTackPartClosure3 : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        //错误被忽略
    }
}
