/*
 * Builds the pencil annotation panel, where the user picks a stroke width from 1 to 12 pt and a
 * color from seven preset swatches or one custom swatch set through a color picker that slides in.
 * Width changes go to the shared DrawPenTool as a live preview and are saved when the thumb is
 * released; color choices go through setColorCustom. The isPointAnnotation flag picks the route:
 * when true, values go to AnnotationTaskTool with a false flag; otherwise the width is saved as a
 * pencil preference and PencilTaskTool starts a new annotation. The starting color and width come
 * from the AnnotateCommonInfo passed in, or stay -1 without one.
 */
package com.vallenia.widget.menu.annot.markup.annote;

import android.animation.Animator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.annotation.NonNull;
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
import com.lannorel.pdf.tools.drawtool.annotation.DrawPenTool;
import com.lannorel.pdf.tools.task.annotation.AnnotationTaskTool;
import com.lannorel.pdf.tools.task.annotation.PencilTaskTool;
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

public class AnnotationPencilView extends RelativeLayout {

    private AnnotationMode annotationMode;
    private Context context;
    private RecyclerView fontColorChoose;
    private ColorPickerView colorPickerView;
    private LinearLayout annotationCustomColor, annotationInfoCheck;
    /**
     * ARGB color in use. It seeds the custom swatch, picks the swatch that starts selected, and
     * sets the picker's starting color each time the picker opens.
     */
    private int annotateColor = -1;
    private List<AnnotateColor> colorRes;
    private TextView propName, pencilWight;
    private AppCompatSeekBar seekBar;
    private float pencilWidth = -1;
    private long oldTimeColor;
    private CheckImageViewAdapter adapter;
    /**
     * Width in points last set on the seek bar (progress + 1). onStopTrackingTouch reads it when
     * it saves the width.
     */
    private float selectWidth;
    private AnnotationMenu annotationMenu;
    private AnnotateCommonInfo commonInfo;
    private PDFView pdfView;

    /**
     * Chooses between the AnnotationTaskTool path (true) and the preference plus PencilTaskTool
     * path (false) for both width and color.
     */
    private boolean isPointAnnotation;

    public AnnotationMenu getAnnotationMenu() {
        return annotationMenu;
    }

    public void setAnnotationMenu(AnnotationMenu annotationMenu) {
        this.annotationMenu = annotationMenu;
    }



    public AnnotationPencilView(Context context, AttributeSet set) {
        super(context, set);
        initView(context);
    }

    public AnnotationPencilView(Context context, AttributeSet set, int def) {
        super(context, set, def);
        initView(context);
    }

    /**
     * Fields must be set before initView, because initView reads annotateColor, pencilWidth and
     * isPointAnnotation. A null commonInfo leaves color and width at -1.
     */
    public AnnotationPencilView(Context context, PDFView pdfView, AnnotationMode annotationMode, AnnotateCommonInfo commonInfo,boolean isPointAnnotation) {
        super(context);
        this.annotationMode = annotationMode;
        this.commonInfo = commonInfo;
        this.pdfView = pdfView;
        if (commonInfo != null) {
            this.annotateColor = commonInfo.getColor();
            this.pencilWidth = this.commonInfo.getWidth();
        }
        this.isPointAnnotation = isPointAnnotation;
        initView(context);
    }

    /**
     * Order matters here: initColorChoose builds colorRes and the adapter, and the picker callback
     * set in initFontColor uses both, so it must run after them.
     */
    private void initView(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_fragment_pencil, this, true);
        fontColorChoose = view.findViewById(R.id.annotate_color_choose);
        annotationInfoCheck = view.findViewById(R.id.annotation_info_check);
        annotationCustomColor = view.findViewById(R.id.annotation_color_control);
        colorPickerView = view.findViewById(R.id.colorPickerView);

