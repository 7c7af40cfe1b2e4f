/*
 * Opens the bottom-sheet panels for the markup, pencil, marker pen, text and eraser annotation
 * tools, the full-screen note editor, and the input dialog that sets the annotation author name.
 * Every method builds its view, hands it to a dialog from the kongzue dialog library, and shows it
 * at once. Each tool panel and each note editor resets the shared AnnotationTaskTool singleton
 * through clean() when it closes. A note editor first compares the edited text with the starting
 * content and, only if they differ, writes it back through the same singleton. Two helpers read
 * the display size in pixels from the WindowManager.
 */
package com.vallenia.widget.menu.annot;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannorel.pdf.model.annotate.AnnotateCommonInfo;
import com.lannorel.pdf.tools.task.annotation.AnnotationTaskTool;
import com.lannorel.pdf.utils.AnnotationMode;
import com.lannorel.pdf.utils.PDFViewPreferenceUtil;
import com.lannorel.pdf.utils.tool.LogTool;
import com.lannorel.pdf.view.PDFView;
import com.vallenia.R;
import com.vallenia.utils.MyUtils;
import com.vallenia.widget.menu.AnnotationMenu;
import com.vallenia.widget.menu.annot.markup.annote.AnnotateEraserView;
import com.vallenia.widget.menu.annot.markup.annote.AnnotateMarkUpView;
import com.vallenia.widget.menu.annot.markup.annote.AnnotationMarkerPenView;
import com.vallenia.widget.menu.annot.markup.annote.AnnotationPencilView;
import com.vallenia.widget.menu.annot.markup.annote.AnnotationTextView;
import com.vallenia.widget.menu.annot.note.NoteView;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnShowListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.CustomDialog;
import com.kongzue.dialog.v3.FullScreenDialog;
import com.kongzue.dialog.v3.InputDialog;

import java.util.concurrent.Callable;

public class AnnotationDialogTool {

    /**
     * Tag for every log call in this class; it takes the simple name of AnnotationTaskTool, so
     * these log lines appear under that class name.
     */
    private static final String TAG = AnnotationTaskTool.class.getSimpleName();


