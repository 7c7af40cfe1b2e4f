// Stand-in for Kongzue Dialog v3 (com.kongzue.dialog), not served by any registry:
// only the members this app calls.
package com.kongzue.dialog.v3;

import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnShowListener;
import com.kongzue.dialog.util.BaseDialog;

/** A dialog filling the screen with the caller's view on a background colour. */
public class FullScreenDialog extends BaseDialog {
    public interface OnBindView {
        void onBind(FullScreenDialog dialog, View rootView);
    }

    private final View view;
    private final OnBindView onBindView;
    private int backgroundColor;

    private FullScreenDialog(AppCompatActivity context, View view, OnBindView onBindView) {
        super(context);
        this.view = view;
        this.onBindView = onBindView;
    }

    public static FullScreenDialog build(AppCompatActivity context, View view, OnBindView onBindView) {
        return new FullScreenDialog(context, view, onBindView);
    }

    public FullScreenDialog setBackgroundColor(int color) {
        backgroundColor = color;
        view.setBackgroundColor(color);
        return this;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public FullScreenDialog setOnShowListener(OnShowListener listener) {
        onShowListener = listener;
        return this;
    }

    public FullScreenDialog setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
        return this;
    }

    @Override
    protected Dialog createDialog() {
        // This stub only fills the screen with the caller's view. The library's full-screen dialog
        // slides up from the bottom and shows the view under its own title bar.
        Dialog d = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar);
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        d.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Window window = d.getWindow();
        if (window != null) window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (onBindView != null) onBindView.onBind(this, view);
        return d;
    }
}
