/*
 * Reads and writes app settings through Android SharedPreferences, keeping each group in its own
 * private preference file. General typed values go in "pdfview", and author, PDF color and
 * orientation go in "setting". Per-title annotation color, control type, opacity and width each
 * have their own file, text box defaults go in "EditTextNewParaGraph", and each serialized object
 * goes in a file named after its key. Most methods reach these files through
 * AppGlobals.getApplication(), while those taking a Context use the one passed in. Every setter
 * saves with commit(), which writes synchronously before returning.
 */
package com.lannorel.pdf.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;

import com.lannorel.pdf.utils.tool.AppGlobals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.net.URLEncoder;

public final class PDFViewPreferenceUtil {

    //输入框
    private static final String EditTextSize = "EditTextSize";//size
    /**
     * Used as keys inside the "EditTextNewParaGraph" file, not as file names.
     */
    private static final String EditTextFont = "EditTextFont";//font
    private static final String EditTextColor = "EditTextColor";//color

    //新建文本框
    private static final String EditTextNewParaGraph = "EditTextNewParaGraph";


    //标记画笔锁线另外
    private static final String annotationOtherProp = "annotationOtherProp";
    private static final String markPenLockLine = "markPenLockLine";
    //批注颜色
    private static final String annotationColor = "annotationColor";
    //批注类型
    private static final String annotationControlType = "annotationControlType";
    //批注透明度
    private static final String annotationAlpha = "annotationAlpha";
    //批注宽度
    private static final String annotationWidth = "annotationWidth";

    /**
     * File name of the general store used by the get/put/hasString/remove/reset helpers.
     */
    private static final String name = "pdfview";

    /**
     * File name shared by the author, PDF color and view orientation settings, always opened
     * through a caller-supplied Context.
     */
    private static final String Setting = "setting";

    /**
     * Stored in the "annotationOtherProp" file; isMarkPenLockLine reads it back with false as its
     * default.
     */
    public static void enableMarkPenLockLine(boolean isEnable) {
        SharedPreferences.Editor editor = AppGlobals.getApplication().getSharedPreferences(annotationOtherProp, Context.MODE_PRIVATE).edit();
        editor.putBoolean(markPenLockLine, isEnable);
        editor.commit();
    }

    /**
     * Returns an empty string when no author has been saved.
     */
    public static String getAnnotateAuthor(Context con) {
        SharedPreferences sp = con.getSharedPreferences(Setting, Context.MODE_PRIVATE);
        return sp.getString("author", "");
    }

    /**
     * The title is the key inside the "annotationColor" file, so each annotation title keeps its
     * own color; defColor is returned when that title has none.
     */
    public static int getAnnotationColor(String title, int defColor) {
        SharedPreferences sp = AppGlobals.getApplication().getSharedPreferences(annotationColor, Context.MODE_PRIVATE);
        return sp.getInt(title, defColor);
    }

    /**
     * Same per-title scheme as getAnnotationColor, but in the "annotationControlType" file, so a
     * title can hold a color and a control type under the same key without clashing.
     */
    public static int getAnnotationControlType(String title, int defColor) {
        SharedPreferences sp = AppGlobals.getApplication().getSharedPreferences(annotationControlType, Context.MODE_PRIVATE);
        return sp.getInt(title, defColor);
    }

    /**
     * 获取批注透明度
     */
    public static float getAnnotationOpacity(String title, float defColor) {
        // The stored value is read from the "annotationAlpha" file, keyed by title, with defColor
        // as the fallback.
        SharedPreferences sp = AppGlobals.getApplication().getSharedPreferences(annotationAlpha, Context.MODE_PRIVATE);
        return sp.getFloat(title, defColor);
    }

    /**
     * 获取批注宽度
     */
    public static float getAnnotationWidth(String title, float defColor) {
        SharedPreferences sp = AppGlobals.getApplication().getSharedPreferences(annotationWidth, Context.MODE_PRIVATE);
        return sp.getFloat(title, defColor);
    }

    public static boolean getBoolean(String title, boolean back) {
        return AppGlobals.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(title, back);
    }

    /**
     * These three share the "EditTextNewParaGraph" file and fall back to black, "Helvetica" and
     * 12f when nothing is saved.
     */
    public static int getEditTextColor() {
        return AppGlobals.getApplication().getSharedPreferences(EditTextNewParaGraph, Context.MODE_PRIVATE).getInt(EditTextColor, Color.BLACK);
    }

    public static String getEditTextFont() {
        return AppGlobals.getApplication().getSharedPreferences(EditTextNewParaGraph, Context.MODE_PRIVATE).getString(EditTextFont, "Helvetica");
    }

