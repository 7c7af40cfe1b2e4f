/*
 * Replaces a failed version check with an empty UpDataBean, so the stream ends without an error.
 */
package com.vallenia.activity.ui.fragment.kt

import com.vallenia.bean.UpDataBean
import io.reactivex.functions.Function

internal object MyFragmentCheckVersionClosure : Function<Throwable, UpDataBean> {
    override fun apply(throwable: Throwable): UpDataBean {
        return UpDataBean()
    }
}
