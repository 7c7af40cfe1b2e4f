/*
 * Success consumer for a FilesListBean; a null bean is skipped, and when code is 1 the body only
 * reads the data property.
 */
package com.vallenia.activity.ui.activity.kt

import com.vallenia.bean.FilesListBean

import io.reactivex.functions.Consumer

object FileListActivityGetFileCount2Closure2 : Consumer<FilesListBean> {
    override fun accept(it: FilesListBean?) {
        it?.run {
            if (code == 1) {
                data
            }
        }
    }
}
