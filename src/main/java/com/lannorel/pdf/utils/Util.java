/*
 * Stateless helpers for the PDF view. They pack and unpack COLORREF and ARGB colours and convert
 * rectangles and units between screen pixels and PDF points. They also read and write the
 * clipboard, format annotation dates as PDF date strings, de-duplicate lists in order and pick a
 * Windows charset number for a character. Only copyToClipboard calls another method here: it wraps
 * copyToClipboardNoToast.
 */
package com.lannorel.pdf.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.Toast;

import com.lannorel.pdf.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Util {

    /**
     * SDK 的颜色为 COLORREF(0x00BBGGRR)：R 在低字节
     */
    public static int getColorR(int color) {
        return color & 0xFF;
    }

    public static int getColorG(int color) {
        return (color >> 8) & 0xFF;
    }

    public static int getColorB(int color) {
        return (color >> 16) & 0xFF;
    }

    public static int makeRGBColor(int r, int g, int b) {
        // This is the inverse of the getters: r = 0x11, g = 0x22, b = 0x33 packs to 0x00332211.
        return (r & 0xFF) | ((g & 0xFF) << 8) | ((b & 0xFF) << 16);
    }

    public static int makeARGBColor(int a, int r, int g, int b) {
        // Unlike makeRGBColor, this builds Android's 0xAARRGGBB order, with red in the third byte.
        return ((a & 0xFF) << 24) | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
    }

    /**
     * 左上右下排正
     */
    public static void normalRect(RectF rectF) {
        if (rectF != null) {
            // RectF.sort swaps left/right and top/bottom when they are reversed; a null rectangle
            // is ignored.
            rectF.sort();
        }
    }

    public static RectF inflateRect(RectF rectF, float value) {
        return new RectF(rectF.left - value, rectF.top - value, rectF.right + value, rectF.bottom + value);
    }

    /**
     * 把 src 区域变换到 dst 区域的矩阵
     */
    public static Matrix matchRect(RectF dst, RectF src) {
        Matrix matrix = new Matrix();
        // A null or empty source yields the identity matrix. FILL scales x and y independently, so
        // the aspect ratio can change.
        if (dst != null && src != null && !src.isEmpty()) {
            matrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
        }
        return matrix;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds the result: 3 dp at density 1.5 gives 4.5 + 0.5,
        // which truncates to 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getDensityDPI(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * pt(1/72 英寸) 转屏幕像素
     */
    public static float toPxValue(int dpi, float pt) {
        // For example, 12 pt at 144 dpi is 12 * 144 / 72 = 24 px, and toPDFPoint(144, 24) maps it
        // back to 12.
        return pt * dpi / 72f;
    }

    /**
     * 屏幕像素转 pt(1/72 英寸)
     */
    public static float toPDFPoint(float dpi, float px) {
        return px * 72f / dpi;
    }

    public static void copyToClipboard(Context context, String text) {
        copyToClipboardNoToast(context, text);
        Toast.makeText(context, R.string.copy_success, Toast.LENGTH_SHORT).show();
    }

    public static void copyToClipboardNoToast(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    public static String getClipboardText(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns "" when there is no service, no clip or no item. coerceToText turns non-text
        // items such as URIs into text.
        if (cm == null || !cm.hasPrimaryClip() || cm.getPrimaryClip().getItemCount() == 0) {
            return "";
        }
        CharSequence text = cm.getPrimaryClip().getItemAt(0).coerceToText(context);
        return text == null ? "" : text.toString();
    }

    /**
     * 批注时间，PDF 日期格式 D:yyyyMMddHHmmss+08'00'
     */
    public static String getTimePDFAnnotation() {
        Date now = new Date();
        // The offset is taken in minutes from UTC at this moment, so daylight saving is included.
        int offset = TimeZone.getDefault().getOffset(now.getTime()) / 60000;
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(now);
        if (offset == 0) {
            return "D:" + time + "Z";
        }
        int abs = Math.abs(offset);
        // An offset of -330 gives abs 330, which is 5 hours and 30 minutes, so the suffix is
        // -05'30'. A zero offset returns Z instead.
        return String.format(Locale.US, "D:%s%c%02d'%02d'", time, offset > 0 ? '+' : '-', abs / 60, abs % 60);
    }

    /**
     * 去重，保持顺序
     */
    public static List<Integer> getDuplicateList(List<Integer> list) {
        if (list == null) {
            return new ArrayList<>();
        }
        // LinkedHashSet keeps first occurrences in their order, so [3, 1, 3, 2] becomes [3, 1, 2].
        // A null list gives a new empty list.
        return new ArrayList<>(new LinkedHashSet<>(list));
    }

    /**
     * 字符所属的字符集(Windows charset 编号)
     */
    public static int charSetFromUnicode(char unicode) {
        // The first matching range wins, so characters below 0x250 never reach the later tests.
        if (unicode < 0x100) return 0;//ANSI
        if (unicode < 0x250) return 238;//东欧
        if (unicode >= 0x370 && unicode < 0x400) return 161;//希腊
        if (unicode >= 0x400 && unicode < 0x530) return 204;//俄文
        if (unicode >= 0x590 && unicode < 0x600) return 177;//希伯来
        if (unicode >= 0x600 && unicode < 0x700) return 178;//阿拉伯
        if (unicode >= 0xE00 && unicode < 0xE80) return 222;//泰文
        if (unicode >= 0x2000 && unicode < 0x2070 || unicode == 0x20AC || unicode == 0x2122) return 0;//标点 € ™
        // The kana and Hangul ranges sit inside the broad 0x2E80 to 0xA000 block tested last, so
        // they must be checked first: 0x3042 gives 128, while 0x4E2D gives 134.
        if (unicode >= 0x3040 && unicode < 0x3100 || unicode >= 0x31F0 && unicode < 0x3200
                || unicode >= 0xFF66 && unicode < 0xFFA0) return 128;//日文
        if (unicode >= 0x1100 && unicode < 0x1200 || unicode >= 0x3130 && unicode < 0x3190
                || unicode >= 0xAC00 && unicode < 0xD7B0) return 129;//韩文
        if (unicode >= 0x2E80 && unicode < 0xA000 || unicode >= 0xF900 && unicode < 0xFB00
                || unicode >= 0xFE30 && unicode < 0xFE50 || unicode >= 0xFF00 && unicode < 0xFFF0) return 134;//简体中文
        return 1;//DEFAULT
    }
}
