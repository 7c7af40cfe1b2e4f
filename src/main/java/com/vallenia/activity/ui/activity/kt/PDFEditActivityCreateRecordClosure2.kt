/*
 * RxJava Consumer that logs the msg field of each BaseSocketBean it receives. Each message is
 * prefixed with createFileRecord for the record-creation result.
 */
package com.vallenia.activity.ui.activity.kt

import com.vallenia.bean.BaseSocketBean
import com.vallenia.utils.MyLogUtils

import io.reactivex.functions.Consumer

internal object PDFEditActivityCreateRecordClosure2 : Consumer<BaseSocketBean> {
    @Throws(Exception::class)
    override fun accept(bean: BaseSocketBean) {
        MyLogUtils.testLog("createFileRecord:" + bean.msg)
    }
}
