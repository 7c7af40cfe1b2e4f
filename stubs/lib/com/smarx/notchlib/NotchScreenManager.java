// Stand-in for notchlib (com.smarx.notchlib), not served by any registry:
// only the members this app calls.
package com.smarx.notchlib;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class NotchScreenManager {
    private static final NotchScreenManager INSTANCE = new NotchScreenManager();

    private NotchScreenManager() {
    }

    public static NotchScreenManager getInstance() {
        return INSTANCE;
    }

    /** Lets the activity's window lay out into the display cutout (Android 9 and later). */
    public void setDisplayInNotch(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(params);
    }
}
