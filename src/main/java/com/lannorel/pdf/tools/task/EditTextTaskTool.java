/*
 * Drives interactive paragraph editing on a PDF view: it finds the paragraph under a touch, keeps
 * a caret and an optional start/end selection inside it, and applies typing, deletion, paste,
 * moves and font, size, color, bold and italic changes through ParaGraphTool. Most entry points
 * post work to BackgroundThread, change the native paragraph, call generateContentPage, record the
 * page in Const.EditPages and push the paragraph handle onto undoList. They then rebuild caret and
 * highlight geometry through refreshCursorPosition, loadSelectCaretBox or refreshObject, which
 * post the cursor blink, listener calls and keyboard changes back to pdfView. All methods share
 * one set of fields: pdfView, pdfDocument, page, currentParaGraph, currentCaret,
 * startCaret/endCaret and the two fonts. A paragraph must first be chosen with getSelectPara or
 * addNewParaGraph; the editing calls return early while currentParaGraph is 0 or the caret is
 * negative.
 */
package com.lannorel.pdf.tools.task;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.HapticFeedbackConstants;

import com.lannorel.pdf.core.base.BaseSDKTool;
import com.lannorel.pdf.core.document.PDFDocumentTool;
import com.lannorel.pdf.core.pagegraph.PageGraph;
import com.lannorel.pdf.core.pagegraph.ParaGraphTool;
import com.lannorel.pdf.core.pdf.PDFCoreTool;
import com.lannorel.pdf.model.PDFDocument;
import com.lannorel.pdf.model.PDFFolderFont;
import com.lannorel.pdf.model.PDFFont;
import com.lannorel.pdf.model.PDFPage;
import com.lannorel.pdf.model.SizeF;
import com.lannorel.pdf.task.BackgroundThread;
import com.lannorel.pdf.tools.CommonTool;
import com.lannorel.pdf.tools.drawtool.DrawEditTextTool;
import com.lannorel.pdf.utils.Const;
import com.lannorel.pdf.utils.FontMap;
import com.lannorel.pdf.utils.PDFViewPreferenceUtil;
import com.lannorel.pdf.utils.Util;
import com.lannorel.pdf.utils.tool.LogTool;
import com.lannorel.pdf.view.PDFView;
import com.lannorel.pdf.view.otherview.popupwindow.edittext.EditTextWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Desc 段落编辑
 */

public class EditTextTaskTool extends EditTask implements TaskDeal {
    private static final String TAG = EditTextTaskTool.class.getSimpleName();
    /**
     * Holder idiom: the nested class is initialised only on the first getInstance call, and JVM
     * class initialisation guarantees that INSTANCE is created exactly once, even when several
     * threads call getInstance.
     */
    private static class EditTextTaskToolHolder {
        public static final EditTextTaskTool INSTANCE = new EditTextTaskTool();
    }

    /**
     * Private so that getInstance is the only way to reach the shared editing state.
     */
    private EditTextTaskTool() {

    }
    public boolean readyToClone = false;
    private long clonePageObject;
    private int cloneZOrder;

    public static EditTextTaskTool getInstance() {
        return EditTextTaskTool.EditTextTaskToolHolder.INSTANCE;
    }

    /**
     * Caret geometry in page coordinates, as returned by getCaretPosition for the current caret;
     * transformInputMethod reads it after screen conversion and requires exactly two points, using
     * the second.
     */
    private List<PointF> caretPosition;

    /**
     * Re-read from pdfView.pdfLayoutManager by most entry points, so it follows whichever document
     * the view currently shows.
     */
    private PDFDocument pdfDocument;
    private PDFView pdfView;
    /**
     * Page index of the paragraph being edited, computed from the touch position in
     * addNewParaGraph, startEdit and getSelectPara; every later render matrix, content
     * regeneration and EditPages entry uses it.
     */
    public int page;
    /**
     * Bounds of the current paragraph in unzoomed page units; getCurrentRectF multiplies them by
     * zoom and adds the page offsets to reach view coordinates. cleanInfo empties it in place.
     */
    public RectF currentRectF;

    /**
     * Paragraph rectangles per page index, filled by deal and cleared by clean.
     */
    private Map<Integer, List<RectF>> paraPoints;
    /**
     * Native handle of the paragraph being edited; 0 means none, and nearly every method returns
     * early on 0.
     */
    public long currentParaGraph;
    /**
     * 当前选中的字体
     */
    private PDFFont currentCaretFont;
    /**
     * 用户设置的插入字体
     */
    private PDFFont currentFolderFont;

    /**
     * 当前端点坐标
     */
    private List<PointF> startCaretPosition, endCaretPosition;
    /**
     * Created lazily by whichever method first needs to show the operate window.
     */
    private EditTextWindow editTextWindow;
    /**
     * 扩大范围
     */
    private float inflateValue = 25f;
    /**
     * Margin handed to CommonTool.getPointInRange when a touch is tested against the paragraph
     * rectangle.
     */
    private float outLine = 2f;

    /**
     * True while the caret is active; editSelectParaGraph, editSelectParaGraphStart and selectAll
     * set it, cleanInfo and cleanInfoNoControlInput clear it.
     */
    private boolean editMode = false;
    /**
     * When true, the next tap is meant to create a new paragraph; addNewParaGraph turns it off
     * before creating one.
     */
    private boolean addMode = false;

    private AddModeListener addModeListener;
    /**
     * 闪烁速度
     */
    private int BLINK = 500;

    /**
     * Delay in milliseconds before WaterCursorRunnable hides waterPaint; unlike BLINK it runs once
     * per refreshWaterCursor call.
     */
    private int WaterBlink = 5000;

    private CursorInfoListener cursorInfoListener;
    /**
     * Flipped by loadSelectCaretBox each time it receives a start greater than the end, and reset
     * to false by cleanRectInfo.
     */
    private boolean changeCaret = false;

    /**
     * Stacks of paragraph handles, one entry per edit; the same handle can appear many times, and
     * undo and redo move the last entry between the two lists.
     */
    private final List<Long> undoList = new ArrayList<>();
    private final List<Long> redoList = new ArrayList<>();

    /**
     * 显示选中框的集合
     */
    public List<RectF> selectCharRect = new ArrayList<>();

    /**
     * Selection bounds as caret indices inside currentParaGraph; -1 in either means no selection,
     * which routes the style setters to their pending-font branch.
     */
    private int startCaret = -1, endCaret = -1;

    /**
     * Page on which selectCharRect was computed; cleanRectInfo resets it to 0.
     */
    public int selectCharPage = 0;


    /**
     * Lets loadSelectCaretBox fire the long-press haptic only once per selection; cleanRectInfo
     * sets it back to true.
     */
    private boolean isfirstSelect = true;


    public void dismissOperateWindow() {
        // The isShowing check keeps dismiss from being called on a window that is already hidden.
        if (editTextWindow != null && editTextWindow.isShowing()) {
            editTextWindow.dismiss();
        }
    }


    /**
     * Shared native paragraph helper; every caret, selection and edit call goes through it.
     */
    private ParaGraphTool paraGraphTool = ParaGraphTool.getParaGraphInstance();

    /**
     * 刷新光标闪烁，需要在主线程
     */
    public void refreshCursor(boolean start) {
        // Removing the pending runnable first keeps a single blink loop alive, so repeated calls
        // do not stack callbacks and speed up the blinking.
        if (cursorRunnable != null && pdfView != null) {
            pdfView.removeCallbacks(cursorRunnable);
        }
        // Alpha is forced to 255 so the cursor is visible right after it moves; with start false
        // the method only stops the blink.
        if (pdfView != null && start) {
            DrawEditTextTool.getInstance().cursorPaint.setAlpha(255);
            pdfView.postDelayed(cursorRunnable, BLINK);
        }
    }


    public void refreshWaterCursor() {
        // Each call cancels the pending hide and restarts the 5000 ms timer, so waterPaint stays
        // visible while the user keeps interacting.
        if (waterCursorRunnable != null && pdfView != null) {
            pdfView.removeCallbacks(waterCursorRunnable);
        }
        if (pdfView != null) {
            // Restores full opacity before rescheduling, so the marker reappears at once even if
            // the previous timer had already hidden it.
            DrawEditTextTool.getInstance().waterPaint.setAlpha(255);
            pdfView.postDelayed(waterCursorRunnable, WaterBlink);
        }
    }

    /**
     * One instance is kept so removeCallbacks can find and cancel the same runnable that
     * postDelayed scheduled.
     */
    private final CursorRunnable cursorRunnable = new CursorRunnable();

    /**
     * Self-rescheduling blink: each run flips cursorPaint alpha between 0 and 255, redraws and
     * posts itself again after BLINK ms, so the loop continues until refreshCursor removes it.
     */
    private class CursorRunnable implements Runnable {

        @Override
        public void run() {
            int alpha = DrawEditTextTool.getInstance().cursorPaint.getAlpha();
            // Any alpha other than 0 becomes 0, so the cursor only ever alternates between fully
            // hidden and fully shown.
            DrawEditTextTool.getInstance().cursorPaint.setAlpha(alpha == 0 ? 255 : 0);
            pdfView.redraw();
            pdfView.postDelayed(this, BLINK);
        }
    }

    /**
     * Kept as a single instance for the same reason as cursorRunnable: refreshWaterCursor must
     * cancel exactly this callback.
     */
    private final WaterCursorRunnable waterCursorRunnable = new WaterCursorRunnable();

    /**
     * One-shot: it hides waterPaint and redraws without reposting, so the marker stays hidden
     * until refreshWaterCursor runs again.
     */
    private class WaterCursorRunnable implements Runnable {

        @Override
        public void run() {
            DrawEditTextTool.getInstance().waterPaint.setAlpha(0);
            pdfView.redraw();
        }
    }

