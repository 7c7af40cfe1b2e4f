/*
 * Sorts files newest first by time. Equal times compare as 0, and a null file or time throws.
 */
package com.vallenia.activity.ui.fragment.kt

import com.vallenia.bean.FileInForBean

class HomePageFragmentSortClosure : Comparator<FileInForBean> {
    override fun compare(o1: FileInForBean?, o2: FileInForBean?): Int {
        return if (o1?.time!! < o2?.time!!) {
            1
        } else if (o1?.time!! > o2?.time!!) {
            -1
        } else {
            0
        }
    }
}
