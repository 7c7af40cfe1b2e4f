/*
 * Error fallback that discards any throwable and returns a fresh, empty BaseSocketBean in its
 * place.
 */
package com.vallenia.activity.ui.fragment.kt

import com.vallenia.bean.BaseSocketBean

import io.reactivex.functions.Function

object FilesFragmentReadFileClosure : Function<Throwable, BaseSocketBean> {

    override fun apply(throwable: Throwable): BaseSocketBean {
        return BaseSocketBean()
    }
}
