// Stand-in for Kongzue Dialog v3 (com.kongzue.dialog), not served by any registry:
// only the members this app calls.
package com.kongzue.dialog.interfaces;

import com.kongzue.dialog.util.BaseDialog;

public interface OnShowListener {
    void onShow(BaseDialog dialog);
}
