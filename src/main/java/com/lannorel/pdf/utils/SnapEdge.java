package com.lannorel.pdf.utils;

/**
 * 导览栏吸收区范围，边界，终点 中心 什么都不吸收还原模式
 */
public enum SnapEdge {
    /**
     * NONE snaps to nothing and restores the original position.
     */
    START, CENTER, END, NONE
}
