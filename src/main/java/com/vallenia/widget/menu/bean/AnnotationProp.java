/*
 * Wraps one Annotation as a property row of the menu tree and reports item_annotation_prop as its
 * layout, the same ID AnnotationPropNodeBinder returns.
 */
package com.vallenia.widget.menu.bean;

import com.vallenia.R;
import com.vallenia.widget.menu.Annotation;
import com.vallenia.widget.menu.LayoutItemType;

/**
 * 菜单树属性
 */
public class AnnotationProp implements LayoutItemType {
    private Annotation annotation;

    public AnnotationProp(Annotation annotation) {
        this.annotation = annotation;
    }


    public Annotation getAnnotation() {
        return annotation;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_annotation_prop;
    }
}
