/*
 * A shared click listener whose onClick does nothing.
 */
package com.vallenia.activity.ui.activity.kt

import android.view.View

object FilesOperateActivityOnCreateClosure4 :View.OnClickListener {
    override fun onClick(p0: View?) {

    }
}