    /**
     * Shows a non-cancelable input dialog, prefilled with the stored author name, that writes the
     * entered name to the PDF view preferences.
     */
    public static void changeAuthorAnnotation(AppCompatActivity context) {
        String authorName = PDFViewPreferenceUtil.getAnnotateAuthor(context);
        // A missing or empty stored name is shown as "demo", so the field is never blank when the
        // dialog opens.
        if (TextUtils.isEmpty(authorName)) {
            authorName = "demo";
        }
        InputDialog.show(context, "Author", "Please enter a author name", "yes", "cancel")
                .setInputText(authorName)
                .setCancelable(false)
                .setOkButton(new OnInputDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v, String inputText) {
                        // Only non-empty input is saved; empty input shows a toast and leaves the
                        // stored name as it was.
                        if (!TextUtils.isEmpty(inputText)) {
                            PDFViewPreferenceUtil.putAnnotateAuthor(context, inputText);
                        } else {
                            Toast.makeText(context, "Please enter a suitable name", Toast.LENGTH_SHORT).show();
                        }
                        return false;
                    }
                })
                .setCancelButton(new OnInputDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v, String inputText) {
                        // Cancel always stores "demo", replacing any earlier name: with "Ann"
                        // stored, pressing cancel leaves "demo" in the preferences.
                        PDFViewPreferenceUtil.putAnnotateAuthor(context, "demo");
                        return false;
                    }
                });
    }

    /**
     * Shows the markup tool panel as a full-width sheet that wraps its content and is aligned to
     * the bottom of the screen; the color and mode go into the view's constructor.
     */
    public static void showMarkUpDialog(AppCompatActivity activity, AnnotationMode annotationMode, AnnotationMenu annotationMenu, int color) {

        AnnotateMarkUpView markUpView = new AnnotateMarkUpView(activity, annotationMode, color);
        // The view gets the menu so the panel can act on the annotation menu that opened it.
        markUpView.setAnnotationMenu(annotationMenu);

        int realScreenWidth = getRealScreenWidth(activity);
        int screenHeight = getScreenHeight(activity);


        int dialog_size = Math.min(realScreenWidth, screenHeight);

        CustomDialog.build(activity,
                markUpView
                , new CustomDialog.OnBindView() {
                    @Override
                    public void onBind(CustomDialog dialog, View v) {

                    }
                })
                .setCustomLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setAlign(BaseDialog.ALIGN.BOTTOM)
                .setOnShowListener(new OnShowListener() {
                    @Override
                    public void onShow(BaseDialog baseDialog) {

                        LogTool.d(TAG, "LifecycleCallback show");
                    }
                })
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {

                        LogTool.d(TAG, "LifecycleCallback close");
                        // Runs however the panel closes, so the shared task state is reset after
                        // every markup session.
                        AnnotationTaskTool.getInstance().clean();
                    }
                })
                .show();
    }

    /**
     * Shows the note editor full-screen with the given text and returns the dialog so the caller
     * can dismiss it later. content must not be null, because the dismiss listener calls equals on
     * it.
     */
    public static FullScreenDialog showNoteDialog(AppCompatActivity activity, AnnotationMode annotationMode, String content,
                                                  int color, long pageIndex, long annotIndex) {

        // NoteView's constructor takes annotIndex before pageIndex, the reverse of this method's
        // parameter order.
        NoteView noteView = new NoteView(activity, annotationMode, color, annotIndex, pageIndex);
        noteView.setText(content);

        int realScreenWidth = getRealScreenWidth(activity);
        int screenHeight = getScreenHeight(activity);


        int dialog_size = Math.min(realScreenWidth, screenHeight);

        FullScreenDialog fullScreenDialog = FullScreenDialog.build(activity
                , noteView
                , new FullScreenDialog.OnBindView() {
            @Override
            public void onBind(FullScreenDialog dialog, View root) {
                // The view keeps the dialog it lives in.
                noteView.setDialog(dialog);
                // The complete button is looked up in the dialog's root view. Pressing it runs
                // ClickDone with the page and annotation indexes, then dismisses, which also fires
                // the dismiss listener below.
                TextView viewById = root.findViewById(R.id.note_complete);
                viewById.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        noteView.ClickDone(pageIndex, annotIndex);
                        dialog.doDismiss();

                    }
                });
            }
        })     .setBackgroundColor(color)
                .setOnShowListener(new OnShowListener() {
                    @Override
                    public void onShow(BaseDialog dialog) {

                        LogTool.d(TAG, "LifecycleCallback show");
                        // Hides the soft keyboard after a delay equal to the platform's long
                        // animation time, counted from the moment the dialog reports it is shown.
                        noteView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MyUtils.hideKeyboard(noteView.getEditText());
                            }
                        }, activity.getResources().getInteger(android.R.integer.config_longAnimTime));
                    }
                })
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        String inputText = noteView.getInputText();
                        LogTool.d(TAG, "note " + inputText);
                        LogTool.d(TAG, "note " + content);
                        // The annotation text is written back only when it changed: content "abc"
                        // with input "abc" sends nothing, while input "abd" calls
                        // setAnnotateContent with the mode and "abd".
                        if (!content.equals(inputText)) {
                            AnnotationTaskTool.getInstance().setAnnotateContent(annotationMode, inputText);
                        }

                        // The keyboard is hidden at once, but clean() on the shared task is posted
                        // 200 ms later on the note view, so it runs after this listener returns.
                        MyUtils.hideKeyboard(noteView.getEditText());
                        noteView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AnnotationTaskTool.getInstance().clean();
                            }
                        }, 200);
                    }
                });
