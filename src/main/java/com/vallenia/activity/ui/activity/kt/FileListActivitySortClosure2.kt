/*
 * Comparator on FileInForBean.time where a larger time sorts earlier and equal times return 0.
 */
package com.vallenia.activity.ui.activity.kt

import com.vallenia.bean.FileInForBean

// Orders files by time, newest first
internal class FileListActivitySortClosure2 : Comparator<FileInForBean> {
    override fun compare(goodsBean: FileInForBean?, t1: FileInForBean?): Int {
        // A null bean or null time throws here.
        return if (goodsBean?.time!! < t1?.time!!) {
            1
        } else if (goodsBean.time!! > t1?.time!!) {
            -1
        } else {
            0
        }
    }
}
