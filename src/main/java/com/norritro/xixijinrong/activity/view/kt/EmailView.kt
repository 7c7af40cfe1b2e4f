/*
 * View contract with one callback, saveEmail, that receives a BaseSocketBean result.
 */
package com.norritro.xixijinrong.activity.view.kt

import com.vallenia.bean.BaseSocketBean

interface EmailView {
    fun saveEmail(basebean: BaseSocketBean)
}
