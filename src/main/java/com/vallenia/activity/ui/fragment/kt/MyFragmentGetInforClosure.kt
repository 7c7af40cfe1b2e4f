/*
 * Maps an error to an empty MyBean, setting code 401 when the error text contains "401", so
 * subscribers can detect it.
 */
package com.vallenia.activity.ui.fragment.kt

import com.vallenia.bean.MyBean
import io.reactivex.functions.Function

internal object MyFragmentGetInforClosure : Function<Throwable, MyBean> {
    override fun apply(throwable: Throwable): MyBean {
        var bean= MyBean()
        if (throwable.toString().contains("401")){
            bean.code = 401
        }
        return bean
    }
}
