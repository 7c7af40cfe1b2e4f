package com.lannorel.pdf.utils;

/**
 * Common stands for any mode; the rest are single activities.
 */
public enum PDFMode {
    Common,//任意模式
    Read,//阅读模式
    EditImage,//编辑图片
    EditText,//编辑文字
    EditPath,//编辑路径
    Anno,//批注
}
