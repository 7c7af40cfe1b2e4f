/*
 * Provides a bottom annotation toolbar for a PDFView. It builds nine tool roots, each holding an
 * AnnotationType with a single AnnotationProp child, and shows them in a horizontal RecyclerView.
 * Tapping a tool icon switches the PDFView's annotation mode and expands that tool's property row.
 * Tapping the property row opens the matching settings dialog, after which refreshSelectItem
 * reloads the saved color into both nodes. A select toggle and an undo button share this class's
 * onClick. Undo and redo run on BackgroundThread, and the redo/undo popup is shown back on the
 * view's thread. setPdfView must be called before the buttons are used, because selectOpen and
 * pdfView are the state every handler reads.
 */
package com.vallenia.widget.menu;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.lannorel.pdf.model.annotate.AnnotateCommonInfo;
import com.lannorel.pdf.task.BackgroundThread;
import com.lannorel.pdf.tools.task.annotation.AnnotationTaskTool;
import com.lannorel.pdf.utils.AnnotationMode;
import com.lannorel.pdf.utils.Const;
import com.lannorel.pdf.utils.PDFViewPreferenceUtil;
import com.lannorel.pdf.utils.tool.BarTool;
import com.lannorel.pdf.view.PDFView;
import com.lannorel.pdf.view.otherview.MyPopWindow;
import com.vallenia.R;
import com.vallenia.utils.MyLogUtils;
import com.vallenia.widget.menu.annot.AnnotationDialogTool;
import com.vallenia.widget.menu.bean.AnnotationProp;
import com.vallenia.widget.menu.bean.AnnotationType;
import com.vallenia.widget.menu.viewbinder.AnnotationPropNodeBinder;
import com.vallenia.widget.menu.viewbinder.AnnotationTypeNodeBinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AnnotationMenu extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Tracks whether select mode is on. It is flipped only by toggleSelectAnnotation, and it is
     * forced false when a tool icon is tapped or closeAllItem runs, so the checkbox and this flag
     * move together.
     */
    private boolean selectOpen = false;

    private PDFView pdfView;
    private Context context;
    /**
     * Holds the nine root nodes, one per annotation tool. Each root's content is an
     * AnnotationType, and its only child holds an AnnotationProp. refreshSelectItem relies on that
     * shape when it casts the content and reads child index 0.
     */
    private List<TreeNode> list = new ArrayList<>();
    private boolean isClick = false;

    private OnModeListener onModeListener;

    private LinearLayout menuLayout;//批注按钮
    private CheckableImageView selectAnnotation;
    private ImageView redoUndoMenu;
    private TreeViewAdapter adapter;
    /**
     * The redo/undo popup is built lazily on the first showRedoUndoWindow call and then reused, so
     * its button listeners are wired only once.
     */
    private MyPopWindow popupWindow;

    public OnModeListener getOnModeListener() {
        return onModeListener;
    }

    public void setOnModeListener(OnModeListener onModeListener) {
        this.onModeListener = onModeListener;
    }

    public AnnotationMenu(Context context) {
        this(context, null);
    }

    public AnnotationMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnnotationMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Inflates with attachToRoot true, so the returned view is this layout itself and the
        // later findViewById calls search its children.
        View view = mInflater.inflate(R.layout.layout_annotate_menu, this, true);

        //初始化Adapter数据
        int annotationHighlightColor = PDFViewPreferenceUtil.getAnnotationColor(AnnotationMode.Highlight.name(), Const.annotationHighlightColor);
        // Each tool starts from its saved color, falling back to the Const default. The type node
        // and its prop child get separate Annotation objects with the same color, so a later color
        // change must update both, as refreshSelectItem does.
        AnnotationType annotationType1 = new AnnotationType(new Annotation(AnnotationMode.Highlight, annotationHighlightColor, R.drawable.annotation_tool_highlight_src, R.drawable.annotation_tool_highlight_bg, "高亮"));
        TreeNode root = new TreeNode<>(annotationType1);
        Annotation annotation = new Annotation(AnnotationMode.Highlight, annotationHighlightColor, R.drawable.thumbnail_custom_fill_color_bg, R.drawable.thumbnail_custom_border_color_bg, "高亮");
        AnnotationProp annotationProp = new AnnotationProp(annotation);
        root.addChild(new TreeNode<>(annotationProp));

        int annotationUnderlineColor = PDFViewPreferenceUtil.getAnnotationColor(AnnotationMode.underline.name(), Const.annotationUnderlineColor);
        AnnotationType annotationType2 = new AnnotationType(new Annotation(AnnotationMode.underline, annotationUnderlineColor, R.drawable.annotation_tool_underline_src, R.drawable.annotation_tool_underline_bg, "下划线"));
        TreeNode underlineRoot = new TreeNode<>(annotationType2);
        Annotation underlineAnnotation = new Annotation(AnnotationMode.underline, annotationUnderlineColor, R.drawable.thumbnail_custom_fill_color_bg, R.drawable.thumbnail_custom_border_color_bg, "下划线");
        AnnotationProp underlineAnnotationProp = new AnnotationProp(underlineAnnotation);
        underlineRoot.addChild(new TreeNode<>(underlineAnnotationProp));


        int annotationStrikeoutColor = PDFViewPreferenceUtil.getAnnotationColor(AnnotationMode.strikeout.name(), Const.annotationStrikeoutColor);
        AnnotationType annotationType3 = new AnnotationType(new Annotation(AnnotationMode.strikeout, annotationStrikeoutColor, R.drawable.annotation_tool_strikeout_src, R.drawable.annotation_tool_strikeout_bg, "删除线"));
        TreeNode strikeRoot = new TreeNode<>(annotationType3);
        Annotation strikeAnnotation = new Annotation(AnnotationMode.strikeout, annotationStrikeoutColor, R.drawable.thumbnail_custom_fill_color_bg, R.drawable.thumbnail_custom_border_color_bg, "删除线");
        AnnotationProp strikeAnnotationProp = new AnnotationProp(strikeAnnotation);
        strikeRoot.addChild(new TreeNode<>(strikeAnnotationProp));

        int annotationNoteColor = PDFViewPreferenceUtil.getAnnotationColor(AnnotationMode.note.name(), Const.annotationNoteColor);
        AnnotationType annotationType4 = new AnnotationType(new Annotation(AnnotationMode.note, annotationNoteColor, R.drawable.annotation_tool_note_src, R.drawable.annotation_tool_note_bg, "笔记"));
        TreeNode NoteRoot = new TreeNode<>(annotationType4);
        Annotation annotationNoteColorAnnotation = new Annotation(AnnotationMode.note, annotationNoteColor, R.drawable.thumbnail_custom_fill_color_bg, R.drawable.thumbnail_custom_border_color_bg, "笔记");
        AnnotationProp underlineNoteProp = new AnnotationProp(annotationNoteColorAnnotation);
        NoteRoot.addChild(new TreeNode<>(underlineNoteProp));

        int annotationPencilColor = PDFViewPreferenceUtil.getAnnotationColor(AnnotationMode.pencil.name(), Const.annotationPencilColor);
        AnnotationType tmpAnnotationType1 = new AnnotationType(new Annotation(AnnotationMode.pencil, annotationPencilColor, R.drawable.annotation_tool_pencil_src, R.drawable.annotation_tool_pencil_bg, "铅笔"));
        TreeNode pencilRoot = new TreeNode<>(tmpAnnotationType1);
        Annotation pencilAnnotation = new Annotation(AnnotationMode.pencil, annotationPencilColor, R.drawable.thumbnail_custom_fill_color_bg, R.drawable.thumbnail_custom_border_color_bg, "铅笔");
        AnnotationProp pencilProp1 = new AnnotationProp(pencilAnnotation);
        pencilRoot.addChild(new TreeNode<>(pencilProp1));

        int annotationMarkerPenColor = PDFViewPreferenceUtil.getAnnotationColor(AnnotationMode.markerPen.name(), Const.annotationMarkerPenColor);
        AnnotationType tmpAnnotationType2 = new AnnotationType(new Annotation(AnnotationMode.markerPen, annotationMarkerPenColor, R.drawable.annotation_tool_markerpen_src, R.drawable.annotation_tool_markerpen_bg, "马克笔"));
        TreeNode markerPenRoot = new TreeNode<>(tmpAnnotationType2);
        Annotation markerPenAnnotation = new Annotation(AnnotationMode.markerPen, annotationMarkerPenColor, R.drawable.thumbnail_custom_fill_color_bg, R.drawable.thumbnail_custom_border_color_bg, "马克笔");
        AnnotationProp markerPenAnnotationProp = new AnnotationProp(markerPenAnnotation);
        markerPenRoot.addChild(new TreeNode<>(markerPenAnnotationProp));

        int annotationAreaColor = PDFViewPreferenceUtil.getAnnotationColor(AnnotationMode.areaHighlight.name(), Const.annotationAreaColor);
        AnnotationType tmpAnnotationType3 = new AnnotationType(new Annotation(AnnotationMode.areaHighlight, annotationAreaColor, R.drawable.tab_areahighlight_src, R.drawable.tab_areahighlight_bg, "区域高亮"));
        TreeNode tmpAnnotationType3Root = new TreeNode<>(tmpAnnotationType3);
        Annotation tmpAnnotationType3RootAnnotation = new Annotation(AnnotationMode.areaHighlight, annotationAreaColor, R.drawable.thumbnail_custom_fill_color_bg, R.drawable.thumbnail_custom_border_color_bg, "区域高亮");
        AnnotationProp tmpAnnotationType3RootAnnotationProp = new AnnotationProp(tmpAnnotationType3RootAnnotation);
        tmpAnnotationType3Root.addChild(new TreeNode<>(tmpAnnotationType3RootAnnotationProp));

        int annotationTextColor = PDFViewPreferenceUtil.getAnnotationColor(AnnotationMode.text.name(),
                Const.annotationTextColor);
        AnnotationType tmpAnnotationType4 = new AnnotationType(new Annotation(AnnotationMode.text, annotationTextColor, R.drawable.tab_text_src, R.drawable.tab_text_bg, "文字"));
        TreeNode textRoot = new TreeNode<>(tmpAnnotationType4);
        Annotation txtAnnotation = new Annotation(AnnotationMode.text, annotationTextColor, R.drawable.thumbnail_custom_fill_color_bg, R.drawable.thumbnail_custom_border_color_bg, "文字");
        AnnotationProp textAnnotationProp = new AnnotationProp(txtAnnotation);
        textRoot.addChild(new TreeNode<>(textAnnotationProp));

        int annotationEraserColor = PDFViewPreferenceUtil.getAnnotationColor(AnnotationMode.eraser.name(), Const.annotationEraserColor);
        AnnotationType tmpAnnotationType5 = new AnnotationType(new Annotation(AnnotationMode.eraser, annotationEraserColor, R.drawable.annotation_tool_eraser, R.drawable.annotation_tool_eraser, "橡皮擦"));
        TreeNode eraserRoot = new TreeNode<>(tmpAnnotationType5);
        Annotation eraserAnnotation = new Annotation(AnnotationMode.eraser, annotationEraserColor, R.drawable.thumbnail_custom_fill_color_bg, R.drawable.thumbnail_custom_border_color_bg, "橡皮擦");
        AnnotationProp eraserAnnotationProp = new AnnotationProp(eraserAnnotation);
        eraserRoot.addChild(new TreeNode<>(eraserAnnotationProp));

        // The order of these adds is the order shown on screen: highlight, underline, strikeout,
        // pencil, marker pen, eraser, note, area highlight, text. It differs from the order the
        // nodes were built in above.
        list.add(root);
        list.add(underlineRoot);
        list.add(strikeRoot);
        list.add(pencilRoot);
        list.add(markerPenRoot);
        list.add(eraserRoot);
        list.add(NoteRoot);
        list.add(tmpAnnotationType3Root);
        list.add(textRoot);

        menuLayout = (LinearLayout) view.findViewById(R.id.layout_annotate_menu_layout);
        selectAnnotation = (CheckableImageView) view.findViewById(R.id.select_annotation);
        redoUndoMenu = (ImageView) view.findViewById(R.id.redo_undo_annotation);
        // All three controls route to this class's onClick, which tells them apart by view id. The
        // undo button also gets a long-press handler that opens the redo/undo popup.
        menuLayout.setOnClickListener(this);
        selectAnnotation.setOnClickListener(this);
        redoUndoMenu.setOnClickListener(this);
        redoUndoMenu.setOnLongClickListener(this);

        RecyclerView RecyclerView = (RecyclerView) view.findViewById(R.id.rl);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        LinearSnapHelper linearSnapHelper = new LinearSnapHelper();
        // The LinearSnapHelper settles horizontal flings so that one item snaps into place instead
        // of stopping between items.
        linearSnapHelper.attachToRecyclerView(RecyclerView);

        RecyclerView.setLayoutManager(layoutManager);
        RecyclerView.setItemAnimator(new NoAlphaItemAnimator());
        // The listener below compares holder.getItemViewType() with layout resource ids, so each
        // binder's view type must equal its item layout id for those branches to match.
        adapter = new TreeViewAdapter(list,
                Arrays.asList(new AnnotationPropNodeBinder(), new AnnotationTypeNodeBinder()));
        adapter.setOnTreeNodeListener(new TreeViewAdapter.OnTreeNodeListener() {
            @Override
            public boolean onClick(int position, TreeNode node, RecyclerView.ViewHolder holder) {
                // A tap on a property row opens the dialog for that tool. A tap on a type row does
                // nothing here, because the icon handler below covers it.
                if (holder.getItemViewType() == R.layout.item_annotation_prop) {
                    Annotation annotation = ((AnnotationProp) node.getContent()).getAnnotation();
                    openSelectAnnotationProp(annotation);
                    MyLogUtils.testLog("点击了Annotation");
                }
                return false;
            }

            @Override
            public void onToggle(boolean isExpanded, RecyclerView.ViewHolder holder) {
            }

            @Override
            public boolean onClickImage(TreeNode node, RecyclerView.ViewHolder holder) {
                // An already expanded tool node is treated as being switched off: select mode is
                // cleared, the PDF mode returns to none, pending annotation work is cleaned, and
                // the highlight background is removed. Otherwise the tool's mode is applied to the
                // PDFView.
                if (holder.getItemViewType() == R.layout.item_annotation_type) {
                    if (node.isExpand()) {
                        if (pdfView != null) {
                            selectAnnotation.setChecked(false);
                            selectOpen = false;
                            pdfView.setAnnotationMode(AnnotationMode.none);
                            AnnotationTaskTool.getInstance().clean();
                        }
                        ((AnnotationTypeNodeBinder.ViewHolder) holder).setBackground(android.R.color.transparent);
                    } else {
                        AnnotationType annotationType = (AnnotationType) node.getContent();
                        if (pdfView != null) {
                            selectAnnotation.setChecked(false);
                            selectOpen = false;
                            pdfView.setAnnotationMode(annotationType.getAnnotation().getAnnotationMode());
                        }
                        // Every root built in init has one child, so in practice the left-edge
                        // background is used. The plain tool background applies only to a node
                        // without children.
                        if (node.isLeaf())
                            ((AnnotationTypeNodeBinder.ViewHolder) holder).setBackground(R.drawable.bg_annotation_tool);
                        else
                            ((AnnotationTypeNodeBinder.ViewHolder) holder).setBackground(R.drawable.bg_annotation_tool_left);
                    }
                }
                // When the tapped node is not expanded, its siblings are collapsed first, which
                // keeps one tool open at a time.
                if (!node.isExpand()) {
                    adapter.collapseBrotherNode(node);
                }
                // Scrolls to the item just after the tapped one, the slot where its property row
                // appears when it expands, so that row comes into view.
                RecyclerView.scrollToPosition(holder.getAdapterPosition() + 1);
                if (onModeListener != null) {
                    // Sends the listener the inverse of the node's current expanded flag.
                    onModeListener.onMode(!node.isExpand());
                }

                return false;
            }
        });
        RecyclerView.setAdapter(adapter);
    }

    /**
     * Resets the toolbar from outside: every node is collapsed, the PDF mode is set to none, and
     * the select checkbox is cleared. pdfView may still be unset at this point.
     */
    public void closeAllItem() {
        if (adapter != null) {
            adapter.collapseAll();
        }

        if (pdfView != null) {
            pdfView.setAnnotationMode(AnnotationMode.none);
        }

        selectOpen = false;
        selectAnnotation.setChecked(selectOpen);
    }

    /**
     * 标注对话框
     */
    private void openSelectAnnotationProp(Annotation annotation) {
        // A null annotation is ignored. Modes with no case below, such as none or select, also
        // open nothing.
        if (annotation == null)
            return;
        AnnotationMode annotationMode = annotation.getAnnotationMode();
        // Each dialog call casts context to AppCompatActivity, so the host activity must be one or
        // a ClassCastException is thrown. The five markup modes share one dialog and pass only the
        // color. The other tools also send their saved width and opacity inside an
        // AnnotateCommonInfo.
        switch (annotationMode) {
            case Highlight:
            case underline:
            case strikeout:
            case areaHighlight:
            case note:
                AnnotationDialogTool.showMarkUpDialog((AppCompatActivity) context, annotationMode, this, annotation.getColor());
                break;
            case pencil:
                float pencilLineWidth = PDFViewPreferenceUtil.getAnnotationWidth(AnnotationMode.pencil.name(), Const.annotationPencilWidth);
                float pencilLineOpacity = PDFViewPreferenceUtil.getAnnotationOpacity(AnnotationMode.pencil.name(), Const.annotationCommonOpacity);
                AnnotationDialogTool.showAnnotationPencilDialog((AppCompatActivity) context, pdfView, annotationMode, this, new AnnotateCommonInfo(annotation.getColor(), pencilLineWidth, pencilLineOpacity), false);
                break;
            case markerPen:
                // The marker pen's width falls back to the same Const width default that the
                // pencil uses when nothing has been saved.
                float markerPenWidth = PDFViewPreferenceUtil.getAnnotationWidth(AnnotationMode.markerPen.name(), Const.annotationPencilWidth);
                float markerPenOpactiy = PDFViewPreferenceUtil.getAnnotationOpacity(AnnotationMode.markerPen.name(), Const.annotationCommonOpacity);
                AnnotationDialogTool.showAnnotationMarkerPenDialog((AppCompatActivity) context, pdfView, annotationMode, this, new AnnotateCommonInfo(annotation.getColor(), markerPenWidth, markerPenOpactiy), false);
                break;
            case text:
                // The text tool reads its color from preferences instead of from the annotation
                // object, and its opacity is fixed at 1.0.
                int annotationTextColor = PDFViewPreferenceUtil.getAnnotationColor(AnnotationMode.text.name(), Const.annotationTextColor);
                float annotationTextSize = PDFViewPreferenceUtil.getAnnotationWidth(AnnotationMode.text.name(), Const.annotationTextWidth);
                float annotationTextOpactiy = 1.0f;
                AnnotationDialogTool.showAnnotationTextDialog((AppCompatActivity) context, pdfView, annotationMode, this, new AnnotateCommonInfo(annotationTextColor, annotationTextSize, annotationTextOpactiy), false);
                break;

            case eraser:// 橡皮檫
                // The eraser dialog receives no color, width or opacity.
                AnnotationDialogTool.showEraserDialog((AppCompatActivity) context, pdfView, annotationMode, this);
                break;
        }
    }

    /**
     * Reloads the saved color for one mode into both its tool node and its property node, then
     * refreshes the adapter. For example, refreshSelectItem(pencil) matches the fourth root, sets
     * the fallback to annotationPencilColor, reads the stored pencil color and writes it into both
     * annotations.
     */
    public void refreshSelectItem(AnnotationMode annotationMode) {
        for (TreeNode root : list) {
            AnnotationType annotationType = (AnnotationType) root.getContent();
            Annotation annotation = annotationType.getAnnotation();
            AnnotationMode annotationMode1 = annotation.getAnnotationMode();
            // Starts the fallback at the highlight default. areaHighlight and text have no case in
            // the switch, so for those two modes the fallback stays the highlight constant.
            int defaultColor = Const.annotationHighlightColor;
            if (annotationMode == annotationMode1) {
                // Assumes each root has its property node at child index 0. A root with no
                // children would throw here.
                AnnotationProp annotationProp = (AnnotationProp) ((TreeNode) root.getChildList().get(0)).getContent();
                switch (annotationMode1) {
                    case Highlight:
                        defaultColor = Const.annotationHighlightColor;
                        break;
                    case underline:
                        defaultColor = Const.annotationUnderlineColor;
                        break;
                    case strikeout:
                        defaultColor = Const.annotationStrikeoutColor;
                        break;
                    case note:
                        defaultColor = Const.annotationNoteColor;
                        break;
                    case pencil:
                        defaultColor = Const.annotationPencilColor;
                        break;
                    case markerPen:
                        defaultColor = Const.annotationMarkerPenColor;
                        break;
                    case eraser:
                        defaultColor = Const.annotationEraserColor;
                        break;
                }
                int color = PDFViewPreferenceUtil.getAnnotationColor(annotationMode1.name(), defaultColor);
                annotation.setColor(color);
                annotationProp.getAnnotation().setColor(color);
                // Each mode appears on only one root, so the refresh runs at most once per call
                // even though it sits inside the loop.
                if (adapter != null)
                    adapter.refresh(list);
            }
        }

    }

    public PDFView getPdfView() {
        return pdfView;
    }

    public void setPdfView(PDFView pdfView) {
        this.pdfView = pdfView;
    }

    //显示重做和撤消窗口
    private void showRedoUndoWindow() {
        if (popupWindow == null) {
            popupWindow = new MyPopWindow.PopupWindowBuilder(context)
                    .setView(R.layout.layout_annotation_redo_undo)
                    .setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED)
                    .enableOutsideTouchableDissmiss(true)
                    .enableBackgroundDark(false)
                    .create();
            View contentView = popupWindow.getmContentView();
            contentView.findViewById(R.id.tv_redo).setOnClickListener(this);
            contentView.findViewById(R.id.tv_undo).setOnClickListener(this);
        }

        if (!popupWindow.isShowing()) {
            // Casts context to Activity to read the navigation bar height.
            int navigationBarHeight = BarTool.getNavigationHeight((Activity) context);
            // With BOTTOM and END gravity, the y offset is measured up from the screen bottom. It
            // adds the menu height, a 10 pixel gap and the navigation bar so the popup sits above
            // both. For example, a height of 120 and a bar of 96 give a y offset of 226.
            popupWindow.showAtLocation(this, Gravity.BOTTOM | Gravity.END, 20, this.getHeight() + 10 + navigationBarHeight);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.tv_redo) {

            // Redo runs on BackgroundThread, and its result is not checked.
            BackgroundThread.post(new Runnable() {
                @Override
                public void run() {
                    AnnotationTaskTool.getInstance().redoAnnotation(pdfView);
                }
            });

        } else if (id == R.id.tv_undo) {

            BackgroundThread.post(new Runnable() {
                @Override
                public void run() {
                    // When undo returns false, the popup is shown through pdfView.post, which
                    // moves the window work back onto the view's thread from the background
                    // thread.
                    if (!AnnotationTaskTool.getInstance().undoAnnotation(pdfView)) {
                        pdfView.post(new Runnable() {
                            @Override
                            public void run() {
                                showRedoUndoWindow();
                            }
                        });
                    }
                }
            });

        } else if (id == R.id.redo_undo_annotation) {
            // Before undoing, this path notifies the listener, collapses every tool, unchecks
            // select and sets the mode to none. selectOpen itself is left as it was here.
            if (onModeListener != null)
                onModeListener.onMode(true);
            if (adapter != null)
                adapter.collapseAll();

            selectAnnotation.setChecked(false);

            // Without a PDFView, only the UI reset above takes place and no undo is attempted.
            if (pdfView == null) return;
            pdfView.setAnnotationMode(AnnotationMode.none);

            BackgroundThread.post(new Runnable() {
                @Override
                public void run() {
                    if (!AnnotationTaskTool.getInstance().undoAnnotation(pdfView)) {
                        pdfView.post(new Runnable() {
                            @Override
                            public void run() {
                                showRedoUndoWindow();
                            }
                        });
                    }
                }
            });


        } else if (id == R.id.select_annotation) {
            toggleSelectAnnotation();
            if (onModeListener != null) {
                onModeListener.onMode(true);
            }
        }

    }

    private void toggleSelectAnnotation() {

        if (adapter != null) {
            // Tools are collapsed only when select mode is being turned on. Turning it off leaves
            // the tree as it is.
            if (!selectOpen) adapter.collapseAll();
        }

        // The checkbox is set to the new state before selectOpen flips, so both must be read as
        // "after toggle" from this line on.
        selectAnnotation.setChecked(!selectOpen);

        // Both branches clean pending annotation work before switching modes. pdfView is
        // dereferenced without a check, so setPdfView must have run first.
        if (!selectOpen) {
            AnnotationTaskTool.getInstance().clean();
            pdfView.setAnnotationMode(AnnotationMode.select);
        } else {//推出选区
            AnnotationTaskTool.getInstance().clean();
            pdfView.setAnnotationMode(AnnotationMode.none);
        }
        selectOpen = !selectOpen;
    }


    @Override
    public boolean onLongClick(View v) {
        showRedoUndoWindow();
        // Returning false leaves the long press unconsumed, so the framework may still deliver a
        // click to the undo button on release.
        return false;
    }
}
