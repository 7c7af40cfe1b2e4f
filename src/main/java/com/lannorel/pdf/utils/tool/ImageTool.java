/*
 * Loads bitmaps downsampled to fit a size limit and saves bitmaps as JPEG files.
 */
package com.lannorel.pdf.utils.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.OutputStream;

public class ImageTool {
    private static final String TAG = "ImageTool";

    /**
     * 按最大宽高采样解码，防止 OOM
     */
    public static Bitmap getBitmap(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first decode only fills outWidth and outHeight; it allocates no pixels.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample size doubles until both sides fit: 4000x3000 with limits 1080x1920 goes 1, 2,
        // 4 and decodes at about 1000x750.
        while (options.outWidth / sample > maxWidth || options.outHeight / sample > maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static boolean convertBitmap2Jpg(Bitmap bitmap, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            // Compresses at quality 100. A failure to open or write the file is logged and returns
            // false.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            LogTool.d(TAG, "convertBitmap2Jpg: " + e);
            return false;
        }
    }
}
