/*
 * Callback interface that delivers bitmaps one at a time, each with a current and an overall
 * count, plus a separate notification when the sequence is finished.
 */
package com.vallenia.inface;

import android.graphics.Bitmap;

public interface VideoImageCallBack {
    void onFinish();
    void onBitMap(Bitmap bitmap, int current, int all);
}