    public static float getEditTextSize() {
        return AppGlobals.getApplication().getSharedPreferences(EditTextNewParaGraph, Context.MODE_PRIVATE).getFloat(EditTextSize, 12f);
    }

    public static float getFloat(String title, float back) {
        return AppGlobals.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE).getFloat(title, back);
    }

    public static int getInt(String title, int back) {
        return AppGlobals.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE).getInt(title, back);
    }

    /**
     * Keys by the type's toString(), so removeObject removes whatever entry was stored under that
     * exact string.
     */
    public static String getKey(Type type) {
        return type.toString();
    }

    public static long getLong(String title, long back) {
        return AppGlobals.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE).getLong(title, back);
    }

    public static RenderPDFColor getPDFColor(Context conn) {
        SharedPreferences sp = conn.getSharedPreferences(Setting, Context.MODE_PRIVATE);
        // An unset color reads as code 0, i.e. NORMAL; a stored code not listed in RenderPDFColor
        // yields null.
        return RenderPDFColor.lookupByCode(sp.getInt("pdfColor", 0));
    }

    public static boolean getPDFViewOrientation(Context con) {
        SharedPreferences sp = con.getSharedPreferences(Setting, Context.MODE_PRIVATE);
        // Returns false until putPDFViewOrientation stores a value; true means landscape.
        return sp.getBoolean("pdfViewOrientation", false);
    }

    /**
     * Gives direct access to the "pdfview" file for reads or edits these helpers do not cover.
     */
    public static SharedPreferences getPreferences() {
        return AppGlobals.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when nothing is stored under the key, when the stored string is empty, or when
     * decoding or deserializing throws.
     */
    public static Object getSerializePreferences(Application context, String key) {
        SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        String objectVal = sp.getString(key, null);
        // The file and the entry inside it share the same key, matching how serializePreferences
        // writes them.
        if (TextUtils.isEmpty(objectVal)) {
            return null;
        }
        Object ret = null;
        try {
            // Reverses serializePreferences: URL-decode back to the one-char-per-byte string, then
            // ISO-8859-1 turns each char back into its original byte.
            objectVal = URLDecoder.decode(objectVal, "UTF-8");
            ByteArrayInputStream bais = new ByteArrayInputStream(objectVal.getBytes("ISO-8859-1"));
            ObjectInputStream ois = new ObjectInputStream(bais);
            ret = ois.readObject();
            ois.close();
            bais.close();
        } catch (Exception ex) {
            System.out.println("反序列化失败：" + ex);
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * 获取数据
     *
     * @param key Serializable 对象的key
     */
    @Deprecated
    public static Object getSerializePreferences(String key) {
        // Same as the Application overload, using the global application.
        return getSerializePreferences(AppGlobals.getApplication(), key);
    }

    public static String getString(String title, String back) {
        return AppGlobals.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE).getString(title, back);
    }

    /**
     * True for any stored type under the title, not only strings.
     */
    public static boolean hasString(String title) {
        return AppGlobals.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE).contains(title);
    }

    public static boolean isMarkPenLockLine() {
        return AppGlobals.getApplication().getSharedPreferences(annotationOtherProp, Context.MODE_PRIVATE).getBoolean(markPenLockLine, false);
    }

    /**
     * Overloads of put delegate to the matching typed putter in the "pdfview" file.
     */
    public static void put(String title, String back) {
        putString(title, back);
    }

    /**
     * Stores the author under "author" in the "setting" file; getAnnotateAuthor reads it back.
     */
    public static void putAnnotateAuthor(Context con, String text) {
        SharedPreferences sp = con.getSharedPreferences(Setting, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("author", text);
        editor.commit();
    }

    public static void putBoolean(String title, boolean back) {
        SharedPreferences.Editor editor = AppGlobals.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        editor.putBoolean(title, back);
        editor.commit();
    }

    public static void putFloat(String title, float back) {
        SharedPreferences.Editor editor = AppGlobals.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        editor.putFloat(title, back);
        editor.commit();
    }

    public static void putInt(String title, int back) {
        SharedPreferences.Editor editor = AppGlobals.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        editor.putInt(title, back);
        editor.commit();
    }

    public static void putLong(String title, long back) {
        SharedPreferences.Editor editor = AppGlobals.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        editor.putLong(title, back);
        editor.commit();
    }

    public static void putPDFColor(Context con, RenderPDFColor color) {
        SharedPreferences sp = con.getSharedPreferences(Setting, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("pdfColor", color.getCode());
        editor.commit();
    }

    public static void putPDFViewOrientation(Context con, boolean isLandscape) {
        SharedPreferences sp = con.getSharedPreferences(Setting, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("pdfViewOrientation", isLandscape);
        editor.commit();
    }

    public static void putString(String title, String back) {
        SharedPreferences.Editor editor = AppGlobals.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        editor.putString(title, back);
        editor.commit();
    }

    public static void remove(String ... keys) {
        // All keys are removed in one edit and saved with a single commit.
        if (keys != null) {
            SharedPreferences.Editor editor = AppGlobals.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE).edit();
            for (String key : keys)
                editor.remove(key);
            editor.commit();
        }
    }

    /**
     * Removes only from the "pdfview" file, using the key from getKey.
     */
    public static void removeObject(Type type) {
        remove(getKey(type));
    }

    /**
     * Clears only the "pdfview" file; annotation, text box, "setting" and serialized-object files
     * are untouched.
     */
    public static void reset(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }

    @Deprecated
    public static void serializePreferences(Object object, String key) {
        serializePreferences(AppGlobals.getApplication(), object, key);
    }

    /**
     * Writes the object with Java serialization, so it and everything it references must be
     * Serializable, or an IOException is logged and nothing is stored.
     */
    public static void serializePreferences(Application context, Object object, String key) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            // ISO-8859-1 maps every byte 0 to 255 to exactly one char, so the bytes survive the
            // trip through a String unchanged.
            String base64_object = baos.toString("ISO-8859-1");
            // URL encoding turns control and non-ASCII characters into plain ASCII escapes before
            // the value is stored as a string.
            base64_object = URLEncoder.encode(base64_object, "UTF-8");
            // Each object gets its own preference file named by the key, so saving one object
            // never rewrites another's file.
            SharedPreferences.Editor editor = context.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
            editor.putString(key, base64_object);
            editor.commit();
            oos.close();
            baos.close();
        } catch (IOException ex) {
            System.out.println("序列化对像时出错:" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Saves the color for one annotation title; the matching getter reads it with a
     * caller-supplied default.
     */
    public static void setAnnotationColor(String title, int back) {
        SharedPreferences.Editor editor = AppGlobals.getApplication().getSharedPreferences(annotationColor, Context.MODE_PRIVATE).edit();
        editor.putInt(title, back);
        editor.commit();
    }

    public static void setAnnotationControlType(String title, int controlType) {
        SharedPreferences.Editor editor = AppGlobals.getApplication().getSharedPreferences(annotationControlType, Context.MODE_PRIVATE).edit();
        editor.putInt(title, controlType);
        editor.commit();
    }

    /**
     * 设置批注透明度
     */
    public static void setAnnotationOpacity(String title, float width) {
        // Stored in the "annotationAlpha" file keyed by title; the width parameter carries the
        // opacity value.
        SharedPreferences.Editor editor = AppGlobals.getApplication().getSharedPreferences(annotationAlpha, Context.MODE_PRIVATE).edit();
        editor.putFloat(title, width);
        editor.commit();
    }

    /**
     * 设置批注宽度
     */
    public static void setAnnotationWidth(String title, float back) {
        SharedPreferences.Editor editor = AppGlobals.getApplication().getSharedPreferences(annotationWidth, Context.MODE_PRIVATE).edit();
        editor.putFloat(title, back);
        editor.commit();
    }

    /**
     * Text box defaults written here are what getEditTextColor, getEditTextFont and
     * getEditTextSize return instead of their built-in fallbacks.
     */
    public static void setEditTextColor(int color) {
        SharedPreferences.Editor editor = AppGlobals.getApplication().getSharedPreferences(EditTextNewParaGraph, Context.MODE_PRIVATE).edit();
        editor.putInt(EditTextColor, color);
        editor.commit();
    }

    public static void setEditTextFont(String font) {
        SharedPreferences.Editor editor = AppGlobals.getApplication().getSharedPreferences(EditTextNewParaGraph, Context.MODE_PRIVATE).edit();
        editor.putString(EditTextFont, font);
        editor.commit();
    }

    public static void setEditTextSize(float size) {
        SharedPreferences.Editor editor = AppGlobals.getApplication().getSharedPreferences(EditTextNewParaGraph, Context.MODE_PRIVATE).edit();
        editor.putFloat(EditTextSize, size);
        editor.commit();
    }

    public static void put(String title, int back) {
        putInt(title, back);
    }

    public static void put(String title, float back) {
        putFloat(title, back);
    }

    public static void put(String title, boolean back) {
        putBoolean(title, back);
    }

}
