/*
 * Shows a floating action bar above a selected underline annotation in the PDF view and keeps it
 * in place while the view scrolls. showOrUpdate turns the annotation's screen rectangle into an
 * anchor point: centred horizontally over it, and raised by the status and action bar heights when
 * the view has no top margin. show or update then clamps that point inside the view. Each button
 * click sends a delete, colour, note or translate request for the stored annotationList/annotation
 * handles to the task tools and then dismisses. The text callbacks copy or share the text and
 * clear the selection, so setAnnotationList and setAnnotation must be called before a click.
 */
package com.lannorel.pdf.view.otherview.popupwindow.annotation.underline;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lannorel.pdf.R;
import com.lannorel.pdf.tools.task.DocumentRenderTool;
import com.lannorel.pdf.tools.task.OnGetTextListener;
import com.lannorel.pdf.tools.task.SelectTextTaskTool;
import com.lannorel.pdf.tools.task.annotation.AnnotationTaskTool;
import com.lannorel.pdf.tools.task.annotation.UnderlineTaskTool;
import com.lannorel.pdf.utils.AnnotationMode;
import com.lannorel.pdf.utils.Util;
import com.lannorel.pdf.utils.tool.BarTool;
import com.lannorel.pdf.utils.tool.IntentTool;
import com.lannorel.pdf.utils.tool.LogTool;
import com.lannorel.pdf.view.PDFView;
import com.lannorel.pdf.view.listener.OnPageScrollListener;

import java.util.List;

public class UnderLineMarkupWindow implements OnGetTextListener, OnPageScrollListener, View.OnClickListener {
    private final static String TAG = UnderLineMarkupWindow.class.getSimpleName();
    private Context context;
    private PDFView pdfView;


    private View contentView;
    private PopupWindow mWindow;

    private int mWidth;
    private int mHeight;

    private int[] mTempCoors = new int[2];

    /**
     * Native handles passed unchanged to AnnotationTaskTool; both are 0 until the setters run.
     */
    private long annotationList;
    private long annotation;

    /**
     * Anchor computed by the last showOrUpdate before any clamping; the translate button reports
     * these values.
     */
    private int x;
    private int y;

    /**
     * Pixel gap kept from the view edge when show or update pulls the window back inside.
     */
    private int offset = 10;

    public UnderLineMarkupWindow(PDFView pdfView) {
        this.pdfView = pdfView;
        context = pdfView.getContext();

        contentView = LayoutInflater.from(context).inflate(R.layout.layout_markup_windows, null);
        // Measuring before the window is built fills mWidth and mHeight, which all positioning
        // maths relies on.
        reMeasureLayout();

        mWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // With clipping off, the popup may be placed partly outside the screen bounds instead of
        // being shifted by the system.
        mWindow.setClippingEnabled(false);

        contentView.findViewById(R.id.tv_copy).setOnClickListener(this::onClick);
        contentView.findViewById(R.id.tv_color).setOnClickListener(this::onClick);
        contentView.findViewById(R.id.tv_clean).setOnClickListener(this::onClick);
        contentView.findViewById(R.id.tv_note).setOnClickListener(this::onClick);
        contentView.findViewById(R.id.tv_translate).setOnClickListener(this::onClick);

    }

    /**
     * isFirst true shows operate_2 and hides operate_1. The bar's size changes, so it is
     * re-measured and then repositioned through updateView.
     */
    public void changeLayout(boolean isFirst) {
        //更换操作界面

        contentView.findViewById(R.id.operate_1).setVisibility(isFirst ? View.GONE : View.VISIBLE);
        contentView.findViewById(R.id.operate_2).setVisibility(isFirst ? View.VISIBLE : View.GONE);

        reMeasureLayout();
        updateView();
    }


    public void dismiss() {
        mWindow.dismiss();
    }

    @Override
    public void getAllText(String text) {
        if (context != null) {
            Util.copyToClipboard(context, text);
            SelectTextTaskTool.getInstance().clean();
            dismiss();
        }
    }


    public long getAnnotation() {
        return annotation;
    }

