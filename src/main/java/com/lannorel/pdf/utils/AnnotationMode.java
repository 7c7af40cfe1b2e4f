package com.lannorel.pdf.utils;

/**
 * 批注模式，name() 用作批注属性的保存键
 */
public enum AnnotationMode {
    none,//无
    select,//选择批注
    Highlight,//高亮
    underline,//下划线
    strikeout,//删除线
    areaHighlight,//区域高亮
    note,//笔记
    pencil,//铅笔
    markerPen,//马克笔
    eraser,//橡皮擦
    text,//文字
}
