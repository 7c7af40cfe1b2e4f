/*
 * Wraps one Annotation as a type row of the menu tree and reports item_annotation_type as its
 * layout, the same ID AnnotationTypeNodeBinder returns.
 */
package com.vallenia.widget.menu.bean;

import com.vallenia.R;
import com.vallenia.widget.menu.Annotation;
import com.vallenia.widget.menu.LayoutItemType;

/**
 * 菜单树节点
 */
public class AnnotationType implements LayoutItemType {
    private Annotation annotation;

    public AnnotationType(Annotation annotation) {
        this.annotation = annotation;
    }

    public Annotation getAnnotation() {
        return annotation;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_annotation_type;
    }
}
