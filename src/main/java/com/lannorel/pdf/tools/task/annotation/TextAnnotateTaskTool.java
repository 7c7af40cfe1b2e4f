/*
 * Manages free-text annotations on a PDFView: a tap either creates a new text annotation at the
 * tapped PDF point or selects an existing one, and then opens an editing session on that
 * annotation's paragraph with a caret. Text from the input view arrives through the
 * EditTask/TaskDeal callbacks. Each callback changes the paragraph at currentCaret, regenerates
 * the annotation appearance, then re-reads the caret, caret font and bounds. State lives in shared
 * fields: annotate and annotationList (0 means none), currentParaGraph (0 means no session),
 * currentCaret, the selection carets and page. Heavy work runs on BackgroundThread, while cursor
 * blinking, the operation window and showing or hiding the keyboard are posted to the view's
 * thread. Callers use the single instance from getInstance, and an edit session starts only after
 * startEdit or editSelectParaGraph has obtained a non-zero paragraph.
 */
package com.lannorel.pdf.tools.task.annotation;

import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.lannorel.pdf.core.annots.PDFAnnotationTool;
import com.lannorel.pdf.core.base.BaseSDKTool;
import com.lannorel.pdf.core.document.PDFDocumentTool;
import com.lannorel.pdf.core.pagegraph.ParaGraphTool;
import com.lannorel.pdf.core.pdf.PDFCoreTool;
import com.lannorel.pdf.model.PDFDocument;
import com.lannorel.pdf.model.PDFFolderFont;
import com.lannorel.pdf.model.PDFFont;
import com.lannorel.pdf.model.SizeF;
import com.lannorel.pdf.model.annotate.PDFAnno;
import com.lannorel.pdf.task.BackgroundThread;
import com.lannorel.pdf.tools.CommonTool;
import com.lannorel.pdf.tools.drawtool.annotation.DrawTextTool;
import com.lannorel.pdf.tools.task.EditTask;
import com.lannorel.pdf.tools.task.TaskDeal;
import com.lannorel.pdf.utils.AnnotationMode;
import com.lannorel.pdf.utils.Const;
import com.lannorel.pdf.utils.PDFViewPreferenceUtil;
import com.lannorel.pdf.utils.Util;
import com.lannorel.pdf.utils.tool.LogTool;
import com.lannorel.pdf.view.PDFView;
import com.lannorel.pdf.view.otherview.popupwindow.annotation.text.TextWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Paragraph-editing endpoint for text annotations. It is handed to the PDFView's text view in
 * editSelectParaGraph, so keyboard input reaches the para* and *New methods below.
 */
public class TextAnnotateTaskTool extends EditTask implements TaskDeal {

    private static final String TAG="TextAnnotateTaskTool";
    private PDFView pdfView;
    private PDFDocument pdfDocument;
    private TextWindow textWindow;

    /**
     * Native paragraph handle from startEditTextAnnotation. Every edit callback returns early
     * while it is 0, and clean resets it to 0.
     */
    private long currentParaGraph;
    private PDFFont currentCaretFont;
    /**
     * Index of the page holding the annotation. It selects the entry in pageSizes used to build
     * every render matrix, so it must be set before editSelectParaGraph or any refresh runs.
     */
    private int page;
    /**
     * Native annotation handle and the handle of its page's annotation list. They are always set
     * or cleared together, and 0 means no current annotation.
     */
    private long annotate=0;
    private long annotationList=0;
    /**
     * Caret outline in page coordinates, produced by getCaretPosition through a render matrix.
     * getCaretPositionScreen maps it to screen points.
     */
    private List<PointF> caretPosition=null;
    private int currentCaret;
    /**
     * Selection bounds as caret indexes, with -1 for no selection. replaceSelectText swaps them
     * when start is after end.
     */
    private int startCaret;
    private int endCaret;
    private List<PointF> startCaretPosition;
    private List<PointF> endCaretPosition;
    // blink intervals in milliseconds
    private int BLINK=500;
    /**
     * Delay in milliseconds before the water paint is hidden. Unlike BLINK, it fires once and is
     * not repeated.
     */
    private int WaterBlink=5000;
    private boolean editMode=false;
    public List<RectF> selectCharRect=new ArrayList<>();
    /**
     * Annotation bounds copied from AnnotationTaskTool. They are converted to screen coordinates
     * on demand by getOriginListRect and getOriginListRectNoMove.
     */
    private RectF originRect;
    /**
     * Editor rectangle of the current paragraph from getParaEditorPosition, or null when no
     * paragraph is open.
     */
    public   RectF currentRectF;
    /**
     * Last chosen size and color. editSelectParaGraph applies them to the caret font, and textSize
     * also sets the height of a new annotation's box.
     */
    private float textSize;
    private int textColor;
    /**
     * Kept as final single instances so removeCallbacks cancels exactly the runnable posted
     * earlier, and re-posting never starts a second blink chain.
     */
    private final CursorRunnable cursorRunnable = new CursorRunnable();
    private final WaterCursorRunnable waterCursorRunnable = new WaterCursorRunnable();

