package com.vallenia.activity.ui.activity.kt

import com.vallenia.bean.SinglePackageBean

import io.reactivex.functions.Function

// Falls back to an empty bean when the request fails
internal object OpenVipActivityGetSinglePackClosure : Function<Throwable, SinglePackageBean> {
    /**
     * The error is dropped; subscribers only ever see the default-constructed bean.
     */
    override fun apply(throwable: Throwable): SinglePackageBean {
        return SinglePackageBean()
    }
}
