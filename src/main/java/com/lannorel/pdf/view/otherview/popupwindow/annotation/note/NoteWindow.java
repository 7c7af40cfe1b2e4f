/*
 * Shows a small popup with delete and edit-note buttons for a note annotation on a PDFView,
 * anchored above the annotation's on-screen rectangle. The annotation handles set through
 * setAnnotationList and setAnnotation are passed to AnnotationTaskTool when a button is pressed,
 * and every press closes the popup. showOrUpdate maps the rectangle into screen coordinates, then
 * either shows the window or moves it through update; both paths clamp the position inside the
 * PDFView. They also register this object as the scroll listener, so onViewScrolled calls
 * updateView, which follows the annotation while its page stays visible and clears the annotation
 * state once it is not.
 */
package com.lannorel.pdf.view.otherview.popupwindow.annotation.note;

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
import com.lannorel.pdf.utils.AnnotationMode;
import com.lannorel.pdf.utils.Util;
import com.lannorel.pdf.utils.tool.BarTool;
import com.lannorel.pdf.utils.tool.IntentTool;
import com.lannorel.pdf.utils.tool.LogTool;
import com.lannorel.pdf.view.PDFView;
import com.lannorel.pdf.view.listener.OnPageScrollListener;

import java.util.List;

public class NoteWindow implements OnGetTextListener, OnPageScrollListener, View.OnClickListener {

    private static final String TAG = NoteWindow.class.getSimpleName();
    private PDFView pdfView;
    /**
     * Values that are stored but never interpreted here; they go unchanged into the delete and
     * note requests.
     */
    private long annotationList;
    private long annotation;
    private PopupWindow mWindow;

    private View contentView;
    private Context context;
    //控件的宽度
    private int mWidth;
    //控件的高度
    private int mHeight;

    //x,y坐标偏移量
    private int[] mTempCoors = new int[2];
    /**
     * Margin in pixels kept from the PDFView edges whenever the popup position is clamped.
     */
    private int offset = 10;

