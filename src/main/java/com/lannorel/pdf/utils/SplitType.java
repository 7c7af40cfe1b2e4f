package com.lannorel.pdf.utils;

/**
 * 拆分类型
 */
public enum SplitType {
    /**
     * 按目录拆分
     */
    DIRECTORY,
    /**
     * 按页数拆分
     */
    PAGES,

    /**
     * 无
     */
    NONE,

    /**
     * 按文件大小拆分
     */
    SIZE,

    /**
     * 范围拆分
     */
    RANGE
}
