// Stand-in for Kongzue Dialog v3 (com.kongzue.dialog), not served by any registry:
// only the members this app calls.
package com.kongzue.dialog.v3;

import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnShowListener;
import com.kongzue.dialog.util.BaseDialog;

/** A dialog showing the caller's view, centred or at the bottom of the screen. */
public class CustomDialog extends BaseDialog {
    public interface OnBindView {
        void onBind(CustomDialog dialog, View v);
    }

    private final View view;
    private final OnBindView onBindView;
    private ViewGroup.LayoutParams layoutParams;
    private ALIGN align = ALIGN.DEFAULT;

    private CustomDialog(AppCompatActivity context, View view, OnBindView onBindView) {
        super(context);
        this.view = view;
        this.onBindView = onBindView;
    }

    public static CustomDialog build(AppCompatActivity context, View view, OnBindView onBindView) {
        return new CustomDialog(context, view, onBindView);
    }

    public CustomDialog setCustomLayoutParams(ViewGroup.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
        return this;
    }

    public CustomDialog setAlign(ALIGN align) {
        this.align = align;
        return this;
    }

    public CustomDialog setOnShowListener(OnShowListener listener) {
        onShowListener = listener;
        return this;
    }

    public CustomDialog setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
        return this;
    }

    @Override
    protected Dialog createDialog() {
        Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        d.setContentView(view, layoutParams != null ? layoutParams
                : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = d.getWindow();
        // With BOTTOM the window is pinned to the bottom edge at full width, but no slide-in
        // animation is set. The library instead animates a bottom-aligned dialog in from that
        // edge.
        if (window != null && align == ALIGN.BOTTOM) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (onBindView != null) onBindView.onBind(this, view);
        return d;
    }
}
