// Stand-in for Kongzue Dialog v3 (com.kongzue.dialog), not served by any registry:
// only the members this app calls.
package com.kongzue.dialog.interfaces;

import android.view.View;

import com.kongzue.dialog.util.BaseDialog;

public interface OnInputDialogButtonClickListener {
    /** @return true to keep the dialog open */
    boolean onClick(BaseDialog dialog, View v, String inputText);
}
