/*
 * Detects when the soft keyboard appears, hides or changes height by watching global layouts of a
 * view's root, and offers static helpers that show or hide it through InputMethodManager.
 * attachSoftInput stores the view and listener, then registers a layout callback that compares the
 * root height with the bottom of the visible window frame. The listener is notified only on a
 * change, and the last state is kept in fields between layouts.
 */
package com.lannorel.pdf.utils.tool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

public class SoftInputUtil {

    /**
     * Last measured keyboard height; it is not reset on hide, so showing the keyboard again at the
     * same height does not count as a height change.
     */
    private int softInputHeight = 0;
    private boolean softInputHeightChanged = false;
    private boolean isNavigationBarShow = false;
    private int navigationHeight = 0;
    private ISoftInputChanged listener;
    private View anyView;
    private boolean isSoftInputShowing = false;

    public static void hideSoftInput(View view) {
        if(view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(View view) {
        if(view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    public void attachSoftInput(Activity activity, View anyView,  ISoftInputChanged listener) {
        if(anyView == null || listener == null) {
            return;
        }
        final View rootView = anyView.getRootView();
        if(rootView == null) {
            return;
        }
        // Configured bar size subtracted from the root height; the cast throws ClassCastException
        // unless the view's context is an Activity.
        navigationHeight = BarTool.getNavigationHeightByConfig((Activity) anyView.getContext());
        this.anyView = anyView;
        this.listener = listener;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                int rootViewheight = rootView.getHeight();
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);

                int navigationHeight = BarTool.getNavigationHeight(activity);
                if (navigationHeight > 0) {
                    isNavigationBarShow = true;
                } else if(navigationHeight == 0) {
                    isNavigationBarShow = false;
                } else {
                    // A negative live height falls back to the gap below the visible frame; a gap
                    // between 0 and the configured height keeps the previous flag.
                    if (rootViewheight - r.bottom >= SoftInputUtil.this.navigationHeight) {
                        isNavigationBarShow = true;
                    } else if (rootViewheight - r.bottom == 0) {
                        isNavigationBarShow = false;
                    }
                }
                LogTool.d("softIN", "navigationHeight " + SoftInputUtil.this.navigationHeight);
                int heightDifference = rootViewheight - (isNavigationBarShow ? SoftInputUtil.this.navigationHeight : 0);
                // Example: root 2000, bar shown at 100, r.bottom 1200 gives 1900 > 1200, so
                // visible with softHeight 700 and bottomOffset 800.
                boolean visible = heightDifference > r.bottom;

                int softHeight = 0;
                if (visible) {
                    softHeight = heightDifference - r.bottom;
                    if (softInputHeight != softHeight) {
                        softInputHeightChanged = true;
                        softInputHeight = softHeight;
                    } else {
                        softInputHeightChanged = false;
                    }
                }
                // 获取any view在屏幕上的位置
                int[] location = new int[2];
                anyView.getLocationOnScreen(location);
                // && binds tighter than ||, so this fires on a visibility flip, or on a height
                // change while visible; when hidden, softHeight is reported as 0.
                if(isSoftInputShowing != visible || visible && softInputHeightChanged) {
                    if(listener != null) {
                        listener.onChanged(visible, softHeight, rootViewheight - r.bottom);
                    }
                    isSoftInputShowing = visible;
                }
            }
        });
    }

    public interface ISoftInputChanged {
        /**
         * bottomOffset is the raw gap below the visible frame, including any navigation bar.
         */
        void onChanged(boolean softInputVisible, int softInputHeight, int bottomOffset);
    }
}
