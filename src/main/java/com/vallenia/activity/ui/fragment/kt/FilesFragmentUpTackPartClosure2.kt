/*
 * Success consumer that receives a BaseSocketBean and deliberately does nothing with it.
 */
package com.vallenia.activity.ui.fragment.kt

import com.vallenia.bean.BaseSocketBean

import io.reactivex.functions.Consumer

object FilesFragmentUpTackPartClosure2 : Consumer<BaseSocketBean> {

    override fun accept(upLoadFileInfileBean: BaseSocketBean) {
        //返回结果无需处理
    }
}
