package com.lannorel.pdf.model.link;

/**
 * 链接点击事件，交给 LinkHandler 处理
 */
public class LinkTapEvent {
}
