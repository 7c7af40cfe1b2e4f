/*
 * Shows a small non-focusable popup of annotation actions, anchored above an annotation in a
 * PDFView, and keeps it there while the view scrolls. showOrUpdate turns the annotation's
 * rectangle into view coordinates, and show or update clamp that point inside the PDFView before
 * placing the window. Both register this object as the view's page-scroll listener, so
 * onViewScrolled calls updateView. updateView asks AnnotationTaskTool for the current on-screen
 * rectangle while the selected page is visible, and clears that tool otherwise. The text callbacks
 * copy or share the text, clear the selection and close the window.
 */
package com.lannorel.pdf.view.otherview.popupwindow.annotation;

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
import com.lannorel.pdf.utils.Util;
import com.lannorel.pdf.utils.tool.BarTool;
import com.lannorel.pdf.utils.tool.IntentTool;
import com.lannorel.pdf.utils.tool.LogTool;
import com.lannorel.pdf.view.PDFView;
import com.lannorel.pdf.view.listener.OnPageScrollListener;

import java.util.List;

public class MarkupWindow implements OnGetTextListener, OnPageScrollListener, View.OnClickListener {

    private static final String TAG = MarkupWindow.class.getSimpleName();
    private Context context;
    private PopupWindow mWindow;
    private View contentView;
    private int[] mTempCoors = new int[2];
    private int mHeight;
    private int mWidth;
    /**
     * Margin in pixels kept between the window and the PDFView's edges when the position is
     * clamped.
     */
    private int offset = 10;
    private PDFView pdfView;
    /**
     * Ids that the clean button passes together to deleteAnnotation; they must be set before that
     * button is tapped, since onClick reads the list's size.
     */
    private List<Long> annotation;
    /**
     * Id passed as the first argument to deleteAnnotation, alongside the ids in annotation.
     */
    private long annotationList;

    public MarkupWindow(PDFView pdfView) {
        this.pdfView = pdfView;
        this.context = pdfView.getContext();
        // Inflated without a parent, so the size comes from the measure pass in reMeasureLayout,
        // which must run before show or update because both read mWidth and mHeight.
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_markup_select_window, null);
        reMeasureLayout();

        // The window does not take focus, and with clipping disabled it may be placed at
        // coordinates that reach past the screen edges.
        mWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

        mWindow.setClippingEnabled(false);

