/*
 * Holds process-wide mutable editor state and the default settings for each annotation tool. The
 * state is the edited pages, stored as page handle to page number, plus flags for content and
 * annotation changes. The defaults are colour, opacity and width. Every field is a public static,
 * so all callers read and overwrite the same values, and nothing here resets them between
 * documents.
 */
package com.lannorel.pdf.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 编辑状态与批注工具的默认属性(颜色为 ARGB，宽度单位 pt，透明度 0~1)
 */
public class Const {

    //编辑过的页面：页面句柄 -> 页码，保存时使用
    public static Map<Long, Integer> EditPages = new HashMap<>();
    //文档内容(文字、图片)是否被编辑过
    public static boolean IsEdited = false;
    //文档批注是否被修改过
    public static boolean isAnnotation = false;
    //马克笔锁线(画直线)
    public static boolean markPenLockLine = false;

    //批注默认颜色
    public static int annotationHighlightColor = 0xFFFFEB3B;
    public static int annotationUnderlineColor = 0xFF2196F3;
    public static int annotationStrikeoutColor = 0xFFF44336;
    public static int annotationNoteColor = 0xFFFF9800;
    public static int annotationPencilColor = 0xFFF44336;
    public static int annotationMarkerPenColor = 0xFFFFEB3B;
    public static int annotationAreaColor = 0xFF4CAF50;
    public static int annotationTextColor = 0xFFF44336;
    public static int annotationEraserColor = 0xFF9E9E9E;

    //橡皮擦：0 整条擦除，1 部分擦除
    public static int annotationEraserControlType = 0;
    //橡皮擦宽度 10~30
    public static float annotationEraserWidth = 20f;
    //透明度
    public static float annotationCommonOpacity = 1.0f;
    public static float annotationMarkerPenOpacity = 0.5f;
    //宽度：铅笔 1~12，马克笔 1~36，文字大小 4~72
    public static float annotationPencilWidth = 2f;
    /**
     * Converted with Util.toPxValue, this 12 pt default at 160 dpi becomes 12 * 160 / 72 ≈ 26.67
     * px.
     */
    public static float annotationMarkerPenWidth = 12f;
    public static float annotationTextWidth = 16f;
}
