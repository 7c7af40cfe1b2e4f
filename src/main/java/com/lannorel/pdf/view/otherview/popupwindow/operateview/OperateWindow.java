/*
 * Floating menu above a text selection in a PDFView, offering copy, translate, highlight,
 * underline and strikethrough. showOrUpdate turns the selection rectangle into window coordinates
 * and calls show or update, and both keep the window inside the view with a 10 px margin. A button
 * click asks the SelectTextTaskTool singleton for the selected text along with an action kind,
 * passing this object as the OperateWindowListener whose methods copy, share, translate or
 * annotate. Scroll events reach updateView, which moves the menu with the selection or clears the
 * selection once its page leaves the screen.
 */
package com.lannorel.pdf.view.otherview.popupwindow.operateview;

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
import com.lannorel.pdf.tools.task.SelectTextTaskTool;
import com.lannorel.pdf.tools.task.annotation.HighLightTaskTool;
import com.lannorel.pdf.tools.task.annotation.StrikeThroughTaskTool;
import com.lannorel.pdf.tools.task.annotation.UnderlineTaskTool;
import com.lannorel.pdf.utils.AnnotationMode;
import com.lannorel.pdf.utils.Const;
import com.lannorel.pdf.utils.Util;
import com.lannorel.pdf.utils.tool.BarTool;
import com.lannorel.pdf.utils.tool.IntentTool;
import com.lannorel.pdf.utils.tool.LogTool;
import com.lannorel.pdf.view.PDFView;
import com.lannorel.pdf.view.listener.OnPageScrollListener;

import java.util.List;

/**
 * 浮层操作
 */
public class OperateWindow implements OperateWindowListener, OnPageScrollListener, View.OnClickListener {

    private static final String TAG = OperateWindow.class.getSimpleName();
    private Context context;
    private View contentView;
    private int mWidth;
    private int mHeight;
    private PopupWindow mWindow;
    private PDFView pdfView;
    /**
     * Position computed by showOrUpdate before clamping. getTranslateText passes these values on
     * to the translate callback.
     */
    private int x;
    private int y;
    /**
     * Margin in pixels kept between the window and the edges of the view when clamping.
     */
    private int offset = 10;

    private int[] mTempCoors = new int[2];