        view.findViewById(R.id.annotation_color_back).setOnClickListener(v -> {
            showCustomColor(false);
        });
        propName = view.findViewById(R.id.bottom_sheet_pencil_name);
        seekBar = view.findViewById(R.id.seek_pencil_wight);
        pencilWight = view.findViewById(R.id.tv_pencil_wight);

        propName.setText("Pencil");

        initPencilInfo();
        initColorChoose();
        initFontColor(view);
    }

    private void initPencilInfo() {
        // A max of 11 gives progress 0..11. That maps to widths 1..12 pt.
        seekBar.setMax(11);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The +1 keeps the minimum width at 1 pt. Because selectWidth is a float, progress
                // 4 shows "5.0pt".
                selectWidth = progress + 1;
                pencilWight.setText(String.format("%spt", selectWidth));
                // Converts points to pixels for the screen density and pushes the width to the
                // shared pen tool, so the redraw previews it at once.
                float newWidth = Util.toPxValue(Util.getDensityDPI(context), selectWidth);
                DrawPenTool.getInstance().setSelectPaintWidth(newWidth);
                if (pdfView != null) {
                    pdfView.redraw();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops parent views from taking over the drag while the thumb moves.
                seekBar.getParent().requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Point annotations pass the width to AnnotationTaskTool only. Otherwise the width
                // is saved as the pencil preference, the parent may intercept touches again, and
                // PencilTaskTool starts a new annotation.
                if(isPointAnnotation){
                    AnnotationTaskTool.getInstance().setAnnotateWidth(AnnotationMode.pencil, selectWidth,false);
                }else {
                    PDFViewPreferenceUtil.setAnnotationWidth(AnnotationMode.pencil.name(), selectWidth);
                    seekBar.getParent().requestDisallowInterceptTouchEvent(false);
                    PencilTaskTool.getInstance().addNewAnnotation();
                }
            }
        });
        LogTool.d("progress", pencilWidth);
        // Rounds the width to the nearest step. For example, 3.0 gives (int)2.5 = 2, shown as
        // 3.0pt, and 3.6 gives (int)3.1 = 3, shown as 4.0pt. If the value differs from the current
        // progress, the listener above fires and sets selectWidth, the label and the pen width.
        seekBar.setProgress((int) (pencilWidth - 1 + 0.5f));
    }

    private void initColorChoose() {
        colorRes = new ArrayList<>();
        // Each preset entry pairs a fill drawable tinted by a color resource with a border
        // drawable. The border is tinted with mainColorBlueDark only while that entry is selected.
        colorRes.add(new AnnotateColor(R.drawable.thumbnail_custom_fill_color_bg, R.color.annotate_color_1, R.drawable.thumbnail_custom_border_color_bg, R.color.mainColorBlueDark));
        colorRes.add(new AnnotateColor(R.drawable.thumbnail_custom_fill_color_bg, R.color.annotate_color_2, R.drawable.thumbnail_custom_border_color_bg, R.color.mainColorBlueDark));
        colorRes.add(new AnnotateColor(R.drawable.thumbnail_custom_fill_color_bg, R.color.annotate_color_3, R.drawable.thumbnail_custom_border_color_bg, R.color.mainColorBlueDark));
        colorRes.add(new AnnotateColor(R.drawable.thumbnail_custom_fill_color_bg, R.color.annotate_color_4, R.drawable.thumbnail_custom_border_color_bg, R.color.mainColorBlueDark));
        colorRes.add(new AnnotateColor(R.drawable.thumbnail_custom_fill_color_bg, R.color.annotate_color_5, R.drawable.thumbnail_custom_border_color_bg, R.color.mainColorBlueDark));
        colorRes.add(new AnnotateColor(R.drawable.thumbnail_custom_fill_color_bg, R.color.annotate_color_6, R.drawable.thumbnail_custom_border_color_bg, R.color.mainColorBlueDark));
        colorRes.add(new AnnotateColor(R.drawable.thumbnail_custom_fill_color_bg, R.color.annotate_color_7, R.drawable.thumbnail_custom_border_color_bg, R.color.mainColorBlueDark));

        // Last entry holds a raw color value (custom color) instead of a color resource
        colorRes.add(new AnnotateColor(R.drawable.thumbnail_custom_fill_color_bg, annotateColor, R.drawable.thumbnail_custom_none_fill_color_bg, -1));

        // The adapter holds the same list, so setSrcTint changes on an entry show up after a
        // notify call.
        adapter = new CheckImageViewAdapter(colorRes, getContext());
        // The span count equals the entry count, so all swatches sit in one row.
        GridLayoutManager layoutManager = new GridLayoutManager(context, colorRes.size());

        fontColorChoose.setLayoutManager(layoutManager);
        fontColorChoose.setAdapter(adapter);

        // Only RGB is compared, so alpha is ignored when matching.
        int red = Color.red(annotateColor);
        int green = Color.green(annotateColor);
        int blue = Color.blue(annotateColor);


        // Select the entry whose color matches the current color within a small tolerance
        for (int i = 0; i < colorRes.size(); i++) {
            // For preset entries srcTint is a resource id and is resolved to a color. For the
            // custom entry (background tint -1) it is already a raw color. Each channel may differ
            // by up to 2. For example, (200,100,50) matches (201,99,52). The loop stops at the
            // first match, so a preset wins over the custom entry. The custom entry holds
            // annotateColor itself, so it matches when no preset does.
            int color_src = colorRes.get(i).getSrcTint();
            int tint = colorRes.get(i).getBackgroundTint();
            if (tint != -1) {
                color_src = ContextCompat.getColor(context, color_src);
            }
            int srcRed = Color.red(color_src);
            int srcGreen = Color.green(color_src);
            int srcBlue = Color.blue(color_src);

            int errorRed = Math.abs(srcRed - red);
            int errorGreen = Math.abs(srcGreen - green);
            int errorBlue = Math.abs(srcBlue - blue);

            if (errorRed <= 2 && errorGreen <= 2 && errorBlue <= 2) {
                adapter.setCurrentPosition(i);
                adapter.notifyDataSetChanged();
                break;
            }
        }

        adapter.setItemClickListener(new CheckImageViewAdapter.onItemClickListener() {
            @Override
            public void onItemClick(CheckImageViewAdapter.CheckImageViewViewHolder holder, int position) {
                // getAdapterPosition can return -1 (no position), and this check drops that case.
                if (position < 0 || position >= colorRes.size()) {
                    return;
                }
                AnnotateColor annotateColor = colorRes.get(position);
                if (annotateColor != null) {
                    // The custom entry opens the picker instead of applying a color. The color is
                    // applied later from the picker callback.
                    if (annotateColor.getBackgroundTint() == -1) {
                        showCustomColor(true);
                    } else {
                        int color = annotateColor.getSrcTint() != -1 ? ContextCompat.getColor(context, annotateColor.getSrcTint()) : -1;
                        setColorCustom(color);
                    }
                    // The selection moves to the custom swatch as soon as it is tapped, before any
                    // color is picked.
                    adapter.setCurrentPosition(position);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initFontColor(View view) {
        colorPickerView.setColorSelect(new ColorPickerView.ColorSelect() {
            @Override
            public void onColorSelect(int color) {
                // Stores the picked color in the custom entry and applies it. Only that cell is
                // rebound, which redraws its tint.
                colorRes.get(colorRes.size() - 1).setSrcTint(color);
                setColorCustom(color);
                adapter.notifyItemChanged(colorRes.size() - 1);
            }
        });
    }

    /**
     * In the point path the pen color is updated and redrawn for preview first, then sent to
     * AnnotationTaskTool with false. In the other path a new pencil annotation starts before the
     * color is sent with true. In both paths annotateColor is recorded, so the picker reopens at
     * this color, and the menu refreshes the pencil item.
     */
    public void setColorCustom(int color) {
        if(isPointAnnotation){
            DrawPenTool.getInstance().setSelectPaintColor(color);
            if (pdfView != null) {
                pdfView.redraw();
            }
            AnnotationTaskTool.getInstance().setAnnotateColor(annotationMode, color,false);
        }else {
            PencilTaskTool.getInstance().addNewAnnotation();
            AnnotationTaskTool.getInstance().setAnnotateColor(annotationMode, color,true);
        }
        annotateColor = color;
        if(annotationMenu != null) {
            annotationMenu.refreshSelectItem(annotationMode);
        }
    }

    /**
     * Runs a 300 ms slide between the swatch panel and the picker panel, each moved by this view's
     * width. Opening starts the picker at the right edge and slides it to 0 while the swatches
     * leave to the left. When it ends, the swatches are hidden and the picker is set to
     * annotateColor. Closing reverses this. Each direction sets its own listener on the picker
     * panel's animator, which replaces the one set before.
     */
    private void showCustomColor(boolean b) {
        if (b) {
            annotationInfoCheck.animate().x(-getWidth()).setDuration(300);
            annotationCustomColor.setX(getWidth());
            annotationCustomColor.setVisibility(VISIBLE);
            annotationCustomColor.animate().x(0).setDuration(300).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    annotationInfoCheck.setVisibility(GONE);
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
     * Shows the color entries as checkable swatches. currentPosition -1 means none is selected;
     * the outer view sets it and then calls notifyDataSetChanged.
     */
    public static class CheckImageViewAdapter extends RecyclerView.Adapter<CheckImageViewAdapter.CheckImageViewViewHolder> {
        private List<AnnotateColor> colorRes;
        private Context context;
        private int currentPosition = -1;
        private onItemClickListener itemClickListener;


        public int getCurrentPosition() {
            return currentPosition;
        }

        public void setCurrentPosition(int currentPosition) {
            this.currentPosition = currentPosition;
        }

        public CheckImageViewAdapter(List<AnnotateColor> colorRes, Context context) {
            this.colorRes = colorRes;
            this.context = context;
        }

        public onItemClickListener getItemClickListener() {
            return itemClickListener;
        }

        public void setItemClickListener(onItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @NonNull
        @Override
        public CheckImageViewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_annotate_color, null);
            return new CheckImageViewViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CheckImageViewViewHolder holder, int position) {
            // The last position is treated as a raw color through ColorStateList.valueOf. All
            // other positions are treated as color resources.
            AnnotateColor annotateColor = colorRes.get(position);
            if (annotateColor != null) {
                holder.imageView.setImageResource(annotateColor.getSrc());
                if (position != (colorRes.size() - 1)) {
                    holder.imageView.setImageTintList(ContextCompat.getColorStateList(context, annotateColor.getSrcTint()));
                } else {
                    holder.imageView.setImageTintList(ColorStateList.valueOf(annotateColor.getSrcTint()));
                }

                holder.imageView.setBackgroundResource(annotateColor.getBackground());
                // Only entries with a background tint show selection: the selected one gets its
                // border color and the rest get transparent. The custom entry has tint -1 and a
                // different background, so its selection is not drawn here.
                if (annotateColor.getBackgroundTint() != -1) {
                    holder.imageView.setBackgroundTintList(ContextCompat.getColorStateList(context, currentPosition == position ? annotateColor.getBackgroundTint() : android.R.color.transparent));
                }
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            // The position is read when the click happens, not when the view is
                            // bound, so it reflects the item's current place in the adapter.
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

        /**
         * Holds the checkable swatch image for one color entry.
         */
        public class CheckImageViewViewHolder extends RecyclerView.ViewHolder {
            private CheckableImageView imageView;

            public CheckImageViewViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.annotate_color_choose);
            }

            public CheckableImageView getImageView() {
                return imageView;
            }


        }

        /**
         * Callback for swatch taps. It receives the holder and its adapter position.
         */
        public interface onItemClickListener {
            void onItemClick(CheckImageViewViewHolder holder, int position);
        }


    }


}
