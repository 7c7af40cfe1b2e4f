// Stand-in for Kongzue Dialog v3 (com.kongzue.dialog), not served by any registry:
// only the members this app calls.
package com.kongzue.dialog.util;

import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnShowListener;

/** Shows an android.app.Dialog made by the subclass and reports its showing and dismissal. */
public abstract class BaseDialog {
    public enum ALIGN { DEFAULT, BOTTOM }

    protected final AppCompatActivity context;
    protected Dialog dialog;
    protected OnShowListener onShowListener;
    protected OnDismissListener onDismissListener;

    protected BaseDialog(AppCompatActivity context) {
        this.context = context;
    }

    protected abstract Dialog createDialog();

    public void show() {
        dialog = createDialog();
        dialog.setOnShowListener(d -> {
            if (onShowListener != null) onShowListener.onShow(this);
        });
        dialog.setOnDismissListener(d -> {
            if (onDismissListener != null) onDismissListener.onDismiss();
        });
        dialog.show();
    }

    public void doDismiss() {
        if (dialog != null) dialog.dismiss();
    }
}
