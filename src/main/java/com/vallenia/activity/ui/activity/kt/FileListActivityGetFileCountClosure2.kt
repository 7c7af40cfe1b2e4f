/*
 * Success consumer for a FileCountBean; a null bean is skipped, and when code is 1 the body only
 * reads the data property.
 */
package com.vallenia.activity.ui.activity.kt

import com.vallenia.bean.FileCountBean

import io.reactivex.functions.Consumer

object FileListActivityGetFileCountClosure2 : Consumer<FileCountBean> {
    override fun accept(myBean: FileCountBean?) {
        myBean?.run {
            if (code == 1) {
                data
            }
        }
    }
}
