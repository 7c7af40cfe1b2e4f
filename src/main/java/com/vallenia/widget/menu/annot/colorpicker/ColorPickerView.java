/*
 * Builds a twelve-column grid of fixed swatches and relays the chosen color outward. init inflates
 * the layout, attaches a ColorPickerAdapter over the color table, and registers an inner listener
 * that forwards each picked color to the ColorSelect set by the caller. setSelectColor goes the
 * other way: it maps a color int back to its table index and asks the adapter to highlight it.
 * Selection therefore lives in the adapter, while this view only owns the table and the outward
 * callback.
 */
package com.vallenia.widget.menu.annot.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.vallenia.R;

public class ColorPickerView extends RelativeLayout {

    private RecyclerView recyclerView;
    private ColorPickerAdapter adapter;
    private ColorSelect colorSelect;

    /**
     * Written twelve entries per source row, so each row lines up with one row of the
     * twelve-column grid; the order here is the on-screen order.
     */
    private String[] color = {"#FEFFFE", "#EBEBEB", "#D6D6D6", "#C2C2C2", "#ADADAD", "#999999", "#858585", "#707070", "#5C5C5C", "#474747", "#333333", "#000000",
            "#00374A", "#011D57", "#11053B", "#2E063D", "#3C071B", "#5C0701", "#5A1C00", "#583300", "#563D00", "#666100", "#4F5504", "#263E0F",
            "#004D65", "#012F7B", "#1A0A52", "#450D59", "#551029", "#831100", "#7B2900", "#7A4A00", "#785800", "#8D8602", "#6F760A", "#38571A",
            "#016E8F", "#0042A9", "#2C0977", "#61187C", "#791A3D", "#B51A00", "#AD3E00", "#A96800", "#A67B01", "#C4BC00", "#9BA50E", "#4E7A27",
            "#008CB4", "#0056D6", "#371A94", "#7A219E", "#99244F", "#E22400", "#DA5100", "#D38301", "#D19D01", "#F5EC00", "#C3D117", "#669D34",
            "#00A1D8", "#0061FD", "#4D22B2", "#982ABC", "#B92D5D", "#FF4015", "#FF6A00", "#FFAB01", "#FCC700", "#FEFB41", "#D9EC37", "#76BB40",
            "#01C7FC", "#3A87FD", "#5E30EB", "#BE38F3", "#E63B7A", "#FE6250", "#FE8648", "#FEB43F", "#FECB3E", "#FFF76B", "#E4EF65", "#96D35F",
            "#52D6FC", "#74A7FF", "#864FFD", "#D357FE", "#EE719E", "#FF8C82", "#FEA57D", "#FEC777", "#FED977", "#FFF994", "#EAF28F", "#B1DD8B",
            "#93E3FC", "#A7C6FF", "#B18CFE", "#E292FE", "#F4A4C0", "#FFB5AF", "#FFC5AB", "#FED9A8", "#FDE4A8", "#FFFBB9", "#F1F7B7", "#CDE8B5",
            "#CBF0FF", "#D2E2FE", "#D8C9FE", "#EFCAFE", "#F9D3E0", "#FFDAD8", "#FFE2D6", "#FEECD4", "#FEF1D5", "#FDFBDD", "#F6FADB", "#DEEED4",};

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ColorSelect getColorSelect() {
        return colorSelect;
    }

    public void setColorSelect(ColorSelect colorSelect) {
        this.colorSelect = colorSelect;
    }

    /**
     * Scans the table, parsing each string, and highlights the first entry whose int equals the
     * argument. Six-digit strings parse with full alpha, so a color with any other alpha, or one
     * not in the table, matches nothing and leaves the current highlight as it is.
     */
    public void setSelectColor(int color){
        if(adapter != null){
            for(int i = 0; i < this.color.length; i++){
                int intColor = Color.parseColor(this.color[i]);
                if(intColor == color){
                    adapter.setCurrentColor(i);
                    break;
                }
            }
        }
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_color_picker, this, true);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_color_list);

        GridLayoutManager layoutManager = new GridLayoutManager(context,12);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ColorPickerAdapter(color,context);
        recyclerView.setAdapter(adapter);
        // The inner listener reads colorSelect at click time, so setColorSelect may be called
        // before or after construction. With none set, a pick still highlights its cell but is not
        // reported.
        adapter.setColorPicker(new ColorPickerAdapter.ColorPicker() {
            @Override
            public void onColorSelect(int color) {
                if (colorSelect != null) {
                    colorSelect.onColorSelect(color);
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public interface ColorSelect {
        void onColorSelect(int color);
    }
}
