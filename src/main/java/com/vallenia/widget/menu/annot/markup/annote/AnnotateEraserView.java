/*
 * Shows the eraser settings panel: five width choices and two erase modes, each a checkable view.
 * On construction it inflates the layout, pairs each view with its value, checks the views
 * matching the width and mode saved in PDFViewPreferenceUtil, and registers itself as the click
 * listener. A click rechecks the group, saves the new value under the eraser mode's name, and
 * pushes it into the shared EraserTaskV2Tool instance, so the stored preference and the live tool
 * are updated together.
 */
package com.vallenia.widget.menu.annot.markup.annote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannorel.pdf.tools.task.annotation.EraserTaskV2Tool;
import com.lannorel.pdf.utils.AnnotationMode;
import com.lannorel.pdf.utils.Const;
import com.lannorel.pdf.utils.PDFViewPreferenceUtil;
import com.vallenia.R;
import com.vallenia.widget.menu.AnnotationMenu;
import com.vallenia.widget.menu.CheckableImageView;

import java.util.ArrayList;
import java.util.List;

public class AnnotateEraserView extends RelativeLayout implements View.OnClickListener {


    private CheckableImageView eraserSize10, eraserSize15, eraserSize20, eraserSize25, eraserSize30;
    private CheckedTextView eraserTypeAll, eraserTypeApart;
    private Context context;
    private TextView propName;
    private AnnotationMenu annotationMenu;

    /**
     * Each entry is {boxed Float width, view}; selectSize relies on that element order and those
     * types when casting.
     */
    private List<Object[]> sizeSelect = new ArrayList<>();
    /**
     * Each entry is {boxed Integer mode, view}: 0 for the view with id check_rubber_type_all, 1
     * for check_rubber_type_apart.
     */
    private List<Object[]> typeSelect = new ArrayList<>();

    private AnnotationMode annotationMode;

    /**
     * Only this constructor assigns annotationMode; the two layout constructors leave it null.
     */
    public AnnotateEraserView(Context context, AnnotationMode annotationMode) {
        super(context);
        this.annotationMode = annotationMode;
        initView(context);
    }

    public AnnotateEraserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AnnotateEraserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    public AnnotationMenu getAnnotationMenu() {
        return annotationMenu;
    }

    public void setAnnotationMenu(AnnotationMenu annotationMenu) {
        this.annotationMenu = annotationMenu;
    }


    private void initView(Context context) {
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.bottom_sheet_fragment_eraser, this, true);

        eraserSize10 = view.findViewById(R.id.check_rubber_size_10);
        eraserSize15 = view.findViewById(R.id.check_rubber_size_15);
        eraserSize20 = view.findViewById(R.id.check_rubber_size_20);
        eraserSize25 = view.findViewById(R.id.check_rubber_size_25);
        eraserSize30 = view.findViewById(R.id.check_rubber_size_30);
        eraserTypeAll = view.findViewById(R.id.check_rubber_type_all);
        // Each pair captures the view reference at the moment of the add, so every findViewById
        // must run before its add, as eraserTypeAll and eraserTypeApart do before the typeSelect
        // entries.
        sizeSelect.add(new Object[]{10f, eraserSize10});
        sizeSelect.add(new Object[]{15f, eraserSize15});
        sizeSelect.add(new Object[]{20f, eraserSize20});
        sizeSelect.add(new Object[]{25f, eraserSize25});
        sizeSelect.add(new Object[]{30f, eraserSize30});

        eraserTypeApart = view.findViewById(R.id.check_rubber_type_apart);
        typeSelect.add(new Object[]{0, eraserTypeAll});
        typeSelect.add(new Object[]{1, eraserTypeApart});

        propName = view.findViewById(R.id.bottom_sheet_eraser_name);
        propName.setText("Eraser");

        // Must run after both lists are filled, since the selection methods only touch views
        // present in them.
        initSizeSelect();
        initTypeSelect();

        for (Object[] os : sizeSelect) {
            ((CheckableImageView) os[1]).setOnClickListener(this);
        }
        for (Object[] os : typeSelect) {
            ((CheckedTextView) os[1]).setOnClickListener(this);
        }
    }

    private void initTypeSelect() {
        int type = PDFViewPreferenceUtil.getAnnotationControlType(AnnotationMode.eraser.name(), Const.annotationEraserControlType);
        selectType(type);
    }

    private void initSizeSelect() {
        float size = PDFViewPreferenceUtil.getAnnotationWidth(AnnotationMode.eraser.name(), Const.annotationEraserWidth);
        selectSize(size);
    }

    /**
     * Uses exact float comparison, so only a stored width of exactly 10, 15, 20, 25 or 30 checks a
     * view; any other value leaves all five unchecked. Because each other view is unchecked, at
     * most one stays checked.
     */
    private void selectSize(float size) {
        for (Object[] os : sizeSelect) {
            CheckableImageView civ = (CheckableImageView) os[1];
            float s = (float) os[0];
            civ.setChecked(s == size);
        }
    }

    /**
     * Integer t is unboxed against the int argument, so the match is by value; a type other than 0
     * or 1 unchecks both views.
     */
    private void selectType(int type) {
        for (Object[] os : typeSelect) {
            CheckedTextView ctv = (CheckedTextView) os[1];
            Integer t = (Integer) os[0];
            ctv.setChecked(t == type);
        }
    }


    @Override
    public void onClick(View v) {
        // Each branch does the same three steps for its value: update the checked view, save the
        // preference, and set the tool. Ids outside these seven are ignored. For example, a tap on
        // check_rubber_size_20 checks only eraserSize20, saves 20 as the eraser width and sets the
        // tool's width to 20.
        int vid = v.getId();
        if (vid == R.id.check_rubber_size_10) {
            selectSize(10);
            PDFViewPreferenceUtil.setAnnotationWidth(AnnotationMode.eraser.name(), 10);
            EraserTaskV2Tool.getInstance().setPdfWidth(10);
        } else if (vid == R.id.check_rubber_size_15) {
            selectSize(15);
            PDFViewPreferenceUtil.setAnnotationWidth(AnnotationMode.eraser.name(), 15);
            EraserTaskV2Tool.getInstance().setPdfWidth(15);
        } else if (vid == R.id.check_rubber_size_20) {
            selectSize(20);
            PDFViewPreferenceUtil.setAnnotationWidth(AnnotationMode.eraser.name(), 20);
            EraserTaskV2Tool.getInstance().setPdfWidth(20);
        } else if (vid == R.id.check_rubber_size_25) {
            selectSize(25);
            PDFViewPreferenceUtil.setAnnotationWidth(AnnotationMode.eraser.name(), 25);
            EraserTaskV2Tool.getInstance().setPdfWidth(25);
        } else if (vid == R.id.check_rubber_size_30) {
            selectSize(30);
            PDFViewPreferenceUtil.setAnnotationWidth(AnnotationMode.eraser.name(), 30);
            EraserTaskV2Tool.getInstance().setPdfWidth(30);
        } else if (vid == R.id.check_rubber_type_all) {
            selectType(0);
            PDFViewPreferenceUtil.setAnnotationControlType(AnnotationMode.eraser.name(), 0);
            EraserTaskV2Tool.getInstance().setType(0);
        } else if (vid == R.id.check_rubber_type_apart) {
            selectType(1);
            PDFViewPreferenceUtil.setAnnotationControlType(AnnotationMode.eraser.name(), 1);
            EraserTaskV2Tool.getInstance().setType(1);
        }
    }

}
