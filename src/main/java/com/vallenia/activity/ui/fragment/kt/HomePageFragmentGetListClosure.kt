/*
 * Replaces a stream error with an empty FilesListBean, so subscribers get a value instead of an
 * error.
 */
package com.vallenia.activity.ui.fragment.kt

import com.vallenia.bean.FilesListBean
import io.reactivex.functions.Function

internal object HomePageFragmentGetListClosure : Function<Throwable, FilesListBean> {
    override fun apply(throwable: Throwable): FilesListBean {
        val bean = FilesListBean()
        // The code is set to 401 only when the error's text contains "401".
        if (throwable.toString().contains("401")) {
            bean.code = 401
        }
        return bean
    }
}
