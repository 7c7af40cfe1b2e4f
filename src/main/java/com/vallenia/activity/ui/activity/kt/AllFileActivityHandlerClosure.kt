/*
 * Handler bound to the creating thread's Looper; handleMessage defers to super and then matches no
 * msg.what values.
 */
package com.vallenia.activity.ui.activity.kt

import android.os.Handler
import android.os.Message

class AllFileActivityHandlerClosure : Handler() {
    override fun handleMessage(msg: Message?) {
        super.handleMessage(msg)

        msg?.let {
            when (msg.what) {

            }
        }
    }
}
