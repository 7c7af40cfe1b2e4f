/*
 * Builds the marker-pen settings panel: a width slider, an opacity slider and a row of colour
 * swatches, plus a colour picker that slides in for a custom colour. Starting colour, width and
 * opacity come from the AnnotateCommonInfo passed to the five-argument constructor, which stores
 * them before initView reads them. While a slider is dragged, its value goes to DrawMarkPenTool
 * and the page is redrawn. When a drag ends or a colour is chosen, isPointAnnotation picks the
 * path: with it, AnnotationTaskTool is updated with a false flag; without it,
 * MarkerPenTaskTool.addNewAnnotation runs, and slider values are also saved through
 * PDFViewPreferenceUtil. The annotateColor field is shared by the swatches, the picker and
 * setColorCustom.
 */
package com.vallenia.widget.menu.annot.markup.annote;

import android.animation.Animator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lannorel.pdf.model.annotate.AnnotateCommonInfo;
import com.lannorel.pdf.tools.drawtool.annotation.DrawMarkPenTool;
import com.lannorel.pdf.tools.task.annotation.AnnotationTaskTool;
import com.lannorel.pdf.tools.task.annotation.MarkerPenTaskTool;
import com.lannorel.pdf.utils.AnnotationMode;
import com.lannorel.pdf.utils.PDFViewPreferenceUtil;
import com.lannorel.pdf.utils.Util;
import com.lannorel.pdf.utils.tool.LogTool;
import com.lannorel.pdf.view.PDFView;
import com.vallenia.R;
import com.vallenia.widget.menu.AnnotationMenu;
import com.vallenia.widget.menu.CheckableImageView;
import com.vallenia.widget.menu.annot.colorpicker.ColorPickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：<br><p> 新建标注之 标记笔 默认属性界面<br/>
 */
public class AnnotationMarkerPenView extends RelativeLayout {
    /**
     * Swatches shown in the grid; the first seven hold colour resource ids, the last holds a raw
     * ARGB colour int and acts as the custom-colour slot.
     */
    private List<AnnotateColor> colorRes;
    private AnnotationMenu annotationMenu;
    private RecyclerView fontColorChoose;
    private LinearLayout annotationInfoCheck;
    private LinearLayout annotationCustomColor;
    private ColorPickerView colorPickerView;
    private TextView propName, pencilWight, pencilAlpha;
    private AppCompatSeekBar seekBarWidth, seekBarAlpha;

    private Context context;
    private PDFView pdfView;
    private AnnotationMode annotationMode;
    private CheckImageViewAdapter adapter;

    /**
     * Current colour as an ARGB int; it seeds the custom swatch and the colour picker, and
     * setColorCustom overwrites it on every choice.
     */
    private int annotateColor = -1;
    /**
     * Width in points from the width slider (progress + 1), sent to AnnotationTaskTool or to
     * preferences when a drag ends.
     */
    private float selectWidth;
    /**
     * Both stay at -1 unless commonInfo is given; initPencilInfo turns them into starting slider
     * positions.
     */
    private float pencilWidth = -1;
    private float pencilOpacity = -1;
    private AnnotateCommonInfo commonInfo;
    private long oldTimeColor;
    /**
     * Picks the branch taken on drag end and colour choice: true updates AnnotationTaskTool
     * without the new-annotation path, false saves preferences or calls
     * MarkerPenTaskTool.addNewAnnotation.
     */
    private boolean isPointAnnotation;

    public AnnotationMarkerPenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AnnotationMarkerPenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The fields must be set before initView, because initPencilInfo and initColorChoose read them
     * to place the sliders and select a swatch.
     */
    public AnnotationMarkerPenView(Context context, PDFView pdfViewNew, AnnotationMode annotationMode , AnnotateCommonInfo commonInfo, boolean isAnnotation) {
        super(context);
        this.annotationMode = annotationMode;
        this.commonInfo = commonInfo;
        this.pdfView=pdfViewNew;
        if (commonInfo != null) {
            this.annotateColor = commonInfo.getColor();
            this.pencilWidth = commonInfo.getWidth();
            this.pencilOpacity = commonInfo.getOpacity();
        }
        this.isPointAnnotation = isAnnotation;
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
        // Inflates the layout with this view as parent and attaches it, so every findViewById
        // below searches this panel.
        View view = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_fragment_markerpen, this, true);

        /* 标注颜色选择*/
        fontColorChoose = view.findViewById(R.id.annotate_color_choose);

