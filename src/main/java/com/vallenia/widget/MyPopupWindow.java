/*
 * Popup window that, on API 24 and above, resizes its height before each showAsDropDown so that it
 * covers only the screen area below the anchor view.
 */
package com.vallenia.widget;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.PopupWindow;

//7.0 以上 showAsDropDown 会盖住锚点，改为只占锚点下方的高度
public class MyPopupWindow extends PopupWindow {

    public MyPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // On older versions the call goes straight through with the height given at construction.
        if (Build.VERSION.SDK_INT >= 24) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            // Screen height minus the anchor's bottom edge in screen coordinates: for example 1920
            // - 400 = 1520 px, so the popup fills the space below the anchor and leaves the anchor
            // visible.
            setHeight(anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom);
        }
        super.showAsDropDown(anchor, xoff, yoff);
    }
}
