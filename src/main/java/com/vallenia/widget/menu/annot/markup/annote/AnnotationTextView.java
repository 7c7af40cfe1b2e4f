/*
 * Builds a bottom-sheet panel for text annotations, with a text-size seek bar and a single row of
 * color swatches, and sends the chosen size and color to the TextAnnotateTaskTool singleton. For
 * point annotations the color also goes to DrawTextTool. The programmatic constructor seeds the
 * starting color and size from AnnotateCommonInfo, then initView wires the seek bar, builds the
 * swatch list and preselects the swatch matching the current color. Tapping the last swatch slides
 * in a ColorPickerView, and a picked color is written back into that swatch and applied.
 * annotationMenu is only refreshed once it has been set through its setter.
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
import com.lannorel.pdf.tools.drawtool.annotation.DrawTextTool;
import com.lannorel.pdf.tools.task.annotation.TextAnnotateTaskTool;
import com.lannorel.pdf.utils.AnnotationMode;
import com.lannorel.pdf.utils.tool.LogTool;
import com.lannorel.pdf.view.PDFView;
import com.vallenia.R;
import com.vallenia.widget.menu.AnnotationMenu;
import com.vallenia.widget.menu.CheckableImageView;
import com.vallenia.widget.menu.annot.colorpicker.ColorPickerView;

import java.util.ArrayList;
import java.util.List;

public class AnnotationTextView extends RelativeLayout {

    private Context context;
    private RecyclerView fontColorChoose;
    private LinearLayout annotationInfoCheck, annotationCustomColor;
    private List<AnnotateColor> colorRes;
    private CheckImageViewAdapter adapter;
    /**
     * Latest applied color as an ARGB int, replaced by the common info color when one is given. It
     * seeds the custom swatch, the swatch preselection and the color picker each time the picker
     * opens.
     */
    private int annotateColor = Color.WHITE;
    private AnnotationMenu annotationMenu;
    private ColorPickerView colorPickerView;
    private AnnotationMode annotationMode;
    private PDFView pdfView;
    private TextView propName;
    private AppCompatSeekBar seekBar;
    private TextView pencilWight;
    /**
     * Size in points from the last seek bar change (progress plus 4); it is only committed to the
     * task tool when the drag ends.
     */
    private float selectWidth;
    /**
     * Starting text size in points; -1 means no common info was given, so initPencilInfo requests
     * progress -5, which ProgressBar clamps to 0.
     */
    private float pencilWidth = -1;
    /**
     * When true, color changes also repaint the live text through DrawTextTool and redraw the PDF
     * view.
     */
    private boolean isPointAnnotation;
    private AnnotateCommonInfo commonInfo;
    private long oldTimeColor;


    /**
     * Layout-inflated instances leave pdfView, annotationMode and commonInfo null, so redraws are
     * skipped and the size and color keep their defaults.
     */
    public AnnotationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AnnotationTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The fields must be assigned before initView, because initPencilInfo reads pencilWidth and
     * initColorChoose reads annotateColor.
     */
    public AnnotationTextView(Context context, PDFView pdfView, AnnotationMode annotationMode , AnnotateCommonInfo commonInfo  , boolean isPointAnnotation) {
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

    public AnnotationMenu getAnnotationMenu() {
        return annotationMenu;
    }

    public void setAnnotationMenu(AnnotationMenu annotationMenu) {
        this.annotationMenu = annotationMenu;
    }

    /**
     * Views are looked up before the init helpers run, since each helper dereferences them.
     * initColorChoose must run before the picker callback can fire, because that callback uses
     * colorRes and adapter.
     */
    private void initView(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_fragment_text, this, true);
        fontColorChoose = view.findViewById(R.id.annotate_color_choose);
        annotationInfoCheck = view.findViewById(R.id.annotation_info_check);
        annotationCustomColor = view.findViewById(R.id.annotation_color_control);
        colorPickerView     = view.findViewById(R.id.colorPickerView);
        // The back control on the picker panel slides the swatch panel back in.
        view.findViewById(R.id.annotation_color_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showCustomColor(false);
            }
        });
        propName = view.findViewById(R.id.bottom_sheet_pencil_name);
        seekBar = view.findViewById(R.id.seek_pencil_wight);
        pencilWight = view.findViewById(R.id.tv_pencil_wight);
        propName.setText("Enter Text");
        initPencilInfo();
        initColorChoose();
        initFontColor(view);
    }

    /**
     * Maps seek bar progress 0..68 to text sizes 4..72pt.
     */
    private void initPencilInfo() {
        // progress 0 corresponds to a text size of 4pt
        seekBar.setMax(68);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressChanged, boolean fromUser) {
                // Example: progress 10 gives 14pt, shown as "14.0pt" because the float is
                // formatted with %s.
                selectWidth = progressChanged + 4;
                pencilWight.setText(String.format("%spt", selectWidth));
                // Redrawing here gives live feedback while dragging, but the task tool only learns
                // the new size in onStopTrackingTouch.
                if (pdfView != null)
                    pdfView.redraw();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Keeps the parent from taking over the horizontal drag until the touch is
                // released.
                seekBar.getParent().requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                TextAnnotateTaskTool.getInstance().setTextSize(selectWidth);
                seekBar.getParent().requestDisallowInterceptTouchEvent(false);
            }
        });
        LogTool.d("progress", pencilWidth);
        // Setting the progress fires onProgressChanged when the value changes, which fills
        // selectWidth and the label. Example: width 12 gives progress 8, shown as "12.0pt".
        seekBar.setProgress((int) (pencilWidth - 4));
    }

    /**
     * Builds eight swatches. The first seven hold color resource ids and a blue border resource
     * shown when selected. The last holds a raw color and is the custom color entry.
     */
    private void initColorChoose() {
        colorRes = new ArrayList<>();
        colorRes.add(new AnnotateColor(R.drawable.thumbnail_custom_fill_color_bg, R.color.annotate_color_1,
                R.drawable.thumbnail_custom_border_color_bg, R.color.mainColorBlueDark));
        colorRes.add(new AnnotateColor(R.drawable.thumbnail_custom_fill_color_bg, R.color.annotate_color_2,
                R.drawable.thumbnail_custom_border_color_bg, R.color.mainColorBlueDark));
        colorRes.add(new AnnotateColor(R.drawable.thumbnail_custom_fill_color_bg, R.color.annotate_color_3,
                R.drawable.thumbnail_custom_border_color_bg, R.color.mainColorBlueDark));
        colorRes.add(new AnnotateColor(R.drawable.thumbnail_custom_fill_color_bg, R.color.annotate_color_4,
                R.drawable.thumbnail_custom_border_color_bg, R.color.mainColorBlueDark));
        colorRes.add(new AnnotateColor(R.drawable.thumbnail_custom_fill_color_bg, R.color.annotate_color_5,
                R.drawable.thumbnail_custom_border_color_bg, R.color.mainColorBlueDark));
        colorRes.add(new AnnotateColor(R.drawable.thumbnail_custom_fill_color_bg, R.color.annotate_color_6,
                R.drawable.thumbnail_custom_border_color_bg, R.color.mainColorBlueDark));
        colorRes.add(new AnnotateColor(R.drawable.thumbnail_custom_fill_color_bg, R.color.annotate_color_7,
                R.drawable.thumbnail_custom_border_color_bg, R.color.mainColorBlueDark));
        // the last
        colorRes.add(new AnnotateColor(R.drawable.thumbnail_custom_fill_color_bg, annotateColor,
                R.drawable.thumbnail_custom_none_fill_color_bg, -1));
        adapter = new CheckImageViewAdapter(colorRes, getContext());
        // The span count equals the swatch count, so all swatches sit in one row.
        GridLayoutManager manager = new GridLayoutManager(context, colorRes.size());
        fontColorChoose.setLayoutManager(manager);
        fontColorChoose.setAdapter(adapter);

        // Preselects the first swatch whose red, green and blue each lie within 2 of
        // annotateColor, ignoring alpha. The custom swatch holds annotateColor itself and always
        // matches, so it is chosen when no preset is close enough.
        int colorR = Color.red(annotateColor);
        int colorG = Color.green(annotateColor);
        int colorB = Color.blue(annotateColor);
        for (int i = 0; i < colorRes.size(); i++) {
            int color = colorRes.get(i).getSrcTint();
            // Presets hold resource ids that must be resolved to color values; the custom entry
            // already holds one.
            if (colorRes.get(i).getBackgroundTint() != -1) {
                color = ContextCompat.getColor(context, color);
            }
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);
            int sub_r = Math.abs(r - colorR);
            int sub_g = Math.abs(g - colorG);
            int sub_b = Math.abs(b - colorB);
            // Example: current (255,0,0) against a preset of (254,1,0) gives differences 1, 1 and
            // 0, so that preset is selected.
            if (sub_r <=2 && sub_g <=2 && sub_b <=2){
                adapter.setCurrentPosition(i);
                adapter.notifyDataSetChanged();
                break;
            }
        }

        adapter.setItemClickListener(new CheckImageViewAdapter.onItemClickListener() {
            @Override
            public void onItemClick(CheckImageViewAdapter.CheckImageViewViewHolder holder, int position) {
                if (position >= 0 && position < colorRes.size()) {
                    AnnotateColor color = colorRes.get(position);
                    if (color != null) {
                        // The custom swatch only opens the picker; no color is applied until the
                        // picker reports one.
                        if (color.getBackgroundTint() == -1) {
                            showCustomColor(true);
                        } else {
                            setColorCustom(color.getSrcTint() != -1 ? ContextCompat.getColor(context, color.getSrcTint()) : -1);
                        }
                        // Selection moves on every valid click, including the custom swatch before
                        // any color has been picked.
                        adapter.setCurrentPosition(position);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * When the picker reports a color, the color is stored in the custom swatch so its tint shows
     * it, applied, and then only that swatch is rebound.
     */
    private void initFontColor(View view) {
        colorPickerView.setColorSelect(new ColorPickerView.ColorSelect() {
            @Override
            public void onColorSelect(int color) {
                colorRes.get(colorRes.size() - 1).setSrcTint(color);
                setColorCustom(color);
                adapter.notifyItemChanged(colorRes.size() - 1);
            }
        });
    }

    /**
     * The text color is always sent to the task tool. Point annotations also update the draw
     * tool's paint and redraw at once. The value is kept in annotateColor for the next time the
     * picker opens, and the menu entry for annotationMode is refreshed.
     */
    public void setColorCustom(int color) {
        if (isPointAnnotation) {
            DrawTextTool.getInstance().setSelectPaintColor(color);
            if (pdfView != null) {
                pdfView.redraw();
            }
            TextAnnotateTaskTool.getInstance().setTextColor(color);
        }else {
            TextAnnotateTaskTool.getInstance().setTextColor(color);
        }
        annotateColor = color;

        if (annotationMenu != null){
            annotationMenu.refreshSelectItem(annotationMode);
        }
    }

    /**
     * Slides between the swatch panel and the picker panel over 300 ms, using the view's width as
     * the offset, so it needs a laid-out view. Showing pushes the swatch panel off to the left and
     * brings the picker in from the right edge.
     */
    private void showCustomColor(boolean isShow) {
        if (isShow) {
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
                    // The picker is seeded with the current color once it is fully on screen, and
                    // the swatch panel is then hidden.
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
            // The swatch panel is made visible before it slides back, because showing the picker
            // left it GONE.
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
     * Shares the outer view's list instance, so setSrcTint changes show up when an item is
     * rebound.
     */
    public static class CheckImageViewAdapter extends RecyclerView.Adapter<CheckImageViewAdapter.CheckImageViewViewHolder> {

        /**
         * -1 means no swatch is selected.
         */
        private int currentPosition = -1;
        private List<AnnotateColor> colorRes;
        private Context context;
        private onItemClickListener itemClickListener;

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

        @Override
        public CheckImageViewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so layout_ attributes on the item's root are not applied.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_annotate_color, null);
            return new CheckImageViewViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final CheckImageViewViewHolder holder, final int position) {
            AnnotateColor color = colorRes.get(position);
            if (color != null) {
                holder.imageView.setImageResource(color.getSrc());
                // The last position holds a raw color and is wrapped directly; the others are
                // resource ids resolved through the context.
                if (position != colorRes.size() - 1)
                    holder.imageView.setImageTintList(ContextCompat.getColorStateList(context, color.getSrcTint()));
                else {
                    holder.imageView.setImageTintList(ColorStateList.valueOf(color.getSrcTint()));
                }
                holder.imageView.setBackgroundResource(color.getBackground());
                // Only presets get a border tint: blue when selected, transparent otherwise. The
                // custom swatch's border never reflects selection.
                if (color.getBackgroundTint() != -1) {
                    holder.imageView.setBackgroundTintList(ContextCompat.getColorStateList(context, currentPosition == position ? color.getBackgroundTint() : android.R.color.transparent));
                }
                holder.imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            // The holder's current adapter position is read at click time rather
                            // than the bound position. It can be -1 when the item is being
                            // removed, which the outer listener's range check rejects.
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
                imageView = itemView.findViewById(R.id.annotate_color_choose);
            }

            public CheckableImageView getImageView() {
                return imageView;
            }
        }

        /**
         * Receives swatch taps with the holder and its adapter position at click time.
         */
        public interface onItemClickListener {
            void onItemClick(CheckImageViewViewHolder holder, int position);
        }
    }
}