    /**
     * Font chosen for insertion. When non-null it overrides currentCaretFont in the insert paths,
     * and editSelectParaGraph resets it to null.
     */
    private PDFFont currentFolderFont;

    /**
     * Holder idiom: INSTANCE is created when the holder class is first loaded, which happens on
     * the first getInstance call.
     */
    private static class TextAnnotateHolder {
        public static final TextAnnotateTaskTool INSTANCE=new TextAnnotateTaskTool();
    }

    public static  TextAnnotateTaskTool getInstance(){
        return TextAnnotateHolder.INSTANCE;
    }

    public TextAnnotateTaskTool(){
        // -1 marks both selection carets as unset.
        this.startCaret=-1;
        this.endCaret=-1;
        annotate=0;
        annotationList=0;
        // restore the last used text size and color
        AnnotationMode annotationMode = AnnotationMode.text;
        // Size and color are restored from preferences keyed by the name of AnnotationMode.text,
        // falling back to the Const defaults.
        textSize= PDFViewPreferenceUtil.getAnnotationWidth(annotationMode.name(), Const.annotationTextWidth);
        textColor= PDFViewPreferenceUtil.getAnnotationColor(annotationMode.name(), Const.annotationTextColor);
    }

    /**
     * Selects the text annotation at the tapped point, or adds a new one there.
     */
    public void TextSelectAdd(final PDFView pdfView,final float x,final float y){
        // Hit-testing and native edits run off the caller's thread. Later UI work inside the
        // called methods is posted back to pdfView.
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if(pdfView==null||pdfView.pdfLayoutManager==null){
                    return;
                }
                getInstance().pdfView=pdfView;
                PDFDocument pdfDocument= pdfView.pdfLayoutManager.getPdfDocument();
                if(pdfDocument==null){
                    return;
                }
                TextAnnotateTaskTool.this.pdfDocument=pdfDocument;
                // pointAnnotationInfo hit-tests the tap. Its results are then read back through
                // AnnotationTaskTool's current annotation and list getters.
                AnnotationTaskTool.getInstance().pointAnnotationInfo(pdfView,x,y);
                long newAnnotate=AnnotationTaskTool.getInstance().getCurrentAnnotation();
                long newAnnotationList=AnnotationTaskTool.getInstance().getCurrentAnnotationList();

                // New-annotation branch: nothing was hit, or the hit annotation's type code is not
                // 3, the code addTextAnnotation passes when it creates one.
                if(0==newAnnotate||0==newAnnotationList||AnnotationTaskTool.getInstance().getSelectAnnotationType()!= 3){
                    // drop the previous annotation if it was left empty
                    if (annotate!=0&& annotationList!=0){
                        String content= PDFAnnotationTool.getInstance().getAnnotationContentNoPopup(annotate);
                        LogTool.d(TAG,"\u6587\u672c\u5185\u5bb9 3 "+content);
                        if(TextUtils.isEmpty(content)) {
                            PDFAnnotationTool.getInstance().deleteAnnotation(annotationList, annotate);
                            annotationList=0;
                            annotate=0;
                        }
                    }
                    // The scroll offset is added to the tap coordinate along the swipe axis.
                    // Example: tap y=200 with y offset -1500 gives 1700, which getPageAtOffset
                    // turns into a page at the current zoom.
                    float x1 = Math.abs(pdfView.getCurrentXOffset());
                    float y1 = Math.abs(pdfView.getCurrentYOffset());
                    if (pdfView.isSwipeVertical()) {
                        page = pdfView.pdfLayoutManager.getPageAtOffset( y + y1, pdfView.getZoom());
                    } else {
                        page = pdfView.pdfLayoutManager.getPageAtOffset(x + x1, pdfView.getZoom());
                    }
                    pdfView.setSelectPage(page);
                    // getScreenToPdfPoint maps the tap into that page's PDF coordinates. A null
                    // result skips creation entirely.
                    PointF pointF= CommonTool.getInstance().getScreenToPdfPoint(pdfView,page,x,y);
                    if(pointF!=null){
                        addTextAnnotation(pdfView,pointF);
                    }
                }else if(0!=annotate&&0!=annotationList){
                    // A different annotation was hit: the old one is deleted only if its content
                    // is empty, then the handles switch to the hit one.
                    if(annotate!=newAnnotate||annotationList!=newAnnotationList){
                        String content= PDFAnnotationTool.getInstance().getAnnotationContentNoPopup(annotate);
                        LogTool.d(TAG,"\u6587\u672c\u5185\u5bb9 2 "+content);
                        if(TextUtils.isEmpty(content)) {
                            PDFAnnotationTool.getInstance().deleteAnnotation(annotationList, annotate);
                        }
                        annotate=newAnnotate;
                        annotationList=newAnnotationList;
                        AnnotationTaskTool.getInstance().getOriginAnnotationRect(annotationList,annotate,0);
                        refreshListRect();
                        startEdit(x,y);
                    }else {
                        LogTool.d(TAG,"\u6587\u672c\u5185\u5bb9 1 ");
                        AnnotationTaskTool.getInstance().getOriginAnnotationRect(annotationList,annotate,0);
                        refreshListRect();
                        startEdit(x,y);
                    }
                }else {
                    LogTool.d(TAG,"\u6587\u672c\u5185\u5bb9 4 ");
                    annotate=newAnnotate;
                    annotationList=newAnnotationList;
                    AnnotationTaskTool.getInstance().getOriginAnnotationRect(annotationList,annotate,0);
                    refreshListRect();
                    startEdit(x,y);
                }

            }
        });
    }

    /**
     * Adds a new text annotation at the given PDF point and starts editing it.
     */
    private void addTextAnnotation(PDFView pdfView, PointF pointF){
        if(null==pdfView||null==pdfView.pdfLayoutManager){
            return;
        }
        getInstance().pdfView=pdfView;
        PDFDocument doc= pdfView.pdfLayoutManager.getPdfDocument();
        if(doc==null){
            return;
        }
        pdfDocument =doc;
        // Uses the page chosen by setSelectPage in TextSelectAdd, so that call must come first.
        long annotationList=PDFCoreTool.getInstance().getAnnotationList(pdfDocument, pdfView.getSelectPage());
        long addAnnotate= AnnotationTaskTool.getInstance().addAnnotation(annotationList, 3);
        // If addAnnotation returns 0, no handles are stored and nothing else changes.
        if(0==addAnnotate||null==pointF){
            return;
        }
        getInstance().annotate=addAnnotate;
        getInstance().annotationList=annotationList;

        // A box one text line high and 100 units wide that ends at the tapped point. Example:
        // point (50,700) with textSize 12 gives {50,688,150,700}.
        float[] points={pointF.x,pointF.y-textSize,pointF.x+100,pointF.y};

        PDFAnno pdfAnno=new PDFAnno();
        pdfAnno.setAnnotationInstance(addAnnotate);
        // The current time in milliseconds serves as the annotation name.
        pdfAnno.setAnnotationName(String.valueOf(System.currentTimeMillis()));
        pdfAnno.setAuthor(PDFViewPreferenceUtil.getAnnotateAuthor(pdfView.getContext()));
        pdfAnno.setColor(Util.makeRGBColor(0, 0, 255));
        pdfAnno.setFillColor(Util.makeRGBColor(255, 255, 255));
        pdfAnno.setDate(Util.getTimePDFAnnotation());
        pdfAnno.setCreateOrModify(0);
        pdfAnno.setPoints(points);
        // Two points, which are the four floats of points.
        pdfAnno.setPointsCount(2);
        pdfAnno.setSubType(7);
        PDFAnnotationTool.getInstance().setTextAnnotationInfo(pdfAnno);
        // Loads the new annotation's bounds into AnnotationTaskTool, then refreshListRect copies
        // them into originRect.
        AnnotationTaskTool.getInstance().getOriginAnnotationRect(annotationList,addAnnotate,0);
        refreshListRect();
        // The no-argument startEdit places the caret after the last character, which for a new
        // annotation is its start.
        startEdit();

        // refreshAnno is posted because this method runs on the background thread.
        pdfView.post(new Runnable() {
            @Override
            public void run() {
                pdfView.refreshAnno();
            }
        });

    }

    /**
     * Starts editing the current annotation with the caret at the end of its text.
     */
    public void startEdit(){
        if(annotate!=0){
            currentParaGraph= PDFAnnotationTool.getInstance().startEditTextAnnotation(annotate);
        }
        if (currentParaGraph==0){
            return;
        }
        // getLastParaCursor gives the caret index after the final character.
        currentCaret= ParaGraphTool.getParaGraphInstance().getLastParaCursor(currentParaGraph);
        editSelectParaGraph(currentCaret);
    }

    /**
     * Repeats TextSelectAdd's page lookup from the tap, then tries to place the caret at the
     * tapped character.
     */
    public void startEdit(float x,float y){
        if(pdfView==null||pdfView.pdfLayoutManager==null){
            return;
        }
        float x1 = Math.abs(pdfView.getCurrentXOffset());
        float y1 = Math.abs(pdfView.getCurrentYOffset());
        pdfDocument= pdfView.pdfLayoutManager.getPdfDocument();
        if (pdfView.isSwipeVertical()) {
            page = pdfView.pdfLayoutManager.getPageAtOffset( y + y1, pdfView.getZoom());
        } else {
            page = pdfView.pdfLayoutManager.getPageAtOffset(x + x1, pdfView.getZoom());
        }
        pdfView.setSelectPage(page);
        PointF pointF= CommonTool.getInstance().getScreenToPdfPoint(pdfView,page,x,y);
        if(pointF==null){
            return;
        }
        LogTool.d("startEdit",pointF.toString());
        // The caret is placed by position only when the tap lands on the annotation's text.
        // Otherwise it falls back to the end of the text.
        if(PDFAnnotationTool.getInstance().isPointTextInTextAnnotation(annotate,pointF.x,pointF.y)){
            if(annotate!=0){
                currentParaGraph= PDFAnnotationTool.getInstance().startEditTextAnnotation(annotate);
            }
            // place the caret at the tapped character
            currentCaret= ParaGraphTool.getParaGraphInstance().getCaretAt(currentParaGraph,pointF.x,pointF.y);
            LogTool.d("startEdit",currentCaret);
            // A negative caret from getCaretAt means no character was found at the point, so the
            // caret goes to the end instead.
            if(currentCaret<0){
                startEdit();
            }else {
                editSelectParaGraph(currentCaret);
            }
        }else {
            LogTool.d("startEdit","\u53d6\u6700\u540e\u4e00\u4e2a");
            startEdit();
        }
    }

    /**
     * Enters edit mode with the caret at the given position and shows the input.
     */
    public void editSelectParaGraph(int caret){
        if(caret<0||currentParaGraph==0){
            return ;
        }
        if (pdfView==null||pdfView.pdfLayoutManager==null){
            return ;
        }
        // page must be a valid index into pageSizes. It is taken from the last tap lookup or from
        // pointText.
        SizeF size = pdfView.pdfLayoutManager.pageSizes.get(page);
        pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();
        if (null==pdfDocument){
            return ;
        }
        this.editMode=true;
        // The appearance is regenerated before the bounds are read, so originRect matches the
        // current text.
        PDFAnnotationTool.getInstance().generateAppearanceAnnotation(annotate);
        AnnotationTaskTool.getInstance().getOriginAnnotationRect(annotationList,annotate,0);
        refreshListRect();
        // The render matrix covers the whole page at its size and is released right after
        // getCaretPosition uses it.
        long matrix = PDFCoreTool.getInstance().getRenderMatrix(pdfDocument, page, 0, 0, (int) size.getWidth(), (int) size.getHeight());
        caretPosition =  ParaGraphTool.getParaGraphInstance().getCaretPosition(currentParaGraph, caret, matrix);
        PDFCoreTool.getInstance().releaseMatrix(matrix);
        PDFFont caretFontInfo = ParaGraphTool.getParaGraphInstance().getCaretFontInfo(currentParaGraph, caret);
        // Without caret font info, a standard Helvetica font is added to the document and used as
        // the caret font.
        if(caretFontInfo==null){
            long addStaFont=PDFDocumentTool.getPDFDocumentToolInstance().addStaFont(pdfDocument.getNativeDocInstance(), "Helvetica",0x0000+0x0004);
            currentCaretFont = BaseSDKTool.getBaseSDKToolInstance().getCaretFontInfo(addStaFont);
        }else {
            currentCaretFont=caretFontInfo;
        }
        // The chosen color and size overwrite the caret font each time, so new text follows the
        // last settings, not the text at the caret.
        currentCaretFont.setFontColor(textColor);
        currentCaretFont.setFontSize(textSize);
        currentFolderFont=null;
        if(pdfView!=null){
            // UI steps run on the view thread: restart blinking, show the water paint for
            // WaterBlink ms, redraw, hide the operation window, then bind the text view to this
            // task before the keyboard opens.
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    refreshCursor(true);
                    refreshWaterCursor();
                    pdfView.redraw();
                    dismissOperateWindow();
                    pdfView.getTextView().cleanTempText();
                    pdfView.getTextView().setEditTask(getInstance());
                    pdfView.showInput();
                }
            });
        }
    }

    /**
     * Updates caret position, caret font and annotation bounds after an edit.
     */
    private void refreshCursorPosition(){
        if (currentParaGraph==0||pdfView==null||pdfView.pdfLayoutManager==null){
            return ;
        }
        SizeF size = pdfView.pdfLayoutManager.pageSizes.get(page);
        long matrix = PDFCoreTool.getInstance().getRenderMatrix(pdfDocument, page, 0, 0, (int) size.getWidth(), (int) size.getHeight());
        currentCaret=ParaGraphTool.getParaGraphInstance().getCurrentCaret(currentParaGraph);
        if (annotate!=0&&annotationList!=0){
            AnnotationTaskTool.getInstance().getOriginAnnotationRect(annotationList,annotate,0);
            refreshListRect();
        }
        // The caret position and font are updated only for a non-negative caret.
        if (currentCaret>=0){
            caretPosition = ParaGraphTool.getParaGraphInstance().getCaretPosition(currentParaGraph, currentCaret, matrix);
            PDFCoreTool.getInstance().releaseMatrix(matrix);
            PDFFont caretFontInfo = ParaGraphTool.getParaGraphInstance().getCaretFontInfo(currentParaGraph, currentCaret);
            // When no caret font info exists, a standard font is still added, but it becomes the
            // caret font only if none was set. Otherwise the earlier caret font stays.
            if(caretFontInfo==null){
                long addStaFont=PDFDocumentTool.getPDFDocumentToolInstance().addStaFont(pdfDocument.getNativeDocInstance(), "Helvetica",0x0000+0x0004);
                if(currentCaretFont==null){
                    currentCaretFont = BaseSDKTool.getBaseSDKToolInstance().getCaretFontInfo(addStaFont);
                }
            }else {
                currentCaretFont=caretFontInfo;
            }
            getCaretPositionScreen();
            if(pdfView!=null){
                pdfView.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshCursor(true);
                    }
                });
            }
            refreshObject();
        }

    }

    /**
     * Moves the drawn caret to the given index without changing currentCaret or the caret font.
     */
    private void refreshCursorPosition(int caret){
        if (caret<0||pdfView==null||pdfView.pdfLayoutManager==null||pdfDocument==null||currentParaGraph==0){
            return ;
        }
        SizeF size = pdfView.pdfLayoutManager.pageSizes.get(page);
        long matrix = PDFCoreTool.getInstance().getRenderMatrix(pdfDocument, page, 0, 0, (int) size.getWidth(), (int) size.getHeight());
        LogTool.d(TAG,"currentCaret"+caret);
        caretPosition = ParaGraphTool.getParaGraphInstance().getCaretPosition(currentParaGraph, caret, matrix);
        PDFCoreTool.getInstance().releaseMatrix(matrix);
        refreshObject();
    }

    /**
     * Recomputes the paragraph's editor rectangle, clears DrawTextTool's cached info and asks the
     * view to redraw annotations.
     */
    private void refreshObject(){
        if (pdfView==null||pdfView.pdfLayoutManager==null){
            return ;
        }
        SizeF size = pdfView.pdfLayoutManager.pageSizes.get(page);
        long matrix = PDFCoreTool.getInstance().getRenderMatrix(pdfDocument, page, 0, 0, (int) size.getWidth(), (int) size.getHeight());
        if(currentParaGraph!=0){
            currentRectF= ParaGraphTool.getParaGraphInstance().getParaEditorPosition(currentParaGraph,matrix);
        }else {
            currentRectF=null;
        }


        DrawTextTool.getInstance().cleanInfo();

        pdfView.refreshAnno();
    }

    /**
     * Screen rectangle of the annotation, including the current drag offset.
     */
    public RectF getOriginListRect(){
        RectF rectF= CommonTool.getInstance().getScreenRect(this.originRect,this.pdfView,page);
        Util.normalRect(rectF);
        rectF.offset(AnnotationTaskTool.getInstance().getX(),AnnotationTaskTool.getInstance().getY());
        return rectF;
    }
    public RectF getOriginListRectNoMove(){
        RectF rectF= CommonTool.getInstance().getScreenRect(this.originRect,this.pdfView,page);
        Util.normalRect(rectF);
        return rectF;
    }
    /**
     * Normalizes AnnotationTaskTool's rect in place, then stores a copy, so later changes to that
     * rect do not alter originRect.
     */
    public void refreshListRect(){
        RectF rect = AnnotationTaskTool.getInstance().getOriginRect();
        Util.normalRect(rect);
        this.originRect=new RectF(AnnotationTaskTool.getInstance().getOriginRect());
        if(pdfView!=null){
            pdfView.refreshAnno();
        }
    }

    /**
     * With no bounds available it leaves edit state through clean and redraws. Otherwise it stores
     * the bounds and shows the operation window bound to this annotation.
     */
    private void showRect(final PDFView pdfView, final long annotationList, final long annotate){
        if (pdfView==null||annotationList==0||annotate==0){
            return ;
        }
        RectF rectF=AnnotationTaskTool.getInstance().getOriginRect();
        Util.normalRect(rectF);
        if (rectF==null){
            LogTool.d(TAG,"\u65e0\u6570\u636e");
            clean();
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    pdfView.redraw();
                }
            });
        }else {
            LogTool.d(TAG,"\u6709\u6570\u636e");
            this.originRect=new RectF(rectF);
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    pdfView.redraw();
                    // The TextWindow is created lazily on the view thread and reused for later
                    // annotations.
                    if(textWindow==null){
                        textWindow=new TextWindow(pdfView);
                    }
                    textWindow.setAnnotationList(annotationList);
                    textWindow.setAnnotation(annotate);
                    RectF rect = getOriginListRect();
                    showOperateWindow(pdfView,rect);
                }
            });
        }
    }

    /**
     * Restarts the cursor blinking; stops it when isVisible is false.
     */
    public void refreshCursor(boolean isVisible){
        if (this.cursorRunnable!=null&&this.pdfView!=null){
            this.pdfView.removeCallbacks(this.cursorRunnable);
        }
        if(this.pdfView!=null){
            if (isVisible){
                DrawTextTool.getInstance().cursorPaint.setAlpha(255);
                this.pdfView.postDelayed(this.cursorRunnable, this.BLINK);
            }
        }
    }

    /**
     * Shows the water paint at full alpha and schedules a single hide after WaterBlink ms. Calling
     * it again restarts the full delay.
     */
    public void refreshWaterCursor(){
        if (this.waterCursorRunnable!=null&&this.pdfView!=null){
            this.pdfView.removeCallbacks(this.waterCursorRunnable);
        }
        if(this.pdfView!=null){
            DrawTextTool.getInstance().waterPaint.setAlpha(255);
            this.pdfView.postDelayed(this.waterCursorRunnable, this.WaterBlink);
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    // Deletes the selected text if there is a selection; returns true when nothing was selected
    public boolean replaceSelectText(){
        if (startCaret>=0&&endCaret>=0&&currentParaGraph!=0){
            if(startCaret>endCaret){
                // Swap without a temporary. Example: start 7, end 3 gives start 10, then end 7,
                // then start 3.
                startCaret=endCaret+startCaret;
                endCaret=startCaret-endCaret;
                startCaret=startCaret-endCaret;
            }
            // After the range is deleted, the selection is cleared and the caret is read back from
            // the paragraph, because the deletion moves it.
            ParaGraphTool.getParaGraphInstance().deleteSelectChar(currentParaGraph,startCaret,endCaret);
            cleanRectInfo();
            currentCaret=ParaGraphTool.getParaGraphInstance().getCurrentCaret(currentParaGraph);
            return false;
        }else {
            return true;
        }
    }

    /**
     * Counts as a selection when either caret is above 0 or any selection rectangles remain.
     */
    public boolean hasSelect(){
        if(startCaret>0||endCaret>0){
            return true;
        }else {
            if(this.selectCharRect!=null&&this.selectCharRect.size()>0){
                return true;
            }
        }
        return false;
    }


    public List<PointF> getCaretPosition() {
        return caretPosition;
    }

    /**
     * Converted again on every call from the page-space caretPosition.
     */
    public List<PointF> getCaretPositionScreen() {
        return CommonTool.getInstance().getScreenPoint(caretPosition, pdfView);
    }

    public List<PointF> getStartCaretPosition() {
        return startCaretPosition;
    }

    public List<PointF> getEndCaretPosition() {
        return endCaretPosition;
    }

    @Override
    public void paraInsertChar(final String charts) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if(pdfView==null||currentParaGraph==0||currentCaret<0){
                    return ;
                }
                Const.isAnnotation=true;
                replaceSelectText();
                List<PDFFolderFont> pdfFolderFonts = pdfView.getPdfFolderFonts();
                long nativeDocInstance = pdfDocument.getNativeDocInstance();
                for (char c:charts.toCharArray()){
                    if(currentFolderFont!=null){
                        LogTool.d(TAG,"\u63d2\u5165\u8bbe\u7f6e\u597d\u7684\u5b57\u4f53");
                        ParaGraphTool.getParaGraphInstance().insertCharS(pdfFolderFonts,nativeDocInstance,currentParaGraph,currentCaret,currentFolderFont,c);
                    }else {
                        LogTool.d(TAG,"\u63d2\u5165\u9ed8\u8ba4\u5b57\u4f53");
                        ParaGraphTool.getParaGraphInstance().insertCharS(pdfFolderFonts,nativeDocInstance,currentParaGraph,currentCaret,currentCaretFont,c);
                    }
                    // The caret is re-read after each character so the next one follows it.
                    // Example: if inserting "a" at 4 moves the caret to 5, "b" goes in at 5.
                    currentCaret=ParaGraphTool.getParaGraphInstance().getCurrentCaret(currentParaGraph);
                }
                // The appearance is regenerated once after all characters are inserted, then the
                // caret and bounds are refreshed.
                PDFAnnotationTool.getInstance().generateAppearanceAnnotation(annotate);
                refreshCursorPosition();
            }
        });
    }

    @Override
    public void paraNewLineChar() {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if(pdfView==null||currentParaGraph==0||currentCaret<0){
                    return ;
                }
                Const.isAnnotation=true;
                replaceSelectText();
                ParaGraphTool.getParaGraphInstance().newLine(currentParaGraph,currentCaret);
                PDFAnnotationTool.getInstance().generateAppearanceAnnotation(annotate);
                refreshCursorPosition();
            }
        });
    }

    @Override
    public void paraDeleteChar() {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if(pdfView==null||currentParaGraph==0||currentCaret<0){
                    return ;
                }
                Const.isAnnotation=true;
                LogTool.d(TAG,"replaceSelectText: startCaret"+startCaret+" endCaret "+endCaret);
                // When a selection was deleted, that deletion replaces the single-character
                // delete. Otherwise one character is removed at the caret.
                if(replaceSelectText()){
                    LogTool.d(TAG,"\u5220\u9664\u5b57\u7b26 "+currentCaret);
                    ParaGraphTool.getParaGraphInstance().deleteChar(currentParaGraph,currentCaret);
                    currentCaret=ParaGraphTool.getParaGraphInstance().getCurrentCaret(currentParaGraph);
                }else {
                    LogTool.d(TAG,"\u5220\u9664\u5b57\u7b26 \u66ff\u6362\u5b57\u7b26 startCaret"+startCaret+" endCaret "+endCaret);
                }

                PDFAnnotationTool.getInstance().generateAppearanceAnnotation(annotate);
                refreshCursorPosition();
            }
        });
    }

    @Override
    public void deleteRangeTextNew(int range) {
        if (currentCaret >= 0 && currentParaGraph != 0) {
            for (int i = 0; i<range; i++) {
                ParaGraphTool.getParaGraphInstance().deleteChar(currentParaGraph,currentCaret);
                currentCaret=ParaGraphTool.getParaGraphInstance().getCurrentCaret(currentParaGraph);
                PDFAnnotationTool.getInstance().generateAppearanceAnnotation(annotate);
                refreshCursorPosition();
            }
            Const.isAnnotation = true;
        }
    }

    @Override
    public void replaceComposingTextNew(int deleteSize, String text) {
        if (currentCaret >= 0 && currentParaGraph != 0) {
            for (int i = 0; i<deleteSize; i++) {
                ParaGraphTool.getParaGraphInstance().deleteChar(currentParaGraph,currentCaret);
                currentCaret=ParaGraphTool.getParaGraphInstance().getCurrentCaret(currentParaGraph);
            }
            // Insertion is skipped when the deletions leave the caret negative.
            if (currentCaret >= 0) {
                Const.isAnnotation = true;
                List<PDFFolderFont> pdfFolderFonts = pdfView.getPdfFolderFonts();
                long nativeDocInstance = pdfDocument.getNativeDocInstance();
                for (char c:text.toCharArray()){
                    if(currentFolderFont!=null){
                        ParaGraphTool.getParaGraphInstance().insertCharS(pdfFolderFonts,nativeDocInstance,currentParaGraph,currentCaret,currentFolderFont,c);
                    }else {
                        ParaGraphTool.getParaGraphInstance().insertCharS(pdfFolderFonts,nativeDocInstance,currentParaGraph,currentCaret,currentCaretFont,c);
                    }
                    currentCaret=ParaGraphTool.getParaGraphInstance().getCurrentCaret(currentParaGraph);
                }
                PDFAnnotationTool.getInstance().generateAppearanceAnnotation(annotate);
                refreshCursorPosition();
            }
        }
    }

    /**
     * Toggles the cursor alpha between 0 and 255 and reposts itself every BLINK ms, so the chain
     * continues until refreshCursor removes it.
     */
    private class CursorRunnable implements Runnable {
        CursorRunnable() {
        }

        public void run() {
            int curAlpha = DrawTextTool.getInstance().cursorPaint.getAlpha();
            DrawTextTool.getInstance().cursorPaint.setAlpha(curAlpha==0?255:0);
            pdfView.redraw();
            pdfView.postDelayed(this,BLINK);
        }
    }

    /**
     * Hides the water paint once and does not repost itself.
     */
    private class WaterCursorRunnable implements Runnable {
        WaterCursorRunnable() {
        }

        public void run() {
            DrawTextTool.getInstance().waterPaint.setAlpha(0);
            pdfView.redraw();
        }
    }



    /**
     * Shows or updates the operation window at the given rectangle.
     */
    public void showOperateWindow(PDFView pdfView,RectF rectF){
        if(pdfView!=null){
            if(textWindow==null){
                textWindow=new TextWindow(pdfView);
            }
            LogTool.d(TAG,"showOperateWindow");
            // The last argument is true only when the window is not showing yet.
            textWindow.showOrUpdate(pdfView,rectF,!textWindow.isShowing());
        }
    }

    /**
     * The dismissal is posted, so it also works when called from the background thread.
     */
    public void dismissOperateWindow(){
        if(pdfView!=null){
            LogTool.d(TAG,"dismissOperateWindow");
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    if(textWindow!=null&&textWindow.isShowing()){
                        textWindow.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Leaves edit mode and resets the current annotation.
     */
    @Override
    public void clean() {
        currentParaGraph=0;
        editMode=false;
        originRect=null;
        annotationList=0;
        annotate=0;
        dismissOperateWindow();
        if(pdfView!=null){
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    refreshCursor(true);
                    pdfView.redraw();
                    pdfView.hideInput();
                }
            });
        }
    }

    /**
     * Resets the selection carets to -1 and clears the selection lists only when selectCharRect is
     * non-null.
     */
    public void cleanRectInfo(){
        if(selectCharRect!=null){
            selectCharRect.clear();
            startCaret=-1;
            endCaret=-1;
            if(startCaretPosition!=null){
                startCaretPosition.clear();
            }
            if(endCaretPosition!=null){
                endCaretPosition.clear();
            }
        }
    }

    public long getAnnotate() {
        return annotate;
    }

    /**
     * Forgets the current annotation without deleting it or leaving edit mode.
     */
    public void cleanAnnotate(){
        annotate=0;
        annotationList=0;
    }
    public long getAnnotationList() {
        return annotationList;
    }

    /**
     * The color is always stored and persisted. It is applied to the whole current annotation only
     * when one is held and its screen rectangle is non-empty.
     */
    public void setTextColor(int textColor){
        this.textColor=textColor;
        PDFViewPreferenceUtil.setAnnotationColor(AnnotationMode.text.name(), textColor);
        RectF rectF = getOriginListRect();
        if(annotate!=0&&annotationList!=0&&rectF!=null&&!rectF.isEmpty()){
            Const.isAnnotation=true;
            setWholeTextAnnotationColor(annotate,textColor);
        }
    }

    /**
     * Same rules as setTextColor, applied to the font size.
     */
    public void setTextSize(float textSize){
        this.textSize=textSize;
        PDFViewPreferenceUtil.setAnnotationWidth(AnnotationMode.text.name(), textSize);
        RectF rectF = getOriginListRect();
        if(annotate!=0&&annotationList!=0&&rectF!=null&&!rectF.isEmpty()){
            Const.isAnnotation=true;
            setWholeTextAnnotationSize(annotate,textSize);
        }
    }

    /**
     * Opens the annotation's paragraph and sets the size from its first to its last caret. The
     * appearance is then regenerated and the bounds reloaded, because the box size follows the
     * text.
     */
    private void setWholeTextAnnotationSize(final long annotate,final float textSize){
        if(annotate==0){
            return;
        }
        long paraG = PDFAnnotationTool.getInstance().startEditTextAnnotation(annotate);
        int firstParaCursor = ParaGraphTool.getParaGraphInstance().getFirstParaCursor(paraG);
        int lastParaCursor = ParaGraphTool.getParaGraphInstance().getLastParaCursor(paraG);
        ParaGraphTool.getParaGraphInstance().setSelectCaretFontSize(paraG, firstParaCursor, lastParaCursor, textSize);
        PDFAnnotationTool.getInstance().generateAppearanceAnnotation(annotate);
        AnnotationTaskTool.getInstance().getOriginAnnotationRect(annotationList,annotate,0);
        refreshListRect();
        if(pdfView!=null){
            pdfView.refreshAnno();
        }
    }

    /**
     * Colors the whole paragraph from its first to its last caret. Unlike the size variant, it
     * returns on a 0 paragraph and does not reload the bounds.
     */
    private void setWholeTextAnnotationColor(long annotate,int color){
        if(annotate==0){
            return;
        }
        long paraG = PDFAnnotationTool.getInstance().startEditTextAnnotation(annotate);
        if(paraG==0){
            return;
        }
        int firstParaCursor = ParaGraphTool.getParaGraphInstance().getFirstParaCursor(paraG);
        int lastParaCursor = ParaGraphTool.getParaGraphInstance().getLastParaCursor(paraG);
        ParaGraphTool.getParaGraphInstance().setSelectCaretsColor(paraG, firstParaCursor, lastParaCursor, color);
        PDFAnnotationTool.getInstance().generateAppearanceAnnotation(annotate);
        if(pdfView!=null){
            pdfView.refreshAnno();
        }
    }


    /**
     * Handles a tap on an existing text annotation: edits it when tapped inside,
     * otherwise shows its operation window.
     */
    public void pointText(final PDFView pdfView,final long annotationList,final long annotate,float x,float y){
        if(pdfView==null){
            return;
        }
        if(annotationList==0){
            return;
        }
        if(annotate==0){
            return;
        }
        LogTool.d(TAG,"annotate \u8d4b\u503c");
        this.annotate=annotate;
        this.annotationList=annotationList;
        this.pdfView=pdfView;
        this.page=pdfView.getSelectPage();
        RectF rectFScreen = this.getOriginListRect();

        if(rectFScreen==null||rectFScreen.isEmpty()){
            LogTool.d("TAG","\u70b9\u51fb\u6807\u6ce8wai1 "+page);
            AnnotationTaskTool.getInstance().cleanExpectText();
            this.showRect(pdfView,annotationList,annotate);
        }else {
            float offX= pdfView.getCurrentXOffset();
            float offY= pdfView.getCurrentYOffset();
            // The view offsets are subtracted before the containment test. Example: x=300 with x
            // offset -100 tests 400.
            boolean contains = rectFScreen.contains(x - offX, y - offY);
            if(contains){
                LogTool.d("TAG","\u70b9\u51fb\u6807\u6ce8\u5185");
                // A tap inside the box starts editing with the caret at the tapped character, or
                // at the end of the text.
                startEdit(x,y);
            }else {
                LogTool.d("TAG","\u70b9\u51fb\u6807\u6ce8wai");
                // A tap outside the box leaves edit state.
                clean();
            }
        }

    }



}
