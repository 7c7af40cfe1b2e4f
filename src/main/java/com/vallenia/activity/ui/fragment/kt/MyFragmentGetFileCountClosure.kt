/*
 * Maps a failed file-count request to an empty FileCountBean instead of passing on the error.
 */
package com.vallenia.activity.ui.fragment.kt

import com.vallenia.bean.FileCountBean
import io.reactivex.functions.Function

internal object MyFragmentGetFileCountClosure : Function<Throwable, FileCountBean> {
    override fun apply(throwable: Throwable): FileCountBean {
        return FileCountBean()
    }
}
