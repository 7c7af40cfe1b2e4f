/*
 * Mode listener whose onMode body is empty, so every mode change, including a null flag, is
 * ignored.
 */
package com.vallenia.activity.ui.activity.kt

import com.vallenia.widget.menu.OnModeListener

internal object PDFEditActivityOnCreateClosure7 : OnModeListener {
    override fun onMode(select: Boolean?) {

    }
}