        contentView.findViewById(R.id.tv_copy).setOnClickListener(this);
        contentView.findViewById(R.id.tv_color).setOnClickListener(this);
        contentView.findViewById(R.id.tv_clean).setOnClickListener(this);
        contentView.findViewById(R.id.tv_note).setOnClickListener(this);
    }

    /**
     * Only one of the two button groups is visible at a time, so the window is remeasured after
     * the swap and then repositioned through updateView.
     */
    public void changeLayout(boolean isEdit) {
        contentView.findViewById(R.id.operate_1).setVisibility(isEdit ? View.GONE : View.VISIBLE);
        contentView.findViewById(R.id.operate_2).setVisibility(isEdit ? View.VISIBLE : View.GONE);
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

    public List<Long> getAnnotation() {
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
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_copy) {

        } else if (id == R.id.tv_color) {

        } else if (id == R.id.tv_clean) {
            // deleteAnnotation takes a Long[], so the ids are copied into an array first; a null
            // annotation list throws a NullPointerException here.
            Long[] array = new Long[annotation.size()];
            annotation.toArray(array);
            AnnotationTaskTool.getInstance().deleteAnnotation(annotationList,array);
        } else if (id == R.id.tv_note) {

        }
        // Every button closes the window, including those with no action.
        dismiss();
    }

    @Override
    public void onPageStartScrolled() {

    }

    @Override
    public void onPageScrolled(int i, float v) {

    }

    @Override
    public void onPageEndScrolled() {

    }

    @Override
    public void onViewScrolled(float v, float v1) {
        updateView();
    }

    public void reMeasureLayout() {
        if (contentView != null) {
            // UNSPECIFIED in both directions lets the content report its natural size, and that
            // size becomes the window size used for clamping.
            contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            mWidth = contentView.getMeasuredWidth();
            mHeight = contentView.getMeasuredHeight();
        }
    }


    public void setAnnotation(List<Long> annotation) {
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
        int originY = y;
        int containWidth = pdfView.getWidth();
        int containHeight = pdfView.getHeight();

        // Example with mWidth 200, view width 1080 and offset 10: x 950 overflows (1150 > 1080)
        // and becomes 870, and a negative x becomes 10.
        x = x + mWidth > containWidth ? containWidth - mWidth - offset : x;
        x = x < 0 ? offset : x;
        // Example with mHeight 120 and view height 1800: y 1750 would overflow and becomes 1670, y
        // 80 is below mHeight and becomes 130, and y 500 moves down half the height to 560.
        y = y + mHeight > containHeight ? containHeight - mHeight - offset : y < mHeight ? mHeight + offset : y + mHeight / 2;
        if (mWindow != null) {
            mWindow.showAtLocation(pdfView, Gravity.NO_GRAVITY, x, y);
            // update gets the original y, so its identical y rule reaches the same spot; it also
            // registers the scroll listener.
            update(pdfView, x, originY);
        }
    }

    public void showOrUpdate(PDFView pdfView, RectF rectF, boolean flag) {
        if (pdfView == null) {
            return;
        }
        if (rectF == null) {
            return;
        }
        this.pdfView = pdfView;
        Util.normalRect(rectF);

        pdfView.callbacks.setOnPageScroll(this);
        // Both casts assume the view has MarginLayoutParams and an Activity as its context; either
        // one throws ClassCastException otherwise.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) pdfView.getLayoutParams();
        int statusBarHeight = BarTool.getStatusBarHeight((Activity) pdfView.getContext());
        int actionBarHeight = BarTool.getActionBarHeight((Activity) pdfView.getContext());
        // When the view has no positive top margin, the status bar and action bar heights are
        // subtracted from y.
        int topOffset = marginLayoutParams.topMargin > 0 ? 0 : statusBarHeight + actionBarHeight;
        if (flag) {
            // Centres the window over the rectangle, then shifts it by the view's offsets. For
            // example, left 100, width 300, mWidth 200 and x offset -50 give 100 + 150 - 100 - 50
            // = 100.
            show(pdfView, (int) (rectF.left + (rectF.width() / 2 - mWidth / 2) + pdfView.getCurrentXOffset()), (int) (rectF.top + pdfView.getCurrentYOffset()) - topOffset);
        } else {
            update(pdfView, (int) (rectF.left + (rectF.width() / 2 - mWidth / 2) + pdfView.getCurrentXOffset()), (int) (rectF.top + pdfView.getCurrentYOffset()) - topOffset);
        }

    }

    public void update(PDFView pdfView, int x, int y) {
        this.pdfView = pdfView;
        int containWidth = pdfView.getWidth();
        int containHeight = pdfView.getHeight();

        x = x + mWidth > containWidth ? containWidth - mWidth - offset : x;
        x = x < 0 ? offset : x;
        y = y + mHeight > containHeight ? containHeight - mHeight - offset : y < mHeight ? offset + mHeight : y + mHeight / 2;

        this.pdfView.callbacks.setOnPageScroll(this);
        if (mWindow != null && mWindow.isShowing()) {
            // Only moves a window that is already visible; a hidden window stays hidden.
            mWindow.update(x, y, mWidth, mHeight);
        }

    }

    public void updateView() {
        boolean isShow = false;
        List<DocumentRenderTool.RenderRange> cacheRenderRangeList = pdfView.pageLoaderTool.getVisiblePage(true);
        if (cacheRenderRangeList != null && cacheRenderRangeList.size() > 0) {
            for (DocumentRenderTool.RenderRange renderRange : cacheRenderRangeList) {
                // isShow becomes true once any visible page equals the selected page and stays
                // true, so the loop tests whether the selected page is on screen.
                if (!(pdfView.getSelectPage() == renderRange.getPage() || isShow)) {
                    continue;
                }
                isShow = true;
            }
        }
        if (isShow) {
            RectF rectF = AnnotationTaskTool.getInstance().getScreenAnnotationRect(pdfView);
            showOrUpdate(pdfView, rectF, false);
        } else {
            // The window is not dismissed here; only the AnnotationTaskTool state is cleared.
            AnnotationTaskTool.getInstance().clean();
        }
    }

}