    /**
     * Stores the font name as a preference, then takes one of two paths. With no valid selection
     * it only builds currentFolderFont, the font used by later insertions. With a selection it
     * restyles that range in the paragraph. Fonts resolve the same way as in insertFont.
     */
    public void setCurrentSelectFont(String font) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                PDFViewPreferenceUtil.setEditTextFont(font);
                // A missing font or pdfView counts as "no selection" here, so a null font falls
                // into this early-return branch and changes nothing else.
                if (startCaret < 0 || endCaret < 0 || endCaret < startCaret || font == null || pdfView == null) {
                    if (currentCaret >= 0 && currentCaretFont != null && font != null) {
                        long folderFont = 0;
                        // Names in FontMap.fontString are added as standard fonts; any other name
                        // is looked up among the view's folder fonts.
                        if (Arrays.asList(FontMap.fontString).contains(font)) {
                            folderFont = PDFDocumentTool.getPDFDocumentToolInstance().addStaFont(pdfDocument.getNativeDocInstance(),
                                    font, 4);
                        } else {
                            List<PDFFolderFont> pdfFolderFonts = pdfView.getPdfFolderFonts();
                            PDFFolderFont target = null;
                            if (pdfFolderFonts != null && pdfFolderFonts.size() > 0) {
                                for (PDFFolderFont pdfFolderFont : pdfFolderFonts) {
                                    String path = pdfFolderFont.getPath();
                                    // Substring match on the font file path, first hit wins; for
                                    // example a name matching two file paths picks whichever
                                    // appears first in getPdfFolderFonts.
                                    if (path.contains(font)) {
                                        target = pdfFolderFont;
                                        break;
                                    }
                                }
                            }
                            // A folder font with a 0 instance cannot be added, so the first
                            // standard font name is used as the fallback.
                            if (target != null && target.getFontInstance() != 0) {
                                folderFont = PDFDocumentTool.getPDFDocumentToolInstance().addFolderFont(pdfDocument.getNativeDocInstance(),
                                        target.getFontInstance(), 134);
                            } else {
                                folderFont = PDFDocumentTool.getPDFDocumentToolInstance().addStaFont(pdfDocument.getNativeDocInstance(),
                                        FontMap.fontString[0], 4);
                            }
                        }
                        // 0 means the font could not be added to the document; in that case
                        // currentFolderFont keeps its earlier value.
                        if (folderFont != 0) {
                            currentFolderFont = BaseSDKTool.getBaseSDKToolInstance().getCaretFontInfo(folderFont);

                            // Style flags come from the name itself, e.g. "Helvetica-BoldOblique"
                            // yields bold 1 and italic 1, while "Helvetica" resets both to 0.
                            boolean bold = font.contains("Bold");
                            boolean italic = font.contains("Oblique");
                            currentFolderFont.setCaretBold(bold ? 1 : 0);
                            currentFolderFont.setCaretItalic(italic ? 1 : 0);
                            // Color and size are copied from the caret font, so switching face
                            // keeps the look the user already has at the caret.
                            currentFolderFont.setFontColor(currentCaretFont.getFontColor());
                            currentFolderFont.setFontSize(currentCaretFont.getFontSize());
                            LogTool.d(TAG, "设置选中字体" + currentFolderFont.getBaseFontName());
                        }
                    }

                    return;
                }
                // Selection path: marks the document as edited before any native change so the
                // edited flag covers this change.
                Const.IsEdited = true;
                LogTool.d(TAG, "setCurrentSelectFont: " + font);
                long folderFont = 0;
                if (Arrays.asList(FontMap.fontString).contains(font)) {
                    folderFont = PDFDocumentTool.getPDFDocumentToolInstance().addStaFont(pdfDocument.getNativeDocInstance(),
                            font, 4);
                } else {
                    List<PDFFolderFont> pdfFolderFonts = pdfView.getPdfFolderFonts();
                    PDFFolderFont target = null;
                    for (PDFFolderFont pdfFolderFont : pdfFolderFonts) {
                        String path = pdfFolderFont.getPath();
                        if (path.contains(font)) {
                            target = pdfFolderFont;
                            break;
                        }
                    }
                    if (target != null && target.getFontInstance() != 0) {
                        folderFont = PDFDocumentTool.getPDFDocumentToolInstance().addFolderFont(pdfDocument.getNativeDocInstance(),
                                target.getFontInstance(), 134);
                    } else {
                        folderFont = PDFDocumentTool.getPDFDocumentToolInstance().addStaFont(pdfDocument.getNativeDocInstance(),
                                FontMap.fontString[0], 4);
                    }
                }
                if (folderFont != 0) {
                    // Applies the font to the characters between startCaret and endCaret; a false
                    // result leaves the page untouched and skips the refresh.
                    boolean caretFont = paraGraphTool.setSelectCaretFont(currentParaGraph, startCaret, endCaret, folderFont);
                    LogTool.d(TAG, "setCurrentSelectFont: " + caretFont);
                    if (caretFont) {
                        // Restyling can renumber carets, so the updated [start, end] pair from
                        // updateChangeGraph replaces the stored range before the highlight is
                        // rebuilt.
                        int[] ints = paraGraphTool.updateChangeGraph(currentParaGraph);
                        startCaret = ints[0];
                        endCaret = ints[1];
                        // Content must be regenerated before the page info is read so that the
                        // EditPages entry and the redraw reflect the new text.
                        PDFCoreTool.getInstance().generateContentPage(pdfDocument, page);
                        PDFPage selectPageInfo = PDFCoreTool.getInstance().getSelectPageInfo(pdfDocument, page, false);
                        // Maps the native page pointer to its index, recording that this page has
                        // unsaved edits.
                        Const.EditPages.put(selectPageInfo.nativePagesPtr, page);
                        // Rebuilds the highlight for the renumbered range, then refreshObject
                        // recomputes the paragraph bounds, which may change with the new font.
                        loadSelectCaretBox(startCaret, endCaret);
                        refreshObject();
                    }
                }
            }
        });
    }

    /**
     * Without a selection, fontBold sets the bold flag on the pending insert font. With a
     * selection, setSelectCaretBold is called with the range only and no flag; fontBold is used
     * only in the pending-font branch.
     */
    public void setCurrentSelectFontBold(int fontBold) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (startCaret < 0 || endCaret < 0 || endCaret < startCaret) {
                    if (currentCaret >= 0 && currentCaretFont != null) {
                        // When no pending font exists, currentFolderFont becomes the same object
                        // as currentCaretFont, so the change below is also visible through
                        // currentCaretFont.
                        if (currentFolderFont == null) {
                            currentFolderFont = currentCaretFont;
                        }
                        currentFolderFont.setCaretBold(fontBold);
                    }
                    return;
                }
                Const.IsEdited = true;
                // False means the range was not changed; in that case no regeneration or refresh
                // follows.
                boolean caretFont = paraGraphTool.setSelectCaretBold(currentParaGraph, startCaret, endCaret);
                LogTool.d(TAG, "setCurrentSelectFontBold: " + caretFont);
                if (caretFont) {
                    // Same renumbering step as in setCurrentSelectFont: the stored range is
                    // replaced before the highlight is rebuilt.
                    int[] ints = paraGraphTool.updateChangeGraph(currentParaGraph);
                    startCaret = ints[0];
                    endCaret = ints[1];
                    PDFCoreTool.getInstance().generateContentPage(pdfDocument, page);
                    PDFPage selectPageInfo = PDFCoreTool.getInstance().getSelectPageInfo(pdfDocument, page, false);

                    Const.EditPages.put(selectPageInfo.nativePagesPtr, page);
                    loadSelectCaretBox(startCaret, endCaret);
                    refreshObject();
                }
            }
        });
    }


    /**
     * Italic counterpart of setCurrentSelectFontBold: fontItalic only affects the pending insert
     * font, while a selection is toggled with setSelectCaretItalic on the range alone.
     */
    public void setCurrentSelectFontItalic(int fontItalic) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (startCaret < 0 || endCaret < 0 || endCaret < startCaret) {
                    if (currentCaret >= 0 && currentCaretFont != null) {
                        // Aliases the caret font when nothing is pending, so both references carry
                        // the new italic flag.
                        if (currentFolderFont == null) {
                            currentFolderFont = currentCaretFont;
                        }
                        currentFolderFont.setCaretItalic(fontItalic);
                    }
                    return;
                }
                Const.IsEdited = true;
                // The boolean result gates regeneration and the highlight refresh below.
                boolean caretFont = paraGraphTool.setSelectCaretItalic(currentParaGraph, startCaret, endCaret);
                LogTool.d(TAG, "setCurrentSelectFontItalic: " + caretFont);
                if (caretFont) {
                    int[] ints = paraGraphTool.updateChangeGraph(currentParaGraph);
                    startCaret = ints[0];
                    endCaret = ints[1];
                    LogTool.d(TAG, "setCurrentSelectFontItalic: before" + startCaret + " " + endCaret);
                    LogTool.d(TAG, "setCurrentSelectFontItalic: after" + ints[0] + " " + ints[1]);
                    PDFCoreTool.getInstance().generateContentPage(pdfDocument, page);
                    PDFPage selectPageInfo = PDFCoreTool.getInstance().getSelectPageInfo(pdfDocument, page, false);

                    Const.EditPages.put(selectPageInfo.nativePagesPtr, page);
                    loadSelectCaretBox(startCaret, endCaret);
                    refreshObject();
                }
            }
        });
    }

    /**
     * Also takes the no-selection branch when no paragraph is active. In both branches the size is
     * saved as the preference for new text, so a new paragraph created later starts with it.
     */
    public void setCurrentSelectFontSize(float fontSize) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (startCaret < 0 || endCaret < 0 || endCaret < startCaret || currentParaGraph == 0) {
                    if (currentCaret >= 0 && currentCaretFont != null) {
                        if (currentFolderFont == null) {
                            currentFolderFont = currentCaretFont;
                        }
                        // Only the pending insert font changes here; text already on the page
                        // keeps its size.
                        currentFolderFont.setFontSize(fontSize);
                    }
                    PDFViewPreferenceUtil.setEditTextSize(fontSize);
                    return;
                }
                Const.IsEdited = true;
                LogTool.d(TAG, "font Size start " + startCaret + " end " + endCaret);
                // Applies the size to the selected range; success leads to renumbering and a
                // rebuild of highlight and paragraph bounds, because the line layout can change.
                boolean caretFont = paraGraphTool.setSelectCaretFontSize(currentParaGraph, startCaret, endCaret, fontSize);
                LogTool.d(TAG, "setCurrentSelectFontSize: " + caretFont + " size " + fontSize);
                if (caretFont) {
                    int[] ints = paraGraphTool.updateChangeGraph(currentParaGraph);
                    startCaret = ints[0];
                    endCaret = ints[1];
                    PDFCoreTool.getInstance().generateContentPage(pdfDocument, page);
                    PDFPage selectPageInfo = PDFCoreTool.getInstance().getSelectPageInfo(pdfDocument, page, false);

                    Const.EditPages.put(selectPageInfo.nativePagesPtr, page);
                    loadSelectCaretBox(startCaret, endCaret);
                    refreshObject();
                }
                // Runs whether or not the native call succeeded.
                PDFViewPreferenceUtil.setEditTextSize(fontSize);
            }
        });
    }

    /**
     * Without a selection, sets the pending insert color and saves it as the preference. With a
     * selection, the range is recolored; here the undo entry and content regeneration come before
     * the success check, and the caret range is not re-read afterwards.
     */
    public void setCurrentSelectFontColor(int currentSelectColor) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (startCaret < 0 || endCaret < 0 || endCaret < startCaret) {
                    if (currentCaret >= 0 && currentCaretFont != null) {
                        if (currentFolderFont == null) {
                            // Same aliasing as in the other setters: the caret font object itself
                            // receives the color when nothing is pending.
                            currentFolderFont = currentCaretFont;
                        }
                        currentFolderFont.setFontColor(currentSelectColor);
                    }
                    PDFViewPreferenceUtil.setEditTextColor(currentSelectColor);
                    return;
                }
                Const.IsEdited = true;
                LogTool.d(TAG, "setCurrentSelectColor " + currentSelectColor);
                boolean caretFont = paraGraphTool.setSelectCaretsColor(currentParaGraph, startCaret, endCaret, currentSelectColor);
                undoList.add(currentParaGraph);
                PDFCoreTool.getInstance().generateContentPage(pdfDocument, page);
                PDFPage selectPageInfo = PDFCoreTool.getInstance().getSelectPageInfo(pdfDocument, page, false);

                Const.EditPages.put(selectPageInfo.nativePagesPtr, page);
                LogTool.d(TAG, "setCurrentSelectColor: " + caretFont);
                // Only a successful recolor refreshes the paragraph bounds and the view.
                if (caretFont) {
                    refreshObject();
                }
                PDFViewPreferenceUtil.setEditTextColor(currentSelectColor);
            }
        });
    }

    /**
     * 刷新并有选中框和光标
     */
    private void refreshObject() {
        // Rebuilds the paragraph outline after any change. It re-reads the document, builds a
        // render matrix at the page's unzoomed size, returns if the page has no logical structure
        // analyser, recomputes currentRectF from the native paragraph, clears the draw cache and
        // asks the view to refresh its editor layer.
        if (pdfView == null || pdfView.pdfLayoutManager == null) {
            return;
        }
        pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();
        if (pdfDocument == null) {
            return;
        }
        // The matrix covers the page from (0,0) at its layout size, so getParaEditorPosition
        // returns unzoomed page units, which getCurrentRectF later scales by zoom.
        SizeF size = pdfView.pdfLayoutManager.pageSizes.get(page);
        long handler = PDFCoreTool.getInstance().getRenderMatrix(pdfDocument, page, 0, 0,
                (int) size.getWidth(), (int) size.getHeight());
        long logicalStructAnalyser = paraGraphTool.getLogicalStructAnalyser(pdfDocument, page);
        if (logicalStructAnalyser == 0) {
            return;
        }
        PDFPage selectPageInfo = PDFCoreTool.getInstance().getSelectPageInfo(pdfDocument, page, true);
        // The page info editor count is set to -1 before the view refresh.
        selectPageInfo.setEditorCount(-1);
        // Without a paragraph the rectangle is dropped, so getCurrentRectF returns null and no
        // outline is drawn.
        if (currentParaGraph != 0) {
            currentRectF = paraGraphTool.getParaEditorPosition(currentParaGraph, handler);
        } else {
            currentRectF = null;
        }
        // Clears the cached drawing data so the next draw uses the new rectangle and caret.
        DrawEditTextTool.getInstance().cleanInfo();
        pdfView.refreshEditorView();
    }


    /**
     * Caret index inside currentParaGraph; native edits move it, so every insert or delete
     * re-reads it from getCurrentCaret.
     */
    private int currentCaret;

    /**
     * 移动整个段落
     *
     * @param render
     * @param startX
     * @param startY
     * @param endX
     * @param endY
     */
    public void MoveParaText(PDFView render, final float startX, final float startY, final float endX, final float endY, final int page) {
        // Converts both screen points using the stored page, not the page argument, so the drag is
        // measured on the paragraph's own page. The difference is the translation in page units: a
        // start point at (50,80) and an end point at (60,70) move the paragraph by (10,-10).
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                PointF first = CommonTool.getInstance().getScreenToPdfPoint(render, EditTextTaskTool.this.page, startX, startY);
                PointF second = CommonTool.getInstance().getScreenToPdfPoint(render, EditTextTaskTool.this.page, endX, endY);
                if (first == null || second == null) {
                    return;
                }
                float moveX = second.x - first.x;
                float moveY = second.y - first.y;
                // A drag that ends where it started does nothing at all.
                if (moveX == 0 && moveY == 0) {
                    return;
                }
                if (currentParaGraph != 0) {
                    // Moves under one unit on both axes are treated as jitter and ignored, so a
                    // simple tap does not create an undo entry.
                    if (Math.abs(moveX) < 1 && Math.abs(moveY) < 1) {
                        return;
                    }
                    Const.IsEdited = true;
                    // The native move happens before regeneration, and the paragraph is pushed for
                    // undo only after the page is rebuilt.
                    paraGraphTool.moveTextParaGraph(currentParaGraph, moveX, moveY);
                    PDFCoreTool.getInstance().generateContentPage(pdfDocument, EditTextTaskTool.this.page);
                    PDFPage selectPageInfo = PDFCoreTool.getInstance().getSelectPageInfo(pdfDocument, EditTextTaskTool.this.page, false);
                    Const.EditPages.put(selectPageInfo.nativePagesPtr, EditTextTaskTool.this.page);
                    undoList.add(currentParaGraph);
                    refreshObject();
                    // The window is dismissed on the UI thread because this code runs on
                    // BackgroundThread and the popup belongs to the view.
                    render.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissOperateWindow();
                        }
                    });
                }
            }
        });
    }

    /**
     * Pops the newest handle from redoList, pushes it back onto undoList and asks the paragraph
     * tool to redo; on an empty list it does nothing.
     */
    public void redoParaGraph() {
        if (redoList != null && redoList.size() > 0) {
            Long aLong = redoList.get(redoList.size() - 1);
            redoList.remove(redoList.size() - 1);
            undoList.add(aLong);
            paraGraphTool.redo(aLong);
        }
    }

    /**
     * Mirror of redoParaGraph: the newest undo handle moves to redoList before the native undo, so
     * the two calls can alternate on the same paragraph.
     */
    public void undoParaGraph() {
        if (undoList != null && undoList.size() > 0) {
            Long aLong = undoList.get(undoList.size() - 1);
            undoList.remove(undoList.size() - 1);
            redoList.add(aLong);
            paraGraphTool.undo(aLong);
        }
    }

    /**
     * 添加新的段落
     *
     * @param render
     * @param startX
     * @param startY
     */
    public void addNewParaGraph(PDFView render, float startX, float startY) {
        // Set before posting so that methods called while the background task is still pending
        // already see this view.
        pdfView = render;
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                Const.IsEdited = true;
                // Add mode is switched off and the listener is notified before the paragraph is
                // created, so the listener runs on the background thread even if creation fails
                // below.
                addMode = false;
                if (addModeListener != null) {
                    addModeListener.addParagraphComplete();
                }
                // Page lookup uses the absolute scroll offset plus the tap position along the
                // scroll axis: with vertical swipe, a y offset of -1500 and a tap at y 300,
                // getPageAtOffset receives 1800.
                float moveX = Math.abs(render.getCurrentXOffset());
                float moveY = Math.abs(render.getCurrentYOffset());
                pdfDocument = render.pdfLayoutManager.getPdfDocument();
                if (render.isSwipeVertical()) {
                    page = render.pdfLayoutManager.getPageAtOffset(moveY + startY, render.getZoom());
                } else {
                    page = render.pdfLayoutManager.getPageAtOffset(moveX + startX, render.getZoom());
                }
                render.setSelectPage(page);
                // A null point means the tap could not be mapped onto the page, and no paragraph
                // is created.
                PointF point = CommonTool.getInstance().getScreenToPdfPoint(render, page, startX, startY);
                if (point == null) {
                    return;
                }
                // Returns the new paragraph handle, or 0 on failure; the content is regenerated
                // before that check either way.
                currentParaGraph = paraGraphTool.addParaGraph(pdfDocument, page, point.x, point.y);
                PDFCoreTool.getInstance().generateContentPage(pdfDocument, page);
                if (currentParaGraph == 0) {
                    return;
                }
                // A new paragraph starts with its caret at the first position.
                currentCaret = paraGraphTool.getFirstParaCursor(currentParaGraph);
                PDFPage selectPageInfo = PDFCoreTool.getInstance().getSelectPageInfo(pdfDocument, page, false);

                Const.EditPages.put(selectPageInfo.nativePagesPtr, page);
                undoList.add(currentParaGraph);
                // Caret geometry is computed first; editSelectParaGraphStart then gives the caret
                // the font, size and color saved in preferences instead of the paragraph's own
                // font.
                refreshCursorPosition(currentCaret);
                editSelectParaGraphStart(currentCaret);
            }
        });
    }

    /**
     * Recomputes caret geometry for a given caret index without re-reading the caret from the
     * paragraph, then refreshes the outline. It returns silently for a negative caret, a missing
     * view or layout manager, no document, or no paragraph.
     */
    private void refreshCursorPosition(final int caret) {
        if ((caret >= 0 && pdfView != null) && (pdfView.pdfLayoutManager != null)) {
            if (pdfDocument == null || currentParaGraph == 0) {
                return;
            }
            SizeF size = pdfView.pdfLayoutManager.pageSizes.get(page);
            // The matrix is released right after use because it is needed only for
            // getCaretPosition.
            long handler = PDFCoreTool.getInstance().getRenderMatrix(pdfDocument, page, 0, 0,
                    (int) size.getWidth(), (int) size.getHeight());
            LogTool.d(TAG, "currentCaret" + caret);
            caretPosition = paraGraphTool.getCaretPosition(currentParaGraph, caret, handler);
            PDFCoreTool.getInstance().releaseMatrix(handler);
            refreshObject();
        }
    }

    /**
     * 按段落当前光标刷新光标位置和字体信息
     */
    private void refreshCursorPosition() {
        // Syncs state after a native edit: it re-reads the caret from the paragraph, updates its
        // geometry and font, notifies the listener on the UI thread and refreshes the outline. A
        // negative caret stops it before any UI work.
        if (currentParaGraph == 0 || pdfView == null || pdfView.pdfLayoutManager == null) {
            return;
        }
        SizeF size = pdfView.pdfLayoutManager.pageSizes.get(page);
        long handler = PDFCoreTool.getInstance().getRenderMatrix(pdfDocument, page, 0, 0,
                (int) size.getWidth(), (int) size.getHeight());
        currentCaret = paraGraphTool.getCurrentCaret(currentParaGraph);
        if (currentCaret < 0) {
            return;
        }
        caretPosition = paraGraphTool.getCaretPosition(currentParaGraph, currentCaret, handler);
        PDFCoreTool.getInstance().releaseMatrix(handler);
        // A null font info keeps the previous caret font; Helvetica is built only when there is
        // none, so the caret never ends up without a font.
        PDFFont caretFontInfo = paraGraphTool.getCaretFontInfo(currentParaGraph, currentCaret);
        if (caretFontInfo != null) {
            currentCaretFont = caretFontInfo;
        } else {
            long aLong = PDFDocumentTool.getPDFDocumentToolInstance().addStaFont(pdfDocument.getNativeDocInstance(), "Helvetica", 4);
            if (currentCaretFont == null) {
                currentCaretFont = BaseSDKTool.getBaseSDKToolInstance().getCaretFontInfo(aLong);
            }
        }
        // The screen position is computed here on the background thread and captured, so the
        // listener receives the value of this edit even if the caret moves again before the post
        // runs.
        List<PointF> caretPositionScreen = getCaretPositionScreen();
        if (pdfView != null) {
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    // Restarting the blink keeps the cursor solid right after typing instead of
                    // letting it vanish mid-blink.
                    refreshCursor(true);
                    if (cursorInfoListener != null) {
                        cursorInfoListener.showCurrentFontInfo(currentCaretFont);
                        cursorInfoListener.showCursorInScreen(caretPositionScreen);
                    }
                }
            });
        }
        refreshObject();
    }

    /**
     * 改变添加模式状态
     *
     * @param addMode
     */
    public void changeAddMode(boolean addMode, AddModeListener addModeListener) {
        // Clears any current paragraph and selection first, so add mode starts from an empty
        // editing state.
        cleanInfo();
        this.addMode = addMode;
        this.addModeListener = addModeListener;
    }

    /**
     * Same as the two-argument form but keeps the previously set listener.
     */
    public void changeAddMode(boolean addMode) {
        cleanInfo();
        this.addMode = addMode;
    }

    /**
     * Changes only the flag, leaving the current paragraph and selection in place.
     */
    public void setAddMode(boolean addMode) {
        this.addMode = addMode;
    }

    /**
     * 获得段落的信息
     *
     * @param pages
     * @param pdfView
     */
    public void deal(final PDFView pdfView, final int[] pages) {
        // Collects paragraph rectangles for the given pages off the UI thread; the view is redrawn
        // only while BackgroundThread.running is true, and otherwise the collected map is cleared.
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                paraPoints = getParaInfo(pages, pdfView);
                if (BackgroundThread.running) {
                    pdfView.post(new Runnable() {
                        @Override
                        public void run() {
                            pdfView.redraw();
                        }
                    });
                } else {
                    if (paraPoints != null && paraPoints.size() > 0) {
                        paraPoints.clear();
                    }
                }
            }
        });
    }

    /**
     * 计算各页的段落区域
     */
    public Map<Integer, List<RectF>> getParaInfo(int[] pages, PDFView pdfView) {
        // Collects pages in order and stops at the first index outside pageSizes or with a 0
        // render matrix, returning what it has so far: pages {0, 1, 5} on a three-page document
        // give entries for 0 and 1. It also sets pdfView and pdfDocument on the instance.
        Map<Integer, List<RectF>> map = new HashMap<>();
        if (pdfView == null || pdfView.pdfLayoutManager == null) {
            return map;
        }
        this.pdfView = pdfView;
        pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();
        for (int index : pages) {
            List<SizeF> pageSizes = pdfView.pdfLayoutManager.pageSizes;
            if (pageSizes.size() <= index) {
                return map;
            }
            SizeF size = pageSizes.get(index);
            long handler = PDFCoreTool.getInstance().getRenderMatrix(pdfDocument, index, 0, 0,
                    (int) size.getWidth(), (int) size.getHeight());
            if (handler == 0) {
                return map;
            }
            List<RectF> paraInfo = ParaGraphTool.getParaGraphInstance().getParaInfo(pdfDocument, handler, index);
            map.put(index, paraInfo);
        }
        return map;
    }

    public boolean isAddMode() {
        return addMode;
    }

    /**
     * Returns the map from the last deal run, or null if deal has never run.
     */
    public Map<Integer, List<RectF>> getParaInfo() {
        return paraPoints;
    }

    /**
     * 清除段落的信息
     */
    @Override
    public void clean() {
        // Drops the collected paragraph rectangles, then all editing state.
        if (paraPoints != null && paraPoints.size() > 0) {
            paraPoints.clear();
        }
        cleanInfo();
    }

    /**
     * 清除编辑的信息
     */
    public void cleanInfo() {
        // Full reset of the editing state: no paragraph, edit mode off, draw cache and outline
        // cleared, selection removed. The UI-thread part restarts the blink, closes the window,
        // redraws and hides the keyboard.
        currentParaGraph = 0;
        editMode = false;
        DrawEditTextTool.getInstance().cleanInfo();
        if (currentRectF != null) {
            // Emptied in place rather than set to null, so code still holding this RectF sees it
            // empty.
            currentRectF.setEmpty();
        }
        cleanRectInfo();
        if (pdfView != null) {
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    refreshCursor(true);
                    dismissOperateWindow();
                    pdfView.redraw();
                    pdfView.hideInput();
                }
            });
        }
    }

    /**
     * Same reset as cleanInfo but leaves the keyboard as it is, for callers that keep text input
     * open.
     */
    public void cleanInfoNoControlInput() {
        currentParaGraph = 0;
        editMode = false;
        DrawEditTextTool.getInstance().cleanInfo();
        if (currentRectF != null) {
            currentRectF.setEmpty();
        }
        cleanRectInfo();
        if (pdfView != null) {
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    refreshCursor(true);
                    dismissOperateWindow();
                    pdfView.redraw();
                }
            });
        }
    }

    /**
     * 删除当前段落
     */
    public void delete() {
        // Deletes the current paragraph through the page's logical structure analyser. The page is
        // regenerated and recorded whatever the result; only a successful delete pushes the handle
        // for undo and clears the edit state.
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                Const.IsEdited = true;
                long logicalStructAnalyser = paraGraphTool.getLogicalStructAnalyser(pdfDocument, page);
                boolean deleteParaGraph = paraGraphTool.deleteParaGraph(logicalStructAnalyser, currentParaGraph);
                PDFCoreTool.getInstance().generateContentPage(pdfDocument, page);
                PDFPage selectPageInfo = PDFCoreTool.getInstance().getSelectPageInfo(pdfDocument, page, false);

                Const.EditPages.put(selectPageInfo.nativePagesPtr, page);
                if (deleteParaGraph) {
                    undoList.add(currentParaGraph);
                    // Cleared before refreshObject so that refreshObject drops the outline instead
                    // of querying the deleted paragraph.
                    currentParaGraph = 0;
                    refreshObject();
                    cleanInfo();
                }
            }
        });
    }

    /***
     * 水平移动至少1时刷新段落
     * @param render
     * @param startX
     * @param startY
     * @param endX
     * @param endY
     */
    public void controlParaText(PDFView render, final float startX, final float startY, final float endX, final float endY, int page) {
        // Uses the stored page rather than the page argument. Only horizontal motion is measured:
        // a drag with moveX under one page unit is ignored, and anything larger only refreshes the
        // outline, with no native change.
        PointF first = CommonTool.getInstance().getScreenToPdfPoint(render, this.page, startX, startY);
        PointF second = CommonTool.getInstance().getScreenToPdfPoint(render, this.page, endX, endY);
        if (first == null || second == null) {
            return;
        }
        float moveX = second.x - first.x;
        LogTool.d(TAG, "controlParaText " + moveX);
        if (Math.abs(moveX) < 1) {
            return;
        }
        refreshObject();
    }

    /**
     * Deletes range characters before the caret on the caller's thread. The start point is found
     * by stepping the caret left range times; if each step moves back by one, caret 10 with range
     * 3 gives 7 and the span 7..10 is removed. A negative result means the walk left the
     * paragraph, so nothing is deleted.
     */
    public void deleteRangeText(int range) {
        if (currentCaret >= 0 && currentParaGraph != 0) {
            int deleteCurrent = currentCaret;
            for (int i = 0; i < range; i++) {
                deleteCurrent = PageGraph.getPageGraphInstance().getNextCaretPageGraph(currentParaGraph, deleteCurrent, PageGraph.PDF_CARET_LEFT);
            }
            if (deleteCurrent < 0) {
                return;
            }
            Const.IsEdited = true;
            paraGraphTool.deleteSelectChar(currentParaGraph, deleteCurrent, currentCaret);
            // The caret is re-read because deletion moves it back to the start of the removed
            // span.
            currentCaret = paraGraphTool.getCurrentCaret(currentParaGraph);
            undoList.add(currentParaGraph);
            PDFCoreTool.getInstance().generateContentPage(pdfDocument, page);
            PDFPage selectPageInfo = PDFCoreTool.getInstance().getSelectPageInfo(pdfDocument, page, false);

            Const.EditPages.put(selectPageInfo.nativePagesPtr, page);
            refreshCursorPosition();
        }
    }

    /**
     * Replaces the last range characters with charSequence, as an input method does when it
     * updates composing text. The deletion works as in deleteRangeText; the characters are then
     * inserted one by one.
     */
    public void replaceComposingText(int range, String charSequence) {
        if (currentCaret >= 0 && currentParaGraph != 0) {
            int deleteCurrent = currentCaret;
            for (int i = 0; i < range; i++) {
                deleteCurrent = PageGraph.getPageGraphInstance().getNextCaretPageGraph(currentParaGraph, deleteCurrent, PageGraph.PDF_CARET_LEFT);
            }
            if (deleteCurrent < 0) {
                return;
            }
            Const.IsEdited = true;
            paraGraphTool.deleteSelectChar(currentParaGraph, deleteCurrent, currentCaret);
            currentCaret = paraGraphTool.getCurrentCaret(currentParaGraph);
            List<PDFFolderFont> pdfFolderFonts = pdfView.getPdfFolderFonts();
            long nativeDocInstance = pdfDocument.getNativeDocInstance();
            for (char c : charSequence.toCharArray()) {
                // A pending font chosen by the user wins over the font found at the caret, so text
                // typed after a style change uses the new style.
                if (currentFolderFont != null) {
                    paraGraphTool.insertCharS(pdfFolderFonts, nativeDocInstance, currentParaGraph,
                            currentCaret, currentFolderFont, c);
                } else {
                    paraGraphTool.insertCharS(pdfFolderFonts, nativeDocInstance, currentParaGraph,
                            currentCaret, currentCaretFont, c);
                }
                // The caret is re-read after each character so the next one goes after it rather
                // than at the old position.
                currentCaret = paraGraphTool.getCurrentCaret(currentParaGraph);
            }
            undoList.add(currentParaGraph);
            PDFCoreTool.getInstance().generateContentPage(pdfDocument, page);
            PDFPage selectPageInfo = PDFCoreTool.getInstance().getSelectPageInfo(pdfDocument, page, false);

            Const.EditPages.put(selectPageInfo.nativePagesPtr, page);
            refreshCursorPosition();
        }
    }

    /**
     * Deletes range characters one at a time with deleteChar, regenerating and refreshing the
     * caret after each; the undo entry and EditPages record are made once, after the loop.
     */
    @Override
    public void deleteRangeTextNew(int range) {
        if (currentCaret >= 0 && currentParaGraph != 0) {
            for (int i = 0; i < range; i++) {
                paraGraphTool.deleteChar(currentParaGraph, currentCaret);
                currentCaret = paraGraphTool.getCurrentCaret(currentParaGraph);
                PDFCoreTool.getInstance().generateContentPage(pdfDocument, page);
                refreshCursorPosition();
            }
            Const.IsEdited = true;
            PDFPage selectPageInfo = PDFCoreTool.getInstance().getSelectPageInfo(pdfDocument, page, false);

            Const.EditPages.put(selectPageInfo.nativePagesPtr, page);
            undoList.add(currentParaGraph);
        }
    }

    /**
     * Like replaceComposingText, but the old text is removed one character at a time; a negative
     * caret after that stops before any insertion.
     */
    @Override
    public void replaceComposingTextNew(int range, String charSequence) {
        if (currentCaret >= 0 && currentParaGraph != 0) {
            for (int i = 0; i < range; i++) {
                paraGraphTool.deleteChar(currentParaGraph, currentCaret);
                currentCaret = paraGraphTool.getCurrentCaret(currentParaGraph);
            }
            if (currentCaret < 0) {
                return;
            }
            Const.IsEdited = true;
            List<PDFFolderFont> pdfFolderFonts = pdfView.getPdfFolderFonts();
            long nativeDocInstance = pdfDocument.getNativeDocInstance();
            // Characters go in one at a time with the caret re-read after each, and the content is
            // regenerated once, after the last one.
            for (char c : charSequence.toCharArray()) {
                if (currentFolderFont != null) {
                    paraGraphTool.insertCharS(pdfFolderFonts, nativeDocInstance, currentParaGraph,
                            currentCaret, currentFolderFont, c);
                } else {
                    paraGraphTool.insertCharS(pdfFolderFonts, nativeDocInstance, currentParaGraph,
                            currentCaret, currentCaretFont, c);
                }
                currentCaret = paraGraphTool.getCurrentCaret(currentParaGraph);
            }
            undoList.add(currentParaGraph);
            PDFCoreTool.getInstance().generateContentPage(pdfDocument, page);
            PDFPage selectPageInfo = PDFCoreTool.getInstance().getSelectPageInfo(pdfDocument, page, false);

            Const.EditPages.put(selectPageInfo.nativePagesPtr, page);
            refreshCursorPosition();
        }
    }

    /**
     * Typing over a selection first deletes it through replaceSelectText, then inserts each
     * character at the moving caret with the pending font if one exists.
     */
    @Override
    public void paraInsertChar(String keyChar) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (pdfView == null || pdfDocument == null) {
                    return;
                }
                if (currentParaGraph == 0 || currentCaret < 0) {
                    return;
                }
                Const.IsEdited = true;
                replaceSelectText();
                List<PDFFolderFont> pdfFolderFonts = pdfView.getPdfFolderFonts();
                long nativeDocInstance = pdfDocument.getNativeDocInstance();
                for (char c : keyChar.toCharArray()) {
                    if (currentFolderFont != null) {
                        LogTool.d(TAG, "插入设置好的字体");
                        paraGraphTool.insertCharS(pdfFolderFonts, nativeDocInstance, currentParaGraph,
                                currentCaret, currentFolderFont, c);
                    } else {
                        LogTool.d(TAG, "插入默认字体");
                        paraGraphTool.insertCharS(pdfFolderFonts, nativeDocInstance, currentParaGraph,
                                currentCaret, currentCaretFont, c);
                    }
                    currentCaret = paraGraphTool.getCurrentCaret(currentParaGraph);
                }
                undoList.add(currentParaGraph);
                PDFCoreTool.getInstance().generateContentPage(pdfDocument, page);
                PDFPage selectPageInfo = PDFCoreTool.getInstance().getSelectPageInfo(pdfDocument, page, false);

                Const.EditPages.put(selectPageInfo.nativePagesPtr, page);
                refreshCursorPosition();
            }
        });
    }

    @Override
    public void paraNewLineChar() {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                // Requires a view and an active caret; otherwise the keystroke is dropped.
                if (pdfView == null) {
                    return;
                }

                if (currentParaGraph == 0 || currentCaret < 0) {
                    return;
                }
                Const.IsEdited = true;
                // A selection is removed before the line break, so Enter over selected text
                // replaces it.
                replaceSelectText();
                paraGraphTool.newLine(currentParaGraph, currentCaret);
                undoList.add(currentParaGraph);
                PDFCoreTool.getInstance().generateContentPage(pdfDocument, page);
                PDFPage selectPageInfo = PDFCoreTool.getInstance().getSelectPageInfo(pdfDocument, page, false);

                Const.EditPages.put(selectPageInfo.nativePagesPtr, page);
                refreshCursorPosition();
            }
        });
    }

    /**
     * Backspace: replaceSelectText returns true when there is no selection, and then one character
     * at the caret is deleted. When a selection existed, removing it is the whole effect.
     */
    @Override
    public void paraDeleteChar() {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (pdfView == null) {
                    return;
                }
                if (currentParaGraph == 0 || currentCaret < 0) {
                    return;
                }
                Const.IsEdited = true;
                LogTool.d(TAG, "replaceSelectText: startCaret" + startCaret + " endCaret " + endCaret);
                boolean replaceSelectText = replaceSelectText();
                // Only this branch pushes an undo entry here; replaceSelectText already pushed one
                // for the selection branch.
                if (replaceSelectText) {
                    LogTool.d(TAG, "删除字符 " + currentCaret);
                    paraGraphTool.deleteChar(currentParaGraph, currentCaret);
                    currentCaret = paraGraphTool.getCurrentCaret(currentParaGraph);
                    undoList.add(currentParaGraph);
                } else {
                    LogTool.d(TAG, "删除字符 替换字符 startCaret" + startCaret + " endCaret " + endCaret);
                }
                // The page is regenerated and recorded in both branches so the view shows the
                // result either way.
                PDFCoreTool.getInstance().generateContentPage(pdfDocument, page);
                PDFPage selectPageInfo = PDFCoreTool.getInstance().getSelectPageInfo(pdfDocument, page, false);

                Const.EditPages.put(selectPageInfo.nativePagesPtr, page);
                refreshCursorPosition();
            }
        });
    }

    /**
     * Places the caret where the user tapped inside the already chosen paragraph. It runs on the
     * caller's thread, recomputes the page from the tap like addNewParaGraph, finds the caret with
     * getCaretAt, then clears any selection.
     */
    public void startEdit(float startX, float startY) {
        if (currentParaGraph != 0 && pdfView != null && pdfView.pdfLayoutManager != null) {
            float moveX = Math.abs(pdfView.getCurrentXOffset());
            float moveY = Math.abs(pdfView.getCurrentYOffset());
            pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();
            if (pdfView.isSwipeVertical()) {
                page = pdfView.pdfLayoutManager.getPageAtOffset(moveY + startY, pdfView.getZoom());
            } else {
                page = pdfView.pdfLayoutManager.getPageAtOffset(moveX + startX, pdfView.getZoom());
            }
            pdfView.setSelectPage(page);
            PointF point = CommonTool.getInstance().getScreenToPdfPoint(pdfView, page, startX, startY);
            if (point == null) {
                return;
            }
            LogTool.d("startEdit", point.toString());
            currentCaret = paraGraphTool.getCaretAt(currentParaGraph, point.x, point.y);
            editSelectParaGraph(currentCaret);
            cleanRectInfo();
        }
    }

    /**
     * Puts the caret after the last position of the current paragraph, e.g. when editing is
     * started without a tap.
     */
    public void startEdit() {
        if (currentParaGraph != 0) {
            currentCaret = paraGraphTool.getLastParaCursor(currentParaGraph);
            editSelectParaGraph(currentCaret);
        }
    }

    /**
     * Runs getPointInRange on the calling thread with the paragraph's screen rectangle, and
     * returns early when there is none; the page mapping and caret lookup then run on
     * BackgroundThread.
     */
    public void startEditWater(float start, float end) {
        LogTool.d(TAG, "startEditWater x " + start + " y " + end);
        if (currentParaGraph != 0) {
            PointF point = getPointInRange(start, end);
            if (point == null) {
                return;
            }
            BackgroundThread.post(new Runnable() {
                @Override
                public void run() {
                    PointF pdfPoint = CommonTool.getInstance().getScreenToPdfPoint(pdfView, page, point.x, point.y);
                    if (pdfPoint == null) {
                        return;
                    }
                    currentCaret = paraGraphTool.getCaretAt(currentParaGraph, pdfPoint.x, pdfPoint.y);
                    editSelectParaGraph(currentCaret);
                    cleanRectInfo();
                }
            });
        }

    }

    /**
     * Enters caret editing at an existing caret: it sets edit mode, computes caret geometry and
     * takes the font at that caret, falling back to Helvetica. Any pending folder font is dropped.
     * The UI-thread part restarts both timers, reports the font, redraws, closes the window,
     * clears the text view's temporary text, attaches this task to it and shows the keyboard.
     */
    private void editSelectParaGraph(int caret) {
        if (caret < 0 || currentParaGraph == 0 || pdfView == null || pdfView.pdfLayoutManager == null) {
            return;
        }
        SizeF size = pdfView.pdfLayoutManager.pageSizes.get(page);
        pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();
        if (pdfDocument == null) {
            return;
        }
        editMode = true;
        long handler = PDFCoreTool.getInstance().getRenderMatrix(pdfDocument, page, 0, 0, (int) size.getWidth(), (int) size.getHeight());
        caretPosition = paraGraphTool.getCaretPosition(currentParaGraph, caret, handler);
        PDFCoreTool.getInstance().releaseMatrix(handler);

        PDFFont caretFontInfo = paraGraphTool.getCaretFontInfo(currentParaGraph, caret);
        if (caretFontInfo != null) {
            // Unlike refreshCursorPosition, the fallback here always replaces the caret font, so a
            // caret with no font info starts in Helvetica.
            currentCaretFont = caretFontInfo;
        } else {
            long aLong = PDFDocumentTool.getPDFDocumentToolInstance().addStaFont(pdfDocument.getNativeDocInstance(), "Helvetica",
                    4);
            currentCaretFont = BaseSDKTool.getBaseSDKToolInstance().getCaretFontInfo(aLong);

        }
        // A style picked for a previous caret must not carry over to a new caret position.
        currentFolderFont = null;
        if (pdfView != null) {
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    refreshCursor(true);
                    refreshWaterCursor();
                    if (cursorInfoListener != null) {
                        cursorInfoListener.showCurrentFontInfo(currentCaretFont);
                    }
                    pdfView.redraw();
                    dismissOperateWindow();
                    pdfView.getTextView().cleanTempText();
                    // Binds the text view to this singleton so keyboard input arrives at
                    // paraInsertChar and the other TaskDeal methods.
                    pdfView.getTextView().setEditTask(getInstance());
                    pdfView.showInput();
                }
            });
        }
    }

    /**
     * Variant of editSelectParaGraph for a newly added paragraph: the caret font comes from the
     * stored font name, size and color preferences, because an empty paragraph has no font of its
     * own.
     */
    private void editSelectParaGraphStart(int caret) {
        if (caret < 0 || currentParaGraph == 0 || pdfView == null || pdfView.pdfLayoutManager == null) {
            return;
        }
        SizeF size = pdfView.pdfLayoutManager.pageSizes.get(page);
        pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();
        if (pdfDocument == null) {
            return;
        }
        editMode = true;
        long handler = PDFCoreTool.getInstance().getRenderMatrix(pdfDocument, page, 0, 0, (int) size.getWidth(), (int) size.getHeight());
        caretPosition = paraGraphTool.getCaretPosition(currentParaGraph, caret, handler);
        PDFCoreTool.getInstance().releaseMatrix(handler);

        // insertFont resolves the preference name to a native font, falling back to the first
        // standard font when no folder font matches.
        long aLong = insertFont(PDFViewPreferenceUtil.getEditTextFont());
        currentCaretFont = BaseSDKTool.getBaseSDKToolInstance().getCaretFontInfo(aLong);
        currentCaretFont.setFontSize(PDFViewPreferenceUtil.getEditTextSize());
        currentCaretFont.setFontColor(PDFViewPreferenceUtil.getEditTextColor());
        currentFolderFont = null;
        if (pdfView != null) {
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    refreshCursor(true);
                    refreshWaterCursor();
                    if (cursorInfoListener != null) {
                        cursorInfoListener.showCurrentFontInfo(currentCaretFont);
                    }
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
     * Resolves a font name to a native font handle: standard names go through addStaFont. Other
     * names take the first folder font whose path contains the name, or the first standard font
     * when none matches or its instance is 0.
     */
    private long insertFont(String fontName) {
        if (!Arrays.asList(FontMap.fontString).contains(fontName)) {
            List<PDFFolderFont> pdfFolderFonts = pdfView.getPdfFolderFonts();
            PDFFolderFont target = null;
            for (PDFFolderFont pdfFolderFont : pdfFolderFonts) {
                String path = pdfFolderFont.getPath();
                if (path.contains(fontName)) {
                    target = pdfFolderFont;
                    break;
                }
            }
            long folderFont;
            if (target != null && target.getFontInstance() != 0) {
                folderFont = PDFDocumentTool.getPDFDocumentToolInstance().addFolderFont(pdfDocument.getNativeDocInstance(),
                        target.getFontInstance(), 134);
            } else {
                folderFont = PDFDocumentTool.getPDFDocumentToolInstance().addStaFont(pdfDocument.getNativeDocInstance(),
                        FontMap.fontString[0], 4);
            }
            return folderFont;
        } else {
            return PDFDocumentTool.getPDFDocumentToolInstance().addStaFont(pdfDocument.getNativeDocInstance(),
                    fontName, 4);
        }
    }

    /**
     * 复制全部文字
     */
    public void copyAllText() {
        // Reads the whole paragraph text on BackgroundThread and copies it on the UI thread, since
        // the clipboard needs the view's context.
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (pdfView == null || currentParaGraph == 0) {
                    return;
                }
                String allText = paraGraphTool.getAllText(currentParaGraph);
                LogTool.d(TAG, allText + " currentParaGraph:" + currentParaGraph);
                pdfView.post(new Runnable() {
                    @Override
                    public void run() {
                        Util.copyToClipboard(pdfView.getContext(), allText);
                        dismissOperateWindow();
                    }
                });
            }
        });
    }

    /**
     * 复制并删除选中的文字
     */
    public void copySelectText() {
        // Acts as cut: the selected text is read first, then deleted through replaceSelectText,
        // and the page is regenerated before the copy is posted to the UI thread without a toast.
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (pdfView == null || currentParaGraph == 0) {
                    return;
                }
                String selectText = paraGraphTool.getSelectText(currentParaGraph, startCaret, endCaret);
                LogTool.d(TAG, selectText + " currentParaGraph:" + currentParaGraph);
                Const.IsEdited = true;
                replaceSelectText();
                PDFCoreTool.getInstance().generateContentPage(pdfDocument, page);
                PDFPage selectPageInfo = PDFCoreTool.getInstance().getSelectPageInfo(pdfDocument, page, false);
                Const.EditPages.put(selectPageInfo.nativePagesPtr, page);
                refreshCursorPosition();
                pdfView.post(new Runnable() {
                    @Override
                    public void run() {
                        Util.copyToClipboardNoToast(pdfView.getContext(), selectText);
                        dismissOperateWindow();
                    }
                });
            }
        });

    }

    /**
     * 替换选中的文字
     */
    public boolean replaceSelectText() {
        // Deletes the current selection. Returns true when there is nothing to delete, telling
        // callers to do their normal edit, and false after it has removed the selection.
        if (startCaret < 0 || endCaret < 0 || currentParaGraph == 0) {
            return true;
        }
        // XOR swap so deleteSelectChar always gets start ≤ end: start 8 and end 3 become 11 and 3,
        // then 11 and 8, then 3 and 8.
        if (startCaret > endCaret) {
            startCaret = startCaret ^ endCaret;
            endCaret = startCaret ^ endCaret;
            startCaret = startCaret ^ endCaret;
        }
        paraGraphTool.deleteSelectChar(currentParaGraph, startCaret, endCaret);
        undoList.add(currentParaGraph);
        // The selection is cleared before the caret is re-read, so later keystrokes act at the
        // caret rather than on the deleted range.
        cleanRectInfo();
        currentCaret = paraGraphTool.getCurrentCaret(currentParaGraph);
        return false;
    }

    /**
     * 粘贴
     */
    public void pasteContent(String content) {
        // Inserts the clipboard text at the caret character by character with the same font choice
        // as typing; unlike paraInsertChar it does not remove a selection first.
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (pdfView == null || pdfDocument == null) {
                    return;
                }
                if (currentParaGraph == 0 || currentCaret < 0) {
                    return;
                }
                Const.IsEdited = true;
                List<PDFFolderFont> pdfFolderFonts = pdfView.getPdfFolderFonts();
                long nativeDocInstance = pdfDocument.getNativeDocInstance();
                for (char c : content.toCharArray()) {
                    if (currentFolderFont != null) {
                        LogTool.d(TAG, "插入设置好的字体");
                        paraGraphTool.insertCharS(pdfFolderFonts, nativeDocInstance, currentParaGraph,
                                currentCaret, currentFolderFont, c);
                    } else {
                        LogTool.d(TAG, "插入默认字体");
                        paraGraphTool.insertCharS(pdfFolderFonts, nativeDocInstance, currentParaGraph,
                                currentCaret, currentCaretFont, c);
                    }
                    currentCaret = paraGraphTool.getCurrentCaret(currentParaGraph);
                }
                undoList.add(currentParaGraph);
                PDFCoreTool.getInstance().generateContentPage(pdfDocument, page);
                PDFPage selectPageInfo = PDFCoreTool.getInstance().getSelectPageInfo(pdfDocument, page, false);

                Const.EditPages.put(selectPageInfo.nativePagesPtr, page);
                refreshCursorPosition();
            }
        });
    }

    /**
     * 全选
     */
    public void selectAll() {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                // Edit mode is switched on even when the method then returns early.
                editMode = true;
                if (currentParaGraph == 0 || pdfView == null || pdfView.pdfLayoutManager == null) {
                    return;
                }
                // Locals shadow the fields, so the stored selection changes only after both ends
                // are known to be valid.
                int startCaret = paraGraphTool.getFirstParaCursor(currentParaGraph);
                int endCaret = paraGraphTool.getLastParaCursor(currentParaGraph);

                if (startCaret < 0 || endCaret < 0) {
                    return;
                }
                EditTextTaskTool.this.startCaret = startCaret;
                EditTextTaskTool.this.endCaret = endCaret;
                SizeF size = pdfView.pdfLayoutManager.pageSizes.get(page);
                long handler = PDFCoreTool.getInstance().getRenderMatrix(pdfDocument, page, 0, 0, (int) size.getWidth(), (int) size.getHeight());
                // End point geometry for both handles is computed with one matrix, built at the
                // unzoomed page size like the other caret lookups.
                startCaretPosition = paraGraphTool.getCaretPosition(currentParaGraph, startCaret, handler);
                endCaretPosition = paraGraphTool.getCaretPosition(currentParaGraph, endCaret, handler);

                loadSelectCaretBox(startCaret, endCaret);
            }
        });
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }


    /**
     * Page-space points; use getCaretPositionScreen for view coordinates.
     */
    public List<PointF> getCaretPosition() {
        return caretPosition;
    }

    public List<PointF> getCaretPositionScreen() {
        // Converts the stored caret points to view coordinates with the current zoom and scroll.
        return CommonTool.getInstance().getScreenPoint(caretPosition, pdfView);
    }

    /**
     * Both callbacks are delivered on the UI thread, because every caller posts them through
     * pdfView.
     */
    public interface CursorInfoListener {
        void showCurrentFontInfo(PDFFont currentCaretFont);

        void showCursorInScreen(List<PointF> caretPoints);
    }

    /**
     * One listener at a time; a new call replaces the previous one.
     */
    public void setFontInfoListener(CursorInfoListener cursorInfoListener) {
        this.cursorInfoListener = cursorInfoListener;
    }

    /**
     * 显示操作窗口
     *
     * @param render
     * @param x
     * @param y
     * @param type
     */
    public void showOperateWindow(PDFView render, int x, int y, EditTextWindow.Type type) {
        // Creates the popup on first use, then either shows it or moves the window already on
        // screen, so repeated calls never open a second window.
        if (render == null) {
            return;
        }
        if (editTextWindow == null) {
            editTextWindow = new EditTextWindow(render);
        }
        if (!editTextWindow.isShowing()) {
            LogTool.d(TAG, "showPauseText show");
            editTextWindow.show(render, x, y, type);
        } else {
            LogTool.d(TAG, "showPauseText update");
            editTextWindow.update(render, x, y, type);
        }
    }

    /**
     * Tests the touch against the paragraph's view rectangle without inflation, widened only by
     * outLine; null when no paragraph is outlined.
     */
    public PointF getPointInRange(float x, float y) {
        RectF currentRectF = getCurrentRectF(false);
        if (currentRectF == null) {
            return null;
        }
        return CommonTool.getInstance().getPointInRange(pdfView, x, y, currentRectF, outLine);
    }

    /**
     * 选中字符集合移动时候调用
     *
     * @param render
     * @param startX
     * @param startY
     * @param endX
     * @param endY
     */
    public void getSelectBox(PDFView render, final float startX, final float startY, final float endX, final float endY) {
        // Updates the selection while the user drags: both points are tested against the
        // paragraph's rectangle, mapped to page units and turned into caret indices. A drag that
        // gives the same pair as before returns early, which avoids rebuilding the highlight on
        // every move event.
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (currentParaGraph == 0) {
                    return;
                }
                PointF startRange = getPointInRange(startX, startY);
                PointF endRange = getPointInRange(endX, endY);
                if (startRange == null || endRange == null) {
                    return;
                }
                PointF first = CommonTool.getInstance().getScreenToPdfPoint(render, page, startRange.x, startRange.y);
                //计算起始点信息
                PointF second = CommonTool.getInstance().getScreenToPdfPoint(render, page, endRange.x, endRange.y);
                //计算结束点信息
                if (first == null || second == null) {
                    return;
                }
                int startCaret = paraGraphTool.getCaretAt(currentParaGraph, first.x, first.y);
                LogTool.d(TAG, "startCaret " + EditTextTaskTool.this.startCaret);
                int endCaret = paraGraphTool.getCaretAt(currentParaGraph, second.x, second.y);
                LogTool.d(TAG, "endCaret " + EditTextTaskTool.this.endCaret);
                // A point that maps to no caret leaves the previous selection unchanged.
                if (startCaret < 0 || endCaret < 0) {
                    return;
                }
                if (startCaret == EditTextTaskTool.this.startCaret && endCaret == EditTextTaskTool.this.endCaret) {
                    return;
                }
                EditTextTaskTool.this.startCaret = startCaret;
                SizeF size = render.pdfLayoutManager.pageSizes.get(EditTextTaskTool.this.page);
                long handler = PDFCoreTool.getInstance().getRenderMatrix(pdfDocument, EditTextTaskTool.this.page, 0, 0,
                        (int) size.getWidth(), (int) size.getHeight());
                // Each handle gets its own caret geometry so the two ends can be drawn separately;
                // the matrix is released after both lookups.
                startCaretPosition = paraGraphTool.getCaretPosition(currentParaGraph, EditTextTaskTool.this.startCaret, handler);
                //计算起始点位置
                EditTextTaskTool.this.endCaret = endCaret;
                endCaretPosition = paraGraphTool.getCaretPosition(currentParaGraph, EditTextTaskTool.this.endCaret, handler);
                PDFCoreTool.getInstance().releaseMatrix(handler);
                //计算终止点位置
                loadSelectCaretBox(EditTextTaskTool.this.startCaret, EditTextTaskTool.this.endCaret);
            }

        });
    }

    /**
     * 点击选择段落，并显示操作窗口
     */
    public void getSelectPara(PDFView render, float x, float y) {
        // Hit-tests a tap for a paragraph and, on the UI thread, either shows the operate window
        // next to it or clears all editing state. pdfView is assigned before posting so that
        // methods called while the task is still pending already see this view.
        pdfView = render;
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (render == null || render.pdfLayoutManager == null) {
                    return;
                }
                float moveX = Math.abs(render.getCurrentXOffset());
                float moveY = Math.abs(render.getCurrentYOffset());
                pdfDocument = render.pdfLayoutManager.getPdfDocument();
                if (render.isSwipeVertical()) {
                    page = render.pdfLayoutManager.getPageAtOffset(moveY + y, render.getZoom());
                } else {
                    page = render.pdfLayoutManager.getPageAtOffset(moveX + x, render.getZoom());
                }
                render.setSelectPage(page);
                PointF point = CommonTool.getInstance().getScreenToPdfPoint(render, page, x, y);
                if (point != null) {
                    SizeF size = render.pdfLayoutManager.pageSizes.get(page);
                    long handler = PDFCoreTool.getInstance().getRenderMatrix(pdfDocument, page, 0, 0,
                            (int) size.getWidth(), (int) size.getHeight());
                    // Returns a pair of the paragraph rectangle in page units and the paragraph
                    // handle as a Long; both are stored as the new current paragraph.
                    Object[] paraEditorPoint = paraGraphTool.getParaEditorPoint(pdfDocument, page, point.x, point.y, handler);
                    currentRectF = (RectF) paraEditorPoint[0];
                    currentParaGraph = (Long) paraEditorPoint[1];
                } else {
                    // When the tap cannot be mapped, an empty rectangle is stored while
                    // currentParaGraph keeps its old value; the empty rectangle then sends the UI
                    // step to cleanInfo, which resets the paragraph.
                    currentRectF = new RectF();
                }
                if (BackgroundThread.running) {
                    render.post(new Runnable() {
                        @Override
                        public void run() {
                            render.redraw();
                            // Uses the inflated rectangle so the window sits just outside the
                            // paragraph's enlarged touch area.
                            RectF surfaceRect = getCurrentRectF(true);
                            if (currentRectF != null && !currentRectF.isEmpty() && surfaceRect != null
                                    && !surfaceRect.isEmpty()) {
                                if (editTextWindow == null) {
                                    editTextWindow = new EditTextWindow(render);
                                }
                                // The window goes at the rectangle's right edge; its y is the
                                // rectangle top plus the current y offset plus half the window
                                // height.
                                showOperateWindow(render, (int) (surfaceRect.left + surfaceRect.width()),
                                        (int) (surfaceRect.top + render.getCurrentYOffset() + editTextWindow.getmHeight() / 2),
                                        EditTextWindow.Type.normal);
                            } else {
                                dismissOperateWindow();
                                cleanInfo();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 设置光标位置，并设置光标附近集合信息
     *
     * @param start
     * @param end
     */
    public void loadSelectCaretBox(int start, int end) {
        // Builds the highlight for a range and moves the caret to its end. A reversed range is
        // swapped and flips changeCaret. A single caret is widened to one character: start 0 gives
        // [0,1]; a start equal to the last cursor, e.g. 5 of 5, gives [4,5]; any other start s
        // gives [s, s+1].
        int startLoad = start;
        int endLoad = end;
        if (start < 0 || end < 0) {
            return;
        }
        if (start > end) {
            changeCaret = !changeCaret;
            startLoad = end;
            endLoad = start;
        } else if (start == end) {
            // end is reused here to hold the paragraph's last cursor, so the checks below compare
            // start with the paragraph end, not with the original end.
            end = paraGraphTool.getLastParaCursor(currentParaGraph);
            if (start == 0) {
                startLoad = start;
                endLoad = start + 1;
            } else if (start == end) {
                startLoad = start - 1;
                endLoad = start;
            } else {
                startLoad = start;
                endLoad = start + 1;
            }
        }
        SizeF size = pdfView.pdfLayoutManager.pageSizes.get(page);
        selectCharPage = page;
        long handler = PDFCoreTool.getInstance().getRenderMatrix(pdfDocument, page, 0, 0, (int) size.getWidth(), (int) size.getHeight());
        // The highlight rectangles are in page units for selectCharPage, computed with a matrix at
        // the unzoomed page size.
        selectCharRect = paraGraphTool.getSelectRect(currentParaGraph, startLoad, endLoad, handler);
        LogTool.d(TAG, "selectCharRect " + selectCharRect);
        PDFCoreTool.getInstance().releaseMatrix(handler);
        // The haptic fires once, and isfirstSelect is cleared on the UI thread after it, so later
        // drag updates of the same selection stay silent.
        if (pdfView != null && isfirstSelect) {
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    pdfView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                    isfirstSelect = false;
                }
            });
        }
        // The caret goes to the end of the highlighted range, which also keeps text input active
        // for typing over the selection.
        editSelectParaGraph(endLoad);
    }

    public void cleanRectInfo() {
        //清除所有选中和操作指针
        if (selectCharRect != null) {
            selectCharRect.clear();
            selectCharPage = 0;
            startCaret = endCaret = -1;
            isfirstSelect = true;
            changeCaret = false;
            if (startCaretPosition != null) {
                startCaretPosition.clear();
            }
            if (endCaretPosition != null) {
                endCaretPosition.clear();
            }
        }
    }

    public boolean isChangeCaret() {
        return changeCaret;
    }

    public void setChangeCaret(boolean changeCaret) {
        this.changeCaret = changeCaret;
    }

    public List<PointF> getStartCaretPosition() {
        return startCaretPosition;
    }

    public List<PointF> getEndCaretPosition() {
        return endCaretPosition;
    }

    /**
     * Reports a selection when either stored caret is above 0 or any highlight rectangle exists.
     */
    public boolean hasSelect() {
        if (startCaret > 0 || endCaret > 0 || (selectCharRect != null && selectCharRect.size() > 0)) {
            return true;
        }
        return false;
    }

    public void setIsfirstSelect(boolean isfirstSelect) {
        this.isfirstSelect = isfirstSelect;
    }

    /**
     * @param editInfo 是否扩大范围
     * @return 当前的rect信息
     */
    public RectF getCurrentRectF(boolean editInfo) {
        // Maps currentRectF from page units to view coordinates: inflate by inflateValue when
        // editInfo is true, scale by zoom, then add the page offset along the scroll axis and the
        // secondary offset across it. Vertical example: left 10, top 20, zoom 2, offsetX 0,
        // offsetY 1000 gives left 20, top 1040. Horizontal scrolling swaps which offset goes on x
        // and y.
        RectF surfaceRect = null;
        if (pdfView != null && pdfView.pdfLayoutManager != null) {
            float zoom = pdfView.getZoom();
            float offsetY = pdfView.pdfLayoutManager.getPageOffset(page, zoom);
            float offsetX = pdfView.pdfLayoutManager.getSecondaryPageOffset(page, zoom);
            if (currentRectF != null && !currentRectF.isEmpty()) {

                RectF rectF = Util.inflateRect(currentRectF, editInfo ? inflateValue : 0);

                if (pdfView.isSwipeVertical()) {
                    surfaceRect = new RectF(rectF.left * zoom + offsetX, rectF.top * zoom + offsetY,
                            rectF.right * zoom + offsetX, rectF.bottom * zoom + offsetY);
                } else {
                    surfaceRect = new RectF(rectF.left * zoom + offsetY, rectF.top * zoom + offsetX,
                            rectF.right * zoom + offsetY, rectF.bottom * zoom + offsetX);
                }
            }
        }
        // Called on the result whether or not a rectangle was built; the result is null when there
        // is no view, layout manager or non-empty paragraph rectangle.
        Util.normalRect(surfaceRect);
        return surfaceRect;
    }

    public void showPauseText(PDFView render, float x, float y) {
        // Only posts while BackgroundThread.running is true; the window is placed from
        // DrawEditTextTool's water rectangle and opened in noSelect mode.
        if (BackgroundThread.running) {
            render.post(new Runnable() {
                @Override
                public void run() {
                    RectF waterRect = DrawEditTextTool.getInstance().getWaterRect();

                    if (waterRect != null && !waterRect.isEmpty()) {
                        if (editTextWindow == null) {
                            editTextWindow = new EditTextWindow(render);
                        }
                        float translationY = render.getTranslationY();
                        LogTool.d(TAG, "showPauseText");
                        // translationY is added because transformInputMethod may have shifted the
                        // view up, and the popup must follow the shifted content.
                        showOperateWindow(render, (int) (waterRect.left + waterRect.width()), (int) (waterRect.top + render.getCurrentYOffset() + editTextWindow.getmHeight() / 2 + translationY),
                                EditTextWindow.Type.noSelect);
                    }
                }
            });
        }
    }

    /**
     * Keeps the caret visible above the keyboard. It first scrolls horizontally to centre the
     * caret: cursorX 900 in a 1080-wide view gives x -360. If the content is shorter than the
     * view, it only slides the view up; otherwise it measures the caret against the view height
     * and may scroll first.
     */
    public void transformInputMethod(int top, int inputMethodHeight, int showNum) {
        List<PointF> caretPositionScreen = getInstance().getCaretPositionScreen();
        // The second caret point is used as the reference, so anything other than a two-point list
        // is rejected.
        if (caretPositionScreen == null || caretPositionScreen.size() != 2 || caretPositionScreen.get(1) == null) {
            return;
        }
        if (pdfView == null || pdfView.pdfLayoutManager == null) {
            return;
        }
        float cursorY = Math.abs(caretPositionScreen.get(1).y);
        float cursorX = Math.abs(caretPositionScreen.get(1).x);

        LogTool.d(TAG, "y " + cursorY);
        LogTool.d(TAG, "x " + cursorX);
        float zoom = pdfView.getZoom();
        SizeF scaledPageSize = pdfView.pdfLayoutManager.getScaledPageSize(pdfView.getSelectPage(), zoom);
        boolean swipeVertical = pdfView.isSwipeVertical();
        pdfView.moveTo(-(cursorX - pdfView.getWidth() * 0.5f), pdfView.getCurrentYOffset(), true);
        // Vertical mode compares the whole document length with the view height; horizontal mode
        // compares only the selected page's scaled height.
        if ((swipeVertical && (pdfView.pdfLayoutManager.getDocLen(pdfView.getZoom()) < pdfView.getHeight())) || (!swipeVertical && (scaledPageSize.getHeight() < pdfView.getHeight()))) {
            //文档短于屏幕时只平移视图
            int i = (int) (pdfView.getHeight() - (cursorY + Math.abs(pdfView.getCurrentYOffset())));
            int need = top + inputMethodHeight - showNum;
            if (i < need) {
                pdfView.loadPages();
                pdfView.animate().translationY(-(need - i)).start();
            } else {
                pdfView.loadPages();
            }
        } else {
            // Caret y relative to the visible top; a negative i means the caret lies below the
            // view, so the document is scrolled and the view is shifted by the full need without
            // the comparison.
            float y1 = cursorY - Math.abs(pdfView.getCurrentYOffset());
            int i = (int) (pdfView.getHeight() - y1);
            if (i < 0) {
                //光标在屏幕下方之外，先滚动文档
                pdfView.moveToWithAnimation(true, i + pdfView.getCurrentYOffset() - inputMethodHeight);
                pdfView.animate().translationY(-(top + inputMethodHeight - showNum)).start();
                return;
            }
            // Same need formula as the short-document branch; the view is shifted only when the
            // free space below the caret is smaller.
            int need = top + inputMethodHeight - showNum;
            if (i < need) {
                pdfView.loadPages();
                pdfView.animate().translationY(-(need - i)).start();
            }
        }
    }

    /**
     * 添加段落完成回调
     */
    public interface AddModeListener {
        /**
         * Called from addNewParaGraph on BackgroundThread, before the new paragraph exists;
         * implementations that touch views must post to the UI thread themselves.
         */
        void addParagraphComplete();
    }
}
