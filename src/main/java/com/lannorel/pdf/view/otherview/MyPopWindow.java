/*
 * Wraps a PopupWindow whose content is inflated from a layout, optionally dimming the host
 * Activity's window while it shows. PopupWindowBuilder creates the MyPopWindow up front and stores
 * the options. create() then inflates the view, configures the PopupWindow and installs the
 * dismiss listener. showAtLocation dims the window when that is enabled and shows the popup; the
 * dismiss listener undoes the dimming.
 */
package com.lannorel.pdf.view.otherview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 弹出框，用 PopupWindowBuilder 创建
 */
public class MyPopWindow {
    /**
     * This is the window alpha while dimmed; dismissing restores it to 1.
     */
    private static final float DARK_ALPHA = 0.7f;

    private final Context mContext;
    private View mContentView;
    private PopupWindow mPopupWindow;
    private boolean mBackgroundDark;

    private MyPopWindow(Context context) {
        mContext = context;
    }

    public View getmContentView() {
        return mContentView;
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public MyPopWindow showAtLocation(View parent, int gravity, int x, int y) {
        // Before create() there is no PopupWindow, so this call does nothing and just returns
        // this.
        if (mPopupWindow != null) {
            if (mBackgroundDark) {
                setWindowAlpha(DARK_ALPHA);
            }
            mPopupWindow.showAtLocation(parent, gravity, x, y);
        }
        return this;
    }

    //背景变暗或还原
    private void setWindowAlpha(float alpha) {
        // A non-Activity context has no window to change, so dimming is skipped for it.
        if (mContext instanceof Activity) {
            Window window = ((Activity) mContext).getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.alpha = alpha;
            window.setAttributes(params);
        }
    }

    public static class PopupWindowBuilder {
        private final MyPopWindow mPopWindow;
        private int mLayoutId;
        private int mInputMethodMode = PopupWindow.INPUT_METHOD_FROM_FOCUSABLE;
        private boolean mOutsideTouchableDismiss = true;

        public PopupWindowBuilder(Context context) {
            mPopWindow = new MyPopWindow(context);
        }

        public PopupWindowBuilder setView(int layoutId) {
            mLayoutId = layoutId;
            return this;
        }

        public PopupWindowBuilder setInputMethodMode(int mode) {
            mInputMethodMode = mode;
            return this;
        }

        public PopupWindowBuilder enableOutsideTouchableDissmiss(boolean enable) {
            mOutsideTouchableDismiss = enable;
            return this;
        }

        public PopupWindowBuilder enableBackgroundDark(boolean enable) {
            // The flag is written straight into the MyPopWindow and read at show and dismiss time,
            // so it still applies if set after create().
            mPopWindow.mBackgroundDark = enable;
            return this;
        }

        public MyPopWindow create() {
            final MyPopWindow w = mPopWindow;
            // With a null parent, the root layout params from the XML are not applied; the popup
            // itself is sized WRAP_CONTENT.
            w.mContentView = LayoutInflater.from(w.mContext).inflate(mLayoutId, null);
            w.mPopupWindow = new PopupWindow(w.mContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            w.mPopupWindow.setInputMethodMode(mInputMethodMode);
            // One flag drives focus, outside touch and the transparent background. Turning it off
            // therefore also makes the popup unfocusable and leaves it without a background.
            w.mPopupWindow.setFocusable(mOutsideTouchableDismiss);
            w.mPopupWindow.setOutsideTouchable(mOutsideTouchableDismiss);
            w.mPopupWindow.setBackgroundDrawable(mOutsideTouchableDismiss ? new ColorDrawable(Color.TRANSPARENT) : null);
            w.mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (w.mBackgroundDark) {
                        w.setWindowAlpha(1f);
                    }
                }
            });
            return w;
        }
    }
}
