/*
 * Maps a failure to a MyBean so the stream still emits; the 401 match is a substring test on the
 * throwable's toString, so any text containing 401 sets the code.
 */
package com.vallenia.activity.ui.activity.kt

import com.vallenia.bean.MyBean

import io.reactivex.functions.Function

/**
 * 请求失败时返回空的 MyBean，401 错误时带上状态码
 */
object FileListActivityGetInforClosure : Function<Throwable, MyBean> {
    override fun apply(throwable: Throwable): MyBean {
        var bean = MyBean()
        if (throwable.toString().contains("401")) {
            bean.code = 401
        }
        return bean
    }
}
