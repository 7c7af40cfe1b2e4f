/*
 * Mirrors input-method edits into an EditTask while forwarding every call unchanged to the wrapped
 * InputConnection, so the text field and the edit task receive the same typing. TempText holds the
 * composing text that the task already contains. setComposingRegion seeds it from the field, and
 * setComposingText grows, shrinks or replaces it in the task. commitText swaps it for the final
 * text and then clears it, as finishComposingText also does. Every task call is skipped while no
 * EditTask has been set.
 */
package com.lannorel.pdf.utils;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import com.lannorel.pdf.tools.task.EditTask;
import com.lannorel.pdf.utils.tool.LogTool;
import com.lannorel.pdf.view.otherview.PdfEditText;

public class PDFInputConnection extends InputConnectionWrapper {
    private static final String TAG = "PDFInputConnection";
    private PdfEditText editText;
    /**
     * Set only by setComposingRegion, and ordered so that start is never greater than end.
     */
    private int composingRegionStart, composingRegionEnd;
    private long oldTimeDelete;
    /**
     * Composing text already inserted into the edit task; its length is how many characters the
     * next replacement overwrites, and empty means nothing is being composed.
     */
    private String TempText = "";
    private EditTask editTask;

    public PDFInputConnection(PdfEditText editText, InputConnection target, boolean mutable) {
        super(target, mutable);
        this.editText = editText;
    }

    @Override
    public boolean commitCompletion(CompletionInfo text) {
        LogTool.d(TAG, "commitCompletion: " + text);
        return super.commitCompletion(text);
    }

    @Override
    public boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
        LogTool.d(TAG, "commitContent: ");
        return super.commitContent(inputContentInfo, flags, opts);
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        LogTool.d(TAG, "commitText: " + text + " newCursorPosition " + newCursorPosition);
        // A lone line break becomes a new paragraph line rather than inserted text; an empty
        // commit reaches neither branch, so the task is left untouched.
        if (text.equals("\n")) {
            if (editTask != null) {
                editTask.paraNewLineChar();
            }
        } else if (text.length() > 0) {
            String current = text.toString();
            if (current.contains("\n")) {
                LogTool.d(TAG, "commitText: 插入的文字包含换行符");
                // The -1 limit keeps trailing empty pieces, so "ab\n" gives ["ab", ""]: "ab" is
                // inserted, then one new line is added, and the empty piece inserts nothing, so
                // every line break is kept.
                String[] lines = current.split("\n", -1);
                LogTool.d(TAG, "commitText: 插入的文字包含换行符 拆分内容 " + lines.length);
                for (int i = 0; i < lines.length; i++) {
                    if (editTask != null) {
                        if (i > 0) {
                            editTask.paraNewLineChar();
                        }
                        if (lines[i].length() > 0) {
                            editTask.paraInsertChar(lines[i]);
                        }
                    }
                }
            } else if (TempText.length() > 0) {
                // The composing text is already in the task, so committing the same string needs
                // no change; a different string, e.g. TempText "ni" and commit "你", replaces the
                // last 2 characters with it.
                if (!TempText.equals(text.toString())) {
                    if (editTask != null) {
                        editTask.replaceComposingTextNew(TempText.length(), text.toString());
                    }
                }
            } else {
                if (editTask != null) {
                    editTask.paraInsertChar(text.toString());
                }
            }
        }
        // Any commit ends composition, so the next setComposingText starts from an empty TempText.
        TempText = "";
        return super.commitText(text, newCursorPosition);
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        LogTool.d(TAG, "deleteSurroundingText: beforeLength " + beforeLength + " afterLength " + afterLength);
        //更新上次的键盘事件触发时间
        oldTimeDelete = System.currentTimeMillis();
        if (editTask != null) {
            //多文字删除
            int length = Math.abs(beforeLength - afterLength);
            if (length > 0) {
                editTask.deleteRangeTextNew(length);
            }
        }

        return super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public boolean finishComposingText() {
        LogTool.d(TAG, "finishComposingText: ");
        TempText = "";
        return super.finishComposingText();
    }

    public EditTask getEditTask() {
        return editTask;
    }

    public String getTempText() {
        return TempText;
    }

    @Override
    public boolean performEditorAction(int editorAction) {
        LogTool.d(TAG, "performEditorAction: " + "editorAction");
        return super.performEditorAction(editorAction);
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        LogTool.d(TAG, "sendKeyEvent: " + event.getKeyCode() + " keyAction" + event.getAction());
        // 1 is KeyEvent.ACTION_UP, so each key press reaches the task once, on release; other keys
        // and actions are only forwarded.
        if (event.getAction() == 1) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DEL:
                    oldTimeDelete = System.currentTimeMillis();
                    if (editTask != null) {
                        editTask.paraDeleteChar();
                    }
                    LogTool.d(TAG, "sendKeyEvent: DEL1");
                    break;
                case KeyEvent.KEYCODE_ENTER:
                    if (editTask != null) {
                        editTask.paraNewLineChar();
                    }
                    LogTool.d(TAG, "sendKeyEvent: enter");
                    break;
            }
        }
        return super.sendKeyEvent(event);
    }

    @Override
    public boolean setComposingRegion(int start, int end) {
        LogTool.d(TAG, "setComposingRegion: start " + start + " end " + end);
        // Input methods may pass the region in either order; the char array length is end minus
        // start.
        composingRegionStart = Math.min(start, end);
        composingRegionEnd = Math.max(start, end);
        char[] chars = new char[composingRegionEnd - composingRegionStart];

        try {
            editText.getEditableText().getChars(composingRegionStart, composingRegionEnd, chars, 0);
            TempText = new String(chars);
        } catch (IndexOutOfBoundsException e) {
            LogTool.d(TAG, "editText.getEditableText().getChars: " + composingRegionStart + " " + composingRegionEnd);
        }
        LogTool.d(TAG, "setComposingRegion: temp: " + TempText);

        return super.setComposingRegion(start, end);
    }

    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        if (text.length() > 0) {
            // Longer text replaces the old composing length with the new string, e.g. "ni" to
            // "nih" overwrites 2 characters with "nih". Shorter text removes one character, e.g.
            // "nih" to "ni". Equal length changes nothing in the task but still updates TempText.
            if (text.length() > TempText.length()) {
                LogTool.d(TAG, "TempText " + TempText);
                LogTool.d(TAG, "text " + text.toString());
                if (editTask != null) {
                    editTask.replaceComposingTextNew(TempText.length(), text.toString());
                }
            } else if (text.length() < TempText.length()) {
                if (editTask != null) {
                    editTask.paraDeleteChar();
                }
            }
            TempText = text.toString();
            LogTool.d(TAG, "setComposingText: >0" + text + " newCursorPosition " + newCursorPosition);
        } else {
            // Empty composing text removes one character from the task and ends composition.
            if (editTask != null) {
                editTask.paraDeleteChar();
            }
            TempText = "";
            LogTool.d(TAG, "setComposingText: <=0" + text + " newCursorPosition " + newCursorPosition);
        }
        return super.setComposingText(text, newCursorPosition);
    }

    public void setEditTask(EditTask editTask) {
        this.editTask = editTask;
    }

    /**
     * Lets outside code reset or seed the composing text that the next replacement overwrites.
     */
    public void setTempText(String tempText) {
        TempText = tempText;
    }
}
