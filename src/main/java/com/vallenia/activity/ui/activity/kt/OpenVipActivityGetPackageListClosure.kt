package com.vallenia.activity.ui.activity.kt

import com.vallenia.bean.PackageListBean

import io.reactivex.functions.Function

// Falls back to an empty bean when the request fails
internal object OpenVipActivityGetPackageListClosure : Function<Throwable, PackageListBean> {
    /**
     * The error itself is dropped; subscribers only ever see the default-constructed bean.
     */
    override fun apply(throwable: Throwable): PackageListBean {
        return PackageListBean()
    }
}
