/*
 * Contract for tree items that report their display layout resource id.
 */
package com.vallenia.widget.menu;

public interface LayoutItemType {

    int getLayoutId();

}