    public long getAnnotationList() {
        return annotationList;
    }


    @Override
    public void getSelectText(String text) {
        if (context != null) {
            LogTool.d(TAG, "getSelectText: ");
            Util.copyToClipboard(context, text);
            SelectTextTaskTool.getInstance().clean();
            dismiss();
        }
    }


    @Override
    public void getTranslateText(String text) {

    }


    public int getmHeight() {
        return mHeight;
    }

    public boolean isShowing() {
        return mWindow.isShowing();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_copy) {

        } else if (id == R.id.tv_clean) {
            // Deletes only the one stored annotation, wrapped in a one-element array, from the
            // stored list.
            AnnotationTaskTool.getInstance().deleteAnnotation(annotationList, new Long[]{annotation});
            //删除


        } else if (id == R.id.tv_color) {
            //修改颜色
            AnnotationTaskTool.getInstance().getContent(AnnotationMode.underline, annotationList, annotation, true);

        } else if (id == R.id.tv_note) {
            // Same request as the colour button, but with false as the last argument.
            AnnotationTaskTool.getInstance().getContent(AnnotationMode.underline, annotationList, annotation, false);

        } else if (id == R.id.tv_translate) {
            String selectText = UnderlineTaskTool.getInstance().getSelectText();
            if (pdfView != null) {
                // Sends the whole selection rectangle and the unclamped anchor from the last
                // showOrUpdate, so the receiver can place its own UI.
                RectF originSelectRectFWhole = UnderlineTaskTool.getInstance().getOriginSelectRectFWhole();
                pdfView.callbacks.callOnTranslateText(AnnotationMode.underline, selectText, originSelectRectFWhole, x, y);
            }

        }
        // Runs after every button, so the bar closes once any action is taken.
        dismiss();

    }

    @Override
    public void onPageScrolled(int page, float positionOffset) {


    }

    @Override
    public void onPageStartScrolled() {


    }

    @Override
    public void onPageEndScrolled() {


    }

    @Override
    public void onViewScrolled(float xOffset, float yOffset) {
        // Each scroll recomputes the anchor from the annotation's current screen rectangle.
        updateView();
    }


    public void reMeasureLayout() {
        if (contentView != null) {
            // Both axes are UNSPECIFIED, so the measured size is the layout's natural wrap-content
            // size.
            contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            mWidth = contentView.getMeasuredWidth();
            mHeight = contentView.getMeasuredHeight();

        }
    }

    public void setAnnotation(long annotation) {
        this.annotation = annotation;
    }

    public void setAnnotationList(long annotationList) {
        this.annotationList = annotationList;
    }

    @Override
    public void shareText(String text) {

        if (context != null) {
            LogTool.d(TAG, "getSelectText: ");
            IntentTool.shareMsg(text, context);
            SelectTextTaskTool.getInstance().clean();
            dismiss();
        }
    }

    public void show(PDFView pdfView, int x, int y) {
        mWindow.setElevation(8);

        int width = pdfView.getWidth();
        int high = pdfView.getHeight();

        // Right overflow example: width 1080, mWidth 400, x 800 gives 800+400>1080, so x becomes
        // 1080-400-10 = 670.
        if (x + mWidth > width) {
            x = width - mWidth - offset;
        }
        if (x < 0) {
            x = offset;
        }

        // Example with mHeight 120 and high 1800: y 50 is above mHeight, so it becomes 130; y 1750
        // overflows, so it becomes 1670; y 600 becomes 660.
        if (y + mHeight > high) {
            //超出底部界面 将界面显示在上方
            y = high - mHeight - offset;
        } else if (y < mHeight) {
            //超出顶部界面，将界面显示在下方
            y = mHeight + offset;
        } else {
            y = y + mHeight / 2;
        }

        if (mWindow != null) {
            mWindow.showAtLocation(pdfView,
                    Gravity.NO_GRAVITY, x,
                    y
            );
            // Calls update right after showing so the window also gets the measured width and
            // height and registers for scroll callbacks.
            update(pdfView, x, y);

        }
    }

    public void showOrUpdate(PDFView pdfView, RectF rectF, boolean isShow) {

        // A missing view or rectangle leaves the window where it is.
        if (pdfView == null || rectF == null) {
            return;
        }

        this.pdfView = pdfView;


        Util.normalRect(rectF);
        // Registering here routes later scrolls to onViewScrolled, which calls back into this
        // method.
        pdfView.callbacks.setOnPageScroll(this);

        // This cast assumes the view's layout params carry margins, and the next lines assume its
        // context is an Activity.
        ViewGroup.MarginLayoutParams marginLayoutParams =
                (ViewGroup.MarginLayoutParams) (pdfView.getLayoutParams());
        int marginTop = marginLayoutParams.topMargin;
        int statusHeight = BarTool.getStatusBarHeight(((Activity) (pdfView.getContext())));
        int topHeight = BarTool.getActionBarHeight(((Activity) (pdfView.getContext())));
        // Bar heights are subtracted only when the view has no positive top margin.
        int other = marginTop > 0 ? 0 : statusHeight + topHeight;

        // Example: left 100, width 200, mWidth 400, xOffset -20 gives 100+(100-200)-20 = -20.
        // mWidth/2 is integer division.
        x = (int) (rectF.left + ((rectF.width() / 2) - (float) (mWidth / 2)) + pdfView.getCurrentXOffset());
        y = ((int) (rectF.top + pdfView.getCurrentYOffset())) - other;

        // The anchor expressions are recomputed here rather than taken from the fields, so the
        // fields keep the raw anchor.
        if (isShow) {
            show(pdfView, (int) (rectF.left + ((rectF.width() / 2) - (float) (mWidth / 2)) + pdfView.getCurrentXOffset()),
                    ((int) (rectF.top + pdfView.getCurrentYOffset())) - other);
        } else {
            update(pdfView, (int) (rectF.left + ((rectF.width() / 2) - (float) (mWidth / 2)) + pdfView.getCurrentXOffset()),
                    ((int) (rectF.top + pdfView.getCurrentYOffset())) - other);
        }


    }


    public void update(PDFView pdfView, int x, int y) {
        this.pdfView = pdfView;
        int width = pdfView.getWidth();
        int high = pdfView.getHeight();

        if (x + mWidth > width) {
            x = width - mWidth - offset;
        }
        if (x < 0) {
            x = offset;
        }
        if (y + mHeight > high) {
            //超出底部界面 将界面显示在上方
            y = high - mHeight - offset;
        } else if (y < mHeight) {
            //超出顶部界面，将界面显示在下方
            y = mHeight + offset;
        } else {
            y = y + mHeight / 2;
        }

        this.pdfView.callbacks.setOnPageScroll(this);
        // Only moves a window that is already showing; when hidden, only the listener registration
        // takes effect.
        if (mWindow != null && mWindow.isShowing()) {
            mWindow.update(x, y, mWidth,
                    mHeight);
        }
    }

    @SuppressWarnings("all")
    public void updateView() {
        // flag ends true if the selected page is any of the visible pages. The loop does not stop
        // early but never resets flag.
        List<DocumentRenderTool.RenderRange> renderRanges = pdfView.pageLoaderTool.getVisiblePage(true);
        boolean flag = false;
        if (renderRanges != null && renderRanges.size() > 0) {
            for (int i = 0; i < renderRanges.size(); i++) {
                DocumentRenderTool.RenderRange renderRange = renderRanges.get(i);
                if (pdfView.getSelectPage() == renderRange.getPage() || flag) {
                    flag = true;
                }
            }
        }
        if (flag) {
            RectF originRectBoundRect = AnnotationTaskTool.getInstance().getScreenAnnotationRect(pdfView);
            // If getScreenAnnotationRect returns null, showOrUpdate returns and the bar stays put.
            showOrUpdate(pdfView, originRectBoundRect, false);
        } else {
            // When the selected page has scrolled out of view, annotation state is cleared instead
            // of repositioning. This method does not dismiss the window.
            AnnotationTaskTool.getInstance().clean();
        }
    }
}
