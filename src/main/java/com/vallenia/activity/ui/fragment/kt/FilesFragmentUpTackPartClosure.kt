/*
 * Error-mapping function that ignores the throwable it receives and returns a newly built
 * BannerBean as the fallback value.
 */
package com.vallenia.activity.ui.fragment.kt

import com.vallenia.bean.BannerBean
import com.vallenia.bean.BaseSocketBean

import io.reactivex.functions.Function

object FilesFragmentUpTackPartClosure : Function<Throwable, BaseSocketBean> {

    override fun apply(throwable: Throwable): BannerBean {
        return BannerBean()
    }
}
