/*
 * Single-method callback that reports a current position together with a total duration, both as
 * ints.
 */
package com.vallenia.inface;

public interface GifTimeCallBack {
    void onTime(int currentPosition, int duration);
}
