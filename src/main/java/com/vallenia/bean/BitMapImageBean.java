/*
 * Holds raw image bytes with a checked flag, and decodes the bytes into a Bitmap on demand.
 */
package com.vallenia.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitMapImageBean {
    byte[] bytes;
    boolean isCheck;

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    /**
     * Decodes the whole array on each call, so every call builds a new Bitmap; bytes must be set
     * first, or bytes.length throws.
     */
    public Bitmap getBitmap() {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