        /* 标注颜色切换面板（自定义颜色及返回）*/
        annotationInfoCheck = view.findViewById(R.id.annotation_info_check);
        annotationCustomColor = view.findViewById(R.id.annotation_color_control);
        /* 面板（色盘）*/
        colorPickerView = view.findViewById(R.id.colorPickerView);
        /* 返回*/
        view.findViewById(R.id.annotation_color_back).setOnClickListener(new OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            @Override
            public void onClick(View v) {
                // Slides the swatch panel back in and the picker panel out.
                showCustomColor(false);
            }
        });
        /* 标注名称 */
        propName = view.findViewById(R.id.bottom_sheet_pencil_name);

        /* 线的粗细 */
        seekBarWidth = view.findViewById(R.id.seek_marker_pen_wight);
        pencilWight = view.findViewById(R.id.tv_marker_pen_wight);

        /* 透明度 */
        seekBarAlpha = view.findViewById(R.id.seek_marker_pen_alpha);
        pencilAlpha = view.findViewById(R.id.tv_marker_pen_alpha);

        propName.setText("MarkerPen");

        // Order matters: initColorChoose creates the adapter and colorRes, which the picker
        // callback set up in initFontColor uses later.
        initPencilInfo();
        initColorChoose();
        initFontColor(view);
    }

    // 默认画笔宽度
    private void initPencilInfo() {
        // Progress 0..35 maps to widths 1..36 pt, because onProgressChanged adds 1.
        seekBarWidth.setMax(35);
        seekBarAlpha.setMax(100);
        seekBarWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 4 gives selectWidth 5.0, label "5.0pt", and a pixel width from
                // the screen density for the draw tool.
                selectWidth = (int) (progress + 1);
                pencilWight.setText(String.format("%spt", selectWidth));
                float width = Util.toPxValue(Util.getDensityDPI(context), selectWidth);
                DrawMarkPenTool.getInstance().setSelectPaintWidth(width);
                if (pdfView != null) {
                    pdfView.redraw();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the parent from taking the horizontal drag, for instance a scrolling
                // bottom sheet.
                seekBar.getParent().requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(isPointAnnotation){
                    // Passes false to AnnotationTaskTool; the else branch instead saves the width
                    // as the marker-pen default, hands touch handling back to the parent, and
                    // calls MarkerPenTaskTool.addNewAnnotation.
                    AnnotationTaskTool.getInstance().setAnnotateWidth(AnnotationMode.markerPen, selectWidth, false);
                } else {
                    PDFViewPreferenceUtil.setAnnotationWidth(AnnotationMode.markerPen.name(), selectWidth);
                    seekBar.getParent().requestDisallowInterceptTouchEvent(false);
                    MarkerPenTaskTool.getInstance().addNewAnnotation();
                }
            }
        });

        seekBarAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                pencilAlpha.setText(String.format("%s%%", progress));
                // Progress 0..100 becomes opacity 0.0..1.0, e.g. 35 becomes 0.35; both the draw
                // tool and MarkerPenTaskTool get it at once.
                float alpha = (float)progress / 100;
                DrawMarkPenTool.getInstance().setSelectPaintAlpha(alpha);
                MarkerPenTaskTool.getInstance().setAlpha(alpha);
                if (pdfView != null) {
                    pdfView.redraw();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(isPointAnnotation){
                    // The previous opacity is passed along with the new one, so pencilOpacity may
                    // only be updated after this call.
                    AnnotationTaskTool.getInstance().setAnnotateAlpha(AnnotationMode.markerPen, pencilOpacity, (float)seekBar.getProgress() / 100, false);
                    pencilOpacity = (float)seekBar.getProgress() / 100;
                } else {
                    PDFViewPreferenceUtil.setAnnotationOpacity(AnnotationMode.markerPen.name(), (float)seekBar.getProgress() / 100);
                    seekBar.getParent().requestDisallowInterceptTouchEvent(false);
                    MarkerPenTaskTool.getInstance().addNewAnnotation();
                }

            }
        });
        // Both listeners are registered first, so these setProgress calls reach onProgressChanged
        // whenever the progress changes, which fills the labels and pushes the values to the draw
        // tool.
        LogTool.d("progress", pencilWidth);
        // Adding 0.5 before the int cast rounds to the nearest step: width 4.6 gives (int)4.1 = 4,
        // which onProgressChanged turns back into 5 pt.
        seekBarWidth.setProgress((int) (pencilWidth - 1 + 0.5f));
        // Example: opacity 0.5 gives (int)50.5 = 50; the default -1 gives -99.
        int progressAlpha = (int)(pencilOpacity * 100 + 0.5f);
        LogTool.d("progress", progressAlpha);
        seekBarAlpha.setProgress(progressAlpha);
    }

    // 默认颜色选择
    private void initColorChoose() {

        colorRes = new ArrayList<>();
        // Preset swatches: a fill drawable tinted by a colour resource, and a border drawable
        // shown in the highlight colour when the swatch is selected.
        colorRes.add(new AnnotateColor(R.drawable.thumbnail_custom_fill_color_bg, R.color.annotate_color_1, R.drawable.thumbnail_custom_border_color_bg, R.color.mainColorBlueDark));
        colorRes.add(new AnnotateColor(R.drawable.thumbnail_custom_fill_color_bg, R.color.annotate_color_2, R.drawable.thumbnail_custom_border_color_bg, R.color.mainColorBlueDark));
        colorRes.add(new AnnotateColor(R.drawable.thumbnail_custom_fill_color_bg, R.color.annotate_color_3, R.drawable.thumbnail_custom_border_color_bg, R.color.mainColorBlueDark));
        colorRes.add(new AnnotateColor(R.drawable.thumbnail_custom_fill_color_bg, R.color.annotate_color_4, R.drawable.thumbnail_custom_border_color_bg, R.color.mainColorBlueDark));
        colorRes.add(new AnnotateColor(R.drawable.thumbnail_custom_fill_color_bg, R.color.annotate_color_5, R.drawable.thumbnail_custom_border_color_bg, R.color.mainColorBlueDark));
        colorRes.add(new AnnotateColor(R.drawable.thumbnail_custom_fill_color_bg, R.color.annotate_color_6, R.drawable.thumbnail_custom_border_color_bg, R.color.mainColorBlueDark));
        colorRes.add(new AnnotateColor(R.drawable.thumbnail_custom_fill_color_bg, R.color.annotate_color_7, R.drawable.thumbnail_custom_border_color_bg, R.color.mainColorBlueDark));
        // The custom slot is marked by background tint -1; its src tint is the raw annotateColor,
        // not a resource id.
        colorRes.add(new AnnotateColor(R.drawable.thumbnail_custom_fill_color_bg, annotateColor, R.drawable.thumbnail_custom_none_fill_color_bg, -1));

        adapter = new CheckImageViewAdapter(colorRes, getContext());

        // The span count equals the number of swatches, so all of them sit in a single row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, colorRes.size());

        fontColorChoose.setLayoutManager(gridLayoutManager);
        fontColorChoose.setAdapter(adapter);
        int r = Color.red(annotateColor);
        int g = Color.green(annotateColor);
        int b = Color.blue(annotateColor);
        // Selects the first swatch whose colour is within 2 of annotateColor in each of red, green
        // and blue; alpha is ignored. Example: 0xFF3366 matches a preset of 0xFE3467, since each
        // channel differs by 1. The custom slot holds annotateColor itself, so at least that last
        // swatch always matches.
        for (int i = 0; i < colorRes.size(); i++) {
            int src = colorRes.get(i).getSrcTint();
            // Only presets hold resource ids that need resolving; the custom slot already holds a
            // colour int.
            if (colorRes.get(i).getBackgroundTint() != -1) {
                src = ContextCompat.getColor(context, src);
            }
            int red = Color.red(src);
            int green = Color.green(src);
            int blue = Color.blue(src);
            int er = Math.abs(red - r);
            int eg = Math.abs(green - g);
            int eb = Math.abs(blue - b);
            if (er <= 2 && eg <= 2 && eb <= 2) {
                adapter.setCurrentPosition(i);
                adapter.notifyDataSetChanged();
                break;
            }
        }
        adapter.setItemClickListener(new CheckImageViewAdapter.onItemClickListener() {
            @Override
            public void onItemClick(CheckImageViewAdapter.CheckImageViewViewHolder holder, int position) {
                // The position comes from getAdapterPosition, which can be -1 or stale, so it is
                // checked against the list before use.
                if(position >= 0 && position < colorRes.size()) {
                    AnnotateColor annotateColor = colorRes.get(position);
                    if (null != annotateColor) {
                        //自定义颜色点击
                        if (annotateColor.getBackgroundTint() == -1) {
                            showCustomColor(true);
                        } else {
                            // A preset's resource is resolved to a colour int before
                            // setColorCustom gets it.
                            setColorCustom(annotateColor.getSrcTint() != -1 ? ContextCompat.getColor(context, annotateColor.getSrcTint()) : -1);
                        }
                        // Both kinds of click move the highlight; picking the custom slot marks it
                        // selected before a colour is chosen.
                        adapter.setCurrentPosition(position);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

    }

    // 高级颜色选择器
    private void initFontColor(View boottomView) {
        colorPickerView.setColorSelect(new ColorPickerView.ColorSelect() {
            @Override
            public void onColorSelect(int color) {
                // Stores the picked colour in the custom slot, applies it, and rebinds only that
                // swatch so its tint updates.
                colorRes.get(colorRes.size() - 1).setSrcTint(color);
                setColorCustom(color);
                adapter.notifyItemChanged(colorRes.size() - 1);
            }
        });
    }

    public void setColorCustom(int color) {
        // When true: updates the draw tool's paint colour, redraws, and passes false to
        // AnnotationTaskTool. Otherwise: MarkerPenTaskTool.addNewAnnotation runs before
        // AnnotationTaskTool.setAnnotateColor is called with true.
        if(isPointAnnotation){
            DrawMarkPenTool.getInstance().setSelectPaintColor(color);
            if (pdfView != null) {
                pdfView.redraw();
            }
            AnnotationTaskTool.getInstance().setAnnotateColor(annotationMode, color, false);
        }else{
            MarkerPenTaskTool.getInstance().addNewAnnotation();
            AnnotationTaskTool.getInstance().setAnnotateColor(annotationMode, color, true);
        }
        // Stored after the tools are updated, so the next showCustomColor opens the picker on this
        // colour.
        annotateColor = color;
        if (annotationMenu != null) {
            annotationMenu.refreshSelectItem(annotationMode);
        }
    }

    /**
     * 显示自定义颜色
     *
     * @param show
     */
    private void showCustomColor(boolean show) {
        // Both panels slide sideways by this view's width over 300 ms: the swatch panel leaves to
        // the left while the picker enters from the right edge.
        if (show) {
            annotationInfoCheck.animate().x(-getWidth()).setDuration(300);
            annotationCustomColor.setX(getWidth());
            annotationCustomColor.setVisibility(View.VISIBLE);
            annotationCustomColor.animate().x(0).setDuration(300).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    annotationInfoCheck.setVisibility(GONE);
                    // The picker gets the current colour only after the slide ends, and the swatch
                    // panel is hidden then, not before.
                    colorPickerView.setSelectColor(annotateColor);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            // The swatch panel is made visible before it slides back, since the show path left it
            // GONE.
            annotationInfoCheck.setVisibility(VISIBLE);
            annotationInfoCheck.animate().x(0).setDuration(300);
            annotationCustomColor.animate().x(getWidth()).setDuration(300).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    annotationCustomColor.setVisibility(GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }


    /**
     * Binds swatches into CheckableImageView items and tracks one selected position; the owner
     * must call notifyDataSetChanged after setCurrentPosition.
     */
    public static class CheckImageViewAdapter extends RecyclerView.Adapter<CheckImageViewAdapter.CheckImageViewViewHolder> {

        /**
         * -1 means no swatch is selected.
         */
        private int currentPosition = -1;
        private List<AnnotateColor> colorRes;
        private Context context;

        public CheckImageViewAdapter(List<AnnotateColor> colorRes, Context context) {
            this.colorRes = colorRes;
            this.context = context;
        }

        public int getCurrentPosition() {
            return currentPosition;
        }

        public void setCurrentPosition(int currentPosition) {
            this.currentPosition = currentPosition;
        }

        public onItemClickListener getItemClickListener() {
            return itemClickListener;
        }

        public void setItemClickListener(onItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        private onItemClickListener itemClickListener;

        @Override
        public CheckImageViewViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_annotate_color, null);
            return new CheckImageViewViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final CheckImageViewViewHolder holder, final int position) {
            AnnotateColor tintRes = colorRes.get(position);
            if (null != tintRes) {
                holder.getImageView().setImageResource(tintRes.getSrc());
                // The last item's tint is a raw colour int; every other item's tint is a colour
                // resource id.
                if (position != colorRes.size() - 1) {
                    holder.getImageView().setImageTintList(ContextCompat.getColorStateList(context, tintRes.getSrcTint()));
                } else {
                    holder.getImageView().setImageTintList(ColorStateList.valueOf(tintRes.getSrcTint()));
                }
                holder.getImageView().setBackgroundResource(tintRes.getBackground());
                // Only preset swatches get a border: the highlight colour when selected,
                // transparent otherwise; the custom slot has no border tint.
                if (tintRes.getBackgroundTint() != -1) {
                    holder.getImageView().setBackgroundTintList(ContextCompat.getColorStateList(context, currentPosition == position ? tintRes.getBackgroundTint() : android.R.color.transparent));
                }

                holder.getImageView().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            // getAdapterPosition reports the item's current place rather than the
                            // position captured at bind time.
                            itemClickListener.onItemClick(holder, holder.getAdapterPosition());
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return colorRes.size();
        }

        public class CheckImageViewViewHolder extends RecyclerView.ViewHolder {
            private CheckableImageView imageView;

            public CheckImageViewViewHolder(View itemView) {
                super(itemView);
                // Looks up the swatch image inside the item layout, not in the panel.
                imageView = itemView.findViewById(R.id.annotate_color_choose);
            }

            public CheckableImageView getImageView() {
                return imageView;
            }
        }

        /**
         * Called with the holder and its current adapter position, which may be -1, so callers
         * must check it.
         */
        public interface onItemClickListener {
            void onItemClick(CheckImageViewViewHolder holder, int position);
        }

    }

}