fullScreenDialog.setBackgroundColor(color);
        fullScreenDialog.show();
        return  fullScreenDialog;

    }

    /**
     * Same note editor as the method above, plus a Callable run after the dialog closes. It
     * differs in timing: clean() runs at once rather than 200 ms later, and the background color
     * is set once at the end of the builder chain.
     */
    public static FullScreenDialog showNoteDialog(AppCompatActivity activity, AnnotationMode annotationMode, String content, int color, long pageIndex, long annotIndex, Callable function) {

        NoteView noteView = new NoteView(activity, annotationMode, color, annotIndex, pageIndex);
        noteView.setText(content);

        int realScreenWidth = getRealScreenWidth(activity);
        int screenHeight = getScreenHeight(activity);


        int dialog_size = Math.min(realScreenWidth, screenHeight);

        FullScreenDialog fullScreenDialog = FullScreenDialog.build(activity
                , noteView
                , new FullScreenDialog.OnBindView() {
                    @Override
                    public void onBind(FullScreenDialog dialog, View root) {
                        noteView.setDialog(dialog);
                        TextView viewById = root.findViewById(R.id.note_complete);
                        viewById.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Commits the note through the view, then dismisses, which leads
                                // into the dismiss listener and so to the callback.
                                noteView.ClickDone(pageIndex, annotIndex);
                                dialog.doDismiss();

                            }
                        });
                    }
                })
                .setOnShowListener(new OnShowListener() {
                    @Override
                    public void onShow(BaseDialog dialog) {

                        LogTool.d(TAG, "LifecycleCallback show");
                        // Hides the keyboard once the platform's long animation time has passed
                        // after the show callback.
                        noteView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MyUtils.hideKeyboard(noteView.getEditText());
                            }
                        }, activity.getResources().getInteger(android.R.integer.config_longAnimTime));
                    }
                })
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        String inputText = noteView.getInputText();
                        LogTool.d(TAG, "note " + inputText);
                        LogTool.d(TAG, "note " + content);
                        // As in the other variant, only a changed text reaches setAnnotateContent,
                        // and content must not be null.
                        if (!content.equals(inputText)) {
                            AnnotationTaskTool.getInstance().setAnnotateContent(annotationMode, inputText);
                        }

                        LogTool.d(TAG, "LifecycleCallback close");
                        MyUtils.hideKeyboard(noteView.getEditText());
                        // Reset happens before the callback, so the callback sees the shared task
                        // already cleaned.
                        AnnotationTaskTool.getInstance().clean();
                        try {
                            // A null callback is skipped. Any exception it throws is caught here
                            // and not passed on, so dismissal always completes.
                            if (function != null) {
                                function.call();
                            }
                        } catch (Exception e) {
                            e.fillInStackTrace();
                        }

                    }

                })
                .setBackgroundColor(color);
        fullScreenDialog.show();
        return fullScreenDialog;

    }

    /**
     * Shows the pencil tool panel as a bottom-aligned, full-width sheet; the PDF view, mode,
     * annotation info and flag go unchanged into the pencil view.
     */
    public static void showAnnotationPencilDialog(AppCompatActivity activity, PDFView pdfView, AnnotationMode annotationMode, AnnotationMenu annotationMenu, AnnotateCommonInfo userItem, boolean b) {
        AnnotationPencilView annotationPencilView = new AnnotationPencilView(activity, pdfView, annotationMode, userItem, b);
        // Connects the panel to the menu that opened it, as every tool panel here does.
        annotationPencilView.setAnnotationMenu(annotationMenu);

        int realScreenWidth = getRealScreenWidth(activity);
        int screenHeight = getScreenHeight(activity);


        int dialog_size = Math.min(realScreenWidth, screenHeight);

        CustomDialog.build(activity,
                annotationPencilView
                , new CustomDialog.OnBindView() {
                    @Override
                    public void onBind(CustomDialog dialog, View v) {

                    }
                })
                .setCustomLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setAlign(BaseDialog.ALIGN.BOTTOM)
                .setOnShowListener(new OnShowListener() {
                    @Override
                    public void onShow(BaseDialog baseDialog) {

                        LogTool.d(TAG, "LifecycleCallback show");
                    }
                })
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {

                        LogTool.d(TAG, "LifecycleCallback close");
                        // Resets the shared task state when the pencil panel closes.
                        AnnotationTaskTool.getInstance().clean();
                    }
                })
                .show();
    }

    /**
     * Shows the marker pen panel, built the same way as the pencil panel but with
     * AnnotationMarkerPenView.
     */
    public static void showAnnotationMarkerPenDialog(AppCompatActivity activity, PDFView pdfView
            , AnnotationMode annotationMode, AnnotationMenu annotationMenu, AnnotateCommonInfo mAnnotateCommonInfo, boolean b) {
        AnnotationMarkerPenView annotationMarkerPenView = new AnnotationMarkerPenView(activity, pdfView, annotationMode, mAnnotateCommonInfo, b);
        annotationMarkerPenView.setAnnotationMenu(annotationMenu);

        int realScreenWidth = getRealScreenWidth(activity);
        int screenHeight = getScreenHeight(activity);


        int dialog_size = Math.min(realScreenWidth, screenHeight);

        CustomDialog.build(activity,
                annotationMarkerPenView
                , new CustomDialog.OnBindView() {
                    @Override
                    public void onBind(CustomDialog dialog, View v) {

                    }
                })
                .setCustomLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setAlign(BaseDialog.ALIGN.BOTTOM)
                .setOnShowListener(new OnShowListener() {
                    @Override
                    public void onShow(BaseDialog baseDialog) {

                        LogTool.d(TAG, "LifecycleCallback show");
                    }
                })
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {

                        LogTool.d(TAG, "LifecycleCallback close");
                        // Resets the shared task state when the marker pen panel closes.
                        AnnotationTaskTool.getInstance().clean();
                    }
                })
                .show();
    }

    /**
     * Shows the text annotation panel; the local name says marker pen, but the view is an
     * AnnotationTextView.
     */
    public static void showAnnotationTextDialog(AppCompatActivity activity, PDFView pdfView, AnnotationMode annotationMode, AnnotationMenu annotationMenu, AnnotateCommonInfo mAnnotateCommonInfo, boolean b) {

        AnnotationTextView annotationMarkerPenView = new AnnotationTextView(activity, pdfView, annotationMode, mAnnotateCommonInfo, b);
        annotationMarkerPenView.setAnnotationMenu(annotationMenu);

        int realScreenWidth = getRealScreenWidth(activity);
        int screenHeight = getScreenHeight(activity);


        int dialog_size = Math.min(realScreenWidth, screenHeight);

        CustomDialog.build(activity,
                annotationMarkerPenView
                , new CustomDialog.OnBindView() {
                    @Override
                    public void onBind(CustomDialog dialog, View v) {

                    }
                })
                .setCustomLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setAlign(BaseDialog.ALIGN.BOTTOM)
                .setOnShowListener(new OnShowListener() {
                    @Override
                    public void onShow(BaseDialog baseDialog) {

                        LogTool.d(TAG, "LifecycleCallback show");
                    }
                })
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {

                        LogTool.d(TAG, "LifecycleCallback close");
                        // Resets the shared task state when the text panel closes.
                        AnnotationTaskTool.getInstance().clean();
                    }
                })
                .show();
    }


    /**
     * Shows the eraser panel as a bottom sheet; the eraser view is built only from the activity
     * and the mode.
     */
    public static void showEraserDialog(AppCompatActivity activity, PDFView pdfView, AnnotationMode annotationMode, AnnotationMenu annotationMenu) {
        AnnotateEraserView annotationEraserView = new AnnotateEraserView(activity, annotationMode);
        annotationEraserView.setAnnotationMenu(annotationMenu);

        int realScreenWidth = getRealScreenWidth(activity);
        int screenHeight = getScreenHeight(activity);


        int dialog_size = Math.min(realScreenWidth, screenHeight);

        CustomDialog.build(activity,
                annotationEraserView
                , new CustomDialog.OnBindView() {
                    @Override
                    public void onBind(CustomDialog dialog, View v) {

                    }
                })
                .setCustomLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setAlign(BaseDialog.ALIGN.BOTTOM)
                .setOnShowListener(new OnShowListener() {
                    @Override
                    public void onShow(BaseDialog baseDialog) {

                        LogTool.d(TAG, "LifecycleCallback show");
                    }
                })
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {

                        LogTool.d(TAG, "LifecycleCallback close");
                        // Resets the shared task state when the eraser panel closes.
                        AnnotationTaskTool.getInstance().clean();
                    }
                })
                .show();
    }


    //手机的屏幕宽度
    public static int getRealScreenWidth(Context context) {
        // getRealMetrics fills in the full physical display size, including areas taken by system
        // bars, so this width can be larger than the width the app can draw in.
        DisplayMetrics dm = new DisplayMetrics();
        // The context must provide the window service; the result is cast to WindowManager to get
        // the default display.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getRealMetrics(dm);
        return dm.widthPixels;
    }

    //手机的屏幕高度
    public static int getScreenHeight(Context context) {
        // getMetrics gives the size of the area available to the app, which leaves out system
        // decoration such as an on-screen navigation bar, so on such a device this height is
        // smaller than the real height.
        DisplayMetrics dm = new DisplayMetrics();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(dm);
        return dm.heightPixels;
    }

}
