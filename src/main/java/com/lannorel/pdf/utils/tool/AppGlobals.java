/*
 * Lazily finds the running Application by reflection on ActivityThread.currentApplication and
 * caches it in a static field.
 */
package com.lannorel.pdf.utils.tool;

import android.annotation.SuppressLint;
import android.app.Application;

/**
 * 不需要传 Context 即可拿到当前 Application
 */
public class AppGlobals {
    private static Application application;

    @SuppressLint("PrivateApi")
    public static Application getApplication() {
        // A failed lookup leaves the field null and returns null, so the next call tries again.
        if (application == null) {
            try {
                application = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                LogTool.d("AppGlobals", "getApplication: " + e);
            }
        }
        return application;
    }
}
