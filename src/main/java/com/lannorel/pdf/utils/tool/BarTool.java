/*
 * Measures system bars for an Activity. Status and configured navigation bar heights come from the
 * platform's dimen resources. Action bar height comes from the theme, and the visible navigation
 * bar from display metrics.
 */
package com.lannorel.pdf.utils.tool;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;

/**
 * 状态栏、标题栏、导航栏高度
 */
public class BarTool {

    private static int getSystemDimen(Activity activity, String name) {
        Resources res = activity.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 for an unknown name, so a missing dimension reads as 0.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight(Activity activity) {
        return getSystemDimen(activity, "status_bar_height");
    }

    /**
     * 标题栏显示时的高度，没有标题栏时为 0
     */
    public static int getActionBarHeight(Activity activity) {
        // The platform action bar is checked first, then the support library one. The height
        // returned is the theme's actionBarSize, not a measured size.
        boolean showing = activity.getActionBar() != null && activity.getActionBar().isShowing();
        if (!showing && activity instanceof AppCompatActivity) {
            android.support.v7.app.ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            showing = bar != null && bar.isShowing();
        }
        TypedValue tv = new TypedValue();
        if (showing && activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * 当前显示的导航栏高度，未显示时为 0
     */
    public static int getNavigationHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics show = new DisplayMetrics();
        display.getRealMetrics(real);
        display.getMetrics(show);
        int height = real.heightPixels - show.heightPixels;
        // Real metrics include system decorations while the app metrics exclude them: real
        // 1080x2340 against shown 1080x2210 gives 130. If the heights match, the width gap is used
        // instead, and the result is never below 0.
        return height > 0 ? height : Math.max(real.widthPixels - show.widthPixels, 0);
    }

    /**
     * 系统配置的导航栏高度
     */
    public static int getNavigationHeightByConfig(Activity activity) {
        return getSystemDimen(activity, "navigation_bar_height");
    }
}