    public OperateWindow(PDFView view) {
        pdfView = view;
        context = view.getContext();
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_operate_windows, null);
        reMeasureLayout();
        mWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        mWindow.setClippingEnabled(false);
        contentView.findViewById(R.id.tv_copy).setOnClickListener(this);
        contentView.findViewById(R.id.tv_translate).setOnClickListener(this);
        contentView.findViewById(R.id.tv_highLight).setOnClickListener(this);
        contentView.findViewById(R.id.tv_underline).setOnClickListener(this);
        contentView.findViewById(R.id.tv_strikethrough).setOnClickListener(this);

    }

    public void dismiss() {
        mWindow.dismiss();
    }

    @Override
    public void getAllText(String text) {
        // Copying, clearing the selection and dismissing all happen only when a context is held.
        if (context != null) {
            Util.copyToClipboard(context, text);
            SelectTextTaskTool.getInstance().clean();
            dismiss();
        }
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
        // Unlike copy and share, this path neither clears the selection nor dismisses. It forwards
        // the whole selection rectangle and the last computed x and y.
        if (pdfView != null) {
            RectF selectText = SelectTextTaskTool.getInstance().getOriginSelectRectFWhole();
            pdfView.callbacks.callOnTranslateText(AnnotationMode.none, text, selectText, x, y);
        }
    }

    /**
     * 高亮注释
     */
    @Override
    public void highlightText(String text) {
        // The text argument is unused; the highlight is built from the per-line selection
        // rectangles.
        Const.isAnnotation = true;
        List<RectF> selectText = SelectTextTaskTool.getInstance().getOriginSelectRectF();
        HighLightTaskTool instance = HighLightTaskTool.getInstance();
        instance.highLightSelect(pdfView, selectText,"");
    }

    public boolean isShowing() {
        return mWindow.isShowing();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_copy) {
            SelectTextTaskTool.getInstance().getSelectText(this, SelectTextTaskTool.TextTaskInfo.SELECT);
        } else if (i == R.id.tv_translate) {
            SelectTextTaskTool.getInstance().getSelectText(this, SelectTextTaskTool.TextTaskInfo.TRANSLATE);
        } else if (i == R.id.tv_underline) {
            SelectTextTaskTool.getInstance().getSelectText(this, SelectTextTaskTool.TextTaskInfo.UNDERLINE);
        } else if (i == R.id.tv_strikethrough) {
            SelectTextTaskTool.getInstance().getSelectText(this, SelectTextTaskTool.TextTaskInfo.STRIKEOUT);
        } else if (i == R.id.tv_highLight) {
            SelectTextTaskTool.getInstance().getSelectText(this, SelectTextTaskTool.TextTaskInfo.HIGHLIGHT);
        }
        // Dismissal happens right after the request is made; the result arrives later through one
        // of the listener methods.
        dismiss();
    }

    @Override
    public void onPageEndScrolled() {
    }

    @Override
    public void onPageScrolled(int page, float positionOffset) {

    }

    @Override
    public void onPageStartScrolled() {
    }

    @Override
    public void onViewScrolled(float xOffset, float yOffset) {
        updateView();
    }

    public void reMeasureLayout() {
        if (contentView != null) {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            contentView.measure(widthSpec, heightSpec);
            mWidth = contentView.getMeasuredWidth();
            mHeight = contentView.getMeasuredHeight();
        }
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


    public void show(PDFView view, int x, int y) {
        mWindow.setElevation(8);
        // The unclamped y is kept for the later update call, because update applies the same
        // clamping itself. Passing the clamped value would add mHeight/2 a second time.
        int originY = y;
        int pdfViewWidth = view.getWidth();
        int pdfViewHeight = view.getHeight();
        // With a 1080 px view and a 400 px window, x = 900 clamps to 670. A negative x becomes the
        // 10 px margin.
        if (x + mWidth > pdfViewWidth) {
            x = pdfViewWidth - mWidth - offset;
        }
        if (x < 0) {
            x = offset;
        }
        if (y + mHeight > pdfViewHeight) {
            y = pdfViewHeight - mHeight - offset;
        }else if (y < mHeight){
            y = mHeight + offset;
        }else {
            // In range, the window is lowered by half its height. With mHeight 120, y = 500
            // becomes 560.
            y=  y+ mHeight/2 ;
        }
        if (mWindow != null) {
            mWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
            update(view, x, originY);
        }
    }

    public void showOrUpdate(PDFView view, RectF selectText, boolean isShow) {

        // Null input leaves the window and the stored x and y unchanged.
        if (view == null || selectText == null) {
            return;
        }
        pdfView = view;
        Util.normalRect(selectText);
        pdfView.callbacks.setOnPageScroll(this);
        ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) view.getLayoutParams());
        // The view's context must be an Activity, otherwise these casts throw ClassCastException.
        int statusH = BarTool.getStatusBarHeight((Activity) view.getContext());
        int actionH = BarTool.getActionBarHeight((Activity) view.getContext());
        // When the view has no positive top margin, the status-bar and action-bar heights are
        // subtracted to move from screen space into the view's space. Otherwise no correction is
        // made.
        int yOffset = params.topMargin <= 0 ? actionH + statusH : 0;
        // Centres the window over the selection and adds the horizontal scroll offset. For
        // example, with left 200, width 300 and mWidth 400, x is 200 + (150 - 200) = 150 before
        // the offset is added.
        x = (int) (selectText.left + (selectText.width() / 2 - mWidth / 2) + view.getCurrentXOffset());
        y = (int) (selectText.top + view.getCurrentYOffset()) - yOffset;
        // Opening the window runs show; otherwise update only moves a window that is already
        // showing.
        if (isShow) {
            show(view, x, y);
        } else {
            update(view, x, y);
        }

    }

    /**
     * 删除线注释
     */
    @Override
    public void strikeoutText(String text) {
        // As with highlighting, the text argument is ignored and only the selection rectangles are
        // annotated.
        Const.isAnnotation = true;
        List<RectF> selectText = SelectTextTaskTool.getInstance().getOriginSelectRectF();
        StrikeThroughTaskTool instance = StrikeThroughTaskTool.getInstance();
        instance.strikeThroughSelect(pdfView, selectText,"");
    }

    /**
     * 下划线注释
     */
    @Override
    public void underLineText(String text) {
        Const.isAnnotation = true;
        List<RectF> selectText = SelectTextTaskTool.getInstance().getOriginSelectRectF();
        UnderlineTaskTool instance = UnderlineTaskTool.getInstance();
        instance.underlineSelect(pdfView, selectText,"");
    }

    public void update(PDFView view, int x, int y) {
        pdfView = view;
        int pdfViewWidth = view.getWidth();
        int pdfViewHeight = view.getHeight();
        if (x + mWidth > pdfViewWidth) {
            x = pdfViewWidth - mWidth - offset;
        }
        if (x < 0) {
            x = offset;
        }
        // Uses the same three cases as show, so calling show and then update with the same
        // original y gives one position.
        if (y + mHeight > pdfViewHeight) {
            y = pdfViewHeight - mHeight - offset;
        }else if (y < mHeight){
            y = mHeight + offset;
        }else {
            y=  y+ mHeight/2 ;
        }


        // Re-registering here makes this window the scroll listener even after another component
        // took that role.
        pdfView.callbacks.setOnPageScroll(this);
        if (mWindow != null && mWindow.isShowing()) {
            mWindow.update(x, y, mWidth, mHeight);
        }

    }

    public void updateView() {
        //判断window可见的时候选中区域是否可见
        List<DocumentRenderTool.RenderRange> visibleList = pdfView.pageLoaderTool.getVisiblePage(true);
        boolean selectVisible = false;
        // selectVisible becomes true when any visible range is on the selected page. A null or
        // empty list counts as not visible.
        if (visibleList != null && visibleList.size() > 0) {
            for (DocumentRenderTool.RenderRange pageInfo : visibleList) {
                if (pdfView.getSelectPage() != pageInfo.getPage()) {
                    if (selectVisible) {
                        break;
                    }
                    continue;
                }
                selectVisible = true;
            }
        }
        //如果选中文字的页面可见，则更新popupWindow的位置
        if (selectVisible) {
            RectF selectRect = SelectTextTaskTool.getInstance().getOriginSelectRectFWhole();
            // Passing false means scrolling can only move a window that is already open and never
            // reopens a dismissed one.
            showOrUpdate(pdfView, selectRect, false);
        } else {
            // 选中页面不可见时清除选中
            SelectTextTaskTool.getInstance().clean();
        }

    }

}