    /**
     * The layout is measured before the PopupWindow is built, so the first show already has the
     * size it needs for clamping; the window does not take focus.
     */
    public NoteWindow(PDFView pdfView) {
        this.pdfView = pdfView;
        context = pdfView.getContext();
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_markup_note, null);
        reMeasureLayout();
        mWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // Lets the popup sit partly beyond the screen bounds rather than having the system shift
        // it back.
        mWindow.setClippingEnabled(false);
        contentView.findViewById(R.id.tv_clean).setOnClickListener(this);
        contentView.findViewById(R.id.tv_note).setOnClickListener(this);
    }


    /**
     * Toggling operate_1 and operate_2 changes the content size, so the window is re-measured and
     * repositioned immediately.
     */
    public void changeLayout(boolean isChange) {
        contentView.findViewById(R.id.operate_1).setVisibility(isChange ? View.GONE : View.VISIBLE);
        contentView.findViewById(R.id.operate_2).setVisibility(isChange ? View.VISIBLE : View.GONE);
        reMeasureLayout();
        updateView();
    }


    public void dismiss() {
        mWindow.dismiss();
    }

    /**
     * The text callbacks all copy or share, clear the text selection and close the popup, and they
     * skip everything if there is no context.
     */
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

    public int getmHeight() {
        return mHeight;
    }

    @Override
    public void getTranslateText(String text) {

    }

    public int getmWidth() {
        return mWidth;
    }

    public boolean isShowing() {
        return mWindow.isShowing();
    }

    /**
     * Both the delete and the edit branches fall through to dismiss, as does any other click.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_clean) {
            AnnotationTaskTool.getInstance().deleteAnnotation(annotationList, new Long[]{annotation});
        } else if (id == R.id.tv_note) {
            // Requests the note's content with the flag set to false.
            AnnotationTaskTool.getInstance().getContent(AnnotationMode.note, annotationList, annotation, false);
        }
        dismiss();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {

    }

    @Override
    public void onPageStartScrolled() {

    }

    @Override
    public void onPageEndScrolled() {

    }

    /**
     * Fired through the scroll listener that show, update and showOrUpdate register, so the popup
     * tracks the annotation while scrolling.
     */
    @Override
    public void onViewScrolled(float xOffset, float yOffset) {
        updateView();
    }


    /**
     * Unconstrained measure specs give the content's natural width and height, which later bound
     * the clamping and set the size in PopupWindow.update.
     */
    public void reMeasureLayout() {
        if (contentView != null) {
            contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            //宽度
            mWidth = contentView.getMeasuredWidth();
            //高度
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

    /**
     * Example with mWidth 200 and a view 1080 wide: x 950 overflows, so it becomes 1080 − 200 − 10
     * = 870. A y near the top becomes mHeight + offset, a y near the bottom is pinned to it, and
     * any other y moves down by half the height.
     */
    public void show(PDFView pdfView, int x, int y) {
        mWindow.setElevation(8.0f);
        int originY = y;
        int screenW = pdfView.getWidth();
        int screenH = pdfView.getHeight();

        if (x + mWidth > screenW) {
            x = screenW - mWidth - offset;
        }
        if (x < 0) {
            x = offset;
        }
        if (y + mHeight > screenH) {
            y = screenH - mHeight - offset;
        } else if (y < mHeight) {
            y = mHeight + offset;
        } else {
            y += mHeight / 2;
        }
        if (mWindow != null) {
            mWindow.showAtLocation(pdfView, Gravity.NO_GRAVITY, x, y);
            // The unclamped y goes to update because update repeats the y adjustment; passing the
            // adjusted y would shift the popup down twice.
            update(pdfView, x, originY);
        }
    }


    /**
     * Assumes the view's context is an Activity and its layout params are MarginLayoutParams, as
     * both casts are unchecked.
     */
    public void showOrUpdate(PDFView pdfView, RectF rect, boolean isNeedShow) {
        if (pdfView == null || rect == null)
            return;
        this.pdfView = pdfView;
        Util.normalRect(rect);
        pdfView.callbacks.setOnPageScroll(this);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) pdfView.getLayoutParams();

        int statusBarHeight = BarTool.getStatusBarHeight((Activity) pdfView.getContext());
        int titleBarHeight = BarTool.getActionBarHeight((Activity) pdfView.getContext());
        // With no positive top margin on the view, the bar heights are removed from the y value.
        int topMargin = (layoutParams.topMargin > 0) ? 0 : statusBarHeight + titleBarHeight;


        // The x expression centres the popup over the rectangle, rect.left + rect.width() / 2 −
        // mWidth / 2, and then adds the current scroll offset.
        if (isNeedShow) {
            show(pdfView, (int) (rect.left + (rect.width() / 2 - mWidth / 2) + pdfView.getCurrentXOffset()),
                    (int) (rect.top + pdfView.getCurrentYOffset()) - topMargin);
        } else {

            update(pdfView, (int) (rect.left + (rect.width() / 2 - mWidth / 2) + pdfView.getCurrentXOffset()),
                    (int) (rect.top + pdfView.getCurrentYOffset()) - topMargin);
        }

    }

    /**
     * Repeats the clamping in show, but moves the popup only while it is already showing.
     */
    public void update(PDFView pdfView, int x, int y) {
        this.pdfView = pdfView;

        int screenW = pdfView.getWidth();
        int screenH = pdfView.getHeight();

        if (x + mWidth > screenW) {
            x = screenW - mWidth - offset;
        }
        if (x < 0) {
            x = offset;
        }
        if (y + mHeight > screenH) {
            y = screenH - mHeight - offset;
        } else if (y < mHeight) {
            y = mHeight + offset;
        } else {
            y += mHeight / 2;
        }
        this.pdfView.callbacks.setOnPageScroll(this);

        if (mWindow != null && mWindow.isShowing())
            mWindow.update(x, y, mWidth, mHeight);
    }

    /**
     * The popup is repositioned only if the selected page is among the currently rendered pages;
     * otherwise the annotation state is cleared and the popup is left where it is.
     */
    public void updateView() {

        boolean isVisiblePage = false;
        List<DocumentRenderTool.RenderRange> renderRangeList = this.pdfView.pageLoaderTool.getVisiblePage(true);

        if (renderRangeList != null && renderRangeList.size() > 0) {

            for (DocumentRenderTool.RenderRange renderRange : renderRangeList) {
                if (pdfView.getSelectPage() == renderRange.getPage()) {
                    isVisiblePage = true;
                    break;
                }
            }
        }

        if (isVisiblePage) {
            RectF rect = AnnotationTaskTool.getInstance().getScreenAnnotationRect(pdfView);
            showOrUpdate(pdfView, rect, false);
        } else {
            AnnotationTaskTool.getInstance().clean();
        }

    }

}
