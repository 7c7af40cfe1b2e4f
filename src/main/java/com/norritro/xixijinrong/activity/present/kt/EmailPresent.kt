/*
 * Presenter holding the EmailView given at construction, exposing saveEmail for an email string.
 */
package com.norritro.xixijinrong.activity.present.kt

import com.vallenia.base.BasePresent
import com.norritro.xixijinrong.activity.view.kt.EmailView

class EmailPresent(private val emailView: EmailView) : BasePresent() {
    fun saveEmail(email: String) {
    }
}
