/*
 * An EditText whose keyboard input passes through one PDFInputConnection, created at construction
 * and reused for every input connection. onCreateInputConnection points that wrapper at the
 * framework's connection and returns the wrapper. cleanTempText clears both the wrapper's cached
 * text and the field's own text. setEditTask hands an EditTask to the wrapper.
 */
package com.lannorel.pdf.view.otherview;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.lannorel.pdf.tools.task.EditTask;
import com.lannorel.pdf.utils.PDFInputConnection;
import com.lannorel.pdf.utils.tool.LogTool;

//用于编辑的输入框
public class PdfEditText extends AppCompatEditText {

    private PDFInputConnection pdfInputConnection;

    private static final String TAG="PdfEditText";
    public PdfEditText(Context context) {
        super(context);
        init();
    }

    public PdfEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PdfEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Each constructor calls this, so the wrapper exists before any input connection is requested.
     */
    private void init() {
        //仅仅在实例化的时候进行下初始化
        pdfInputConnection=new PDFInputConnection(this,null,true);
    }

    /**
     * 把缓存的text和正常的text都清空
     */
    public void cleanTempText(){
        // getTempText must not return null here, because equals is called on its result.
        if(!pdfInputConnection.getTempText().equals(""))
            pdfInputConnection.setTempText("");

        if(!TextUtils.isEmpty(getText())){
            // Clearing composing text after setText drops any leftover IME composing span.
            setText("");
            clearComposingText();
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Each call gives the same wrapper a fresh framework connection as its target.
        pdfInputConnection.setTarget(super.onCreateInputConnection(outAttrs));
        // Assignment replaces any imeOptions the superclass set with just these two flags, which
        // stop the keyboard from showing its fullscreen extracted editor.
        outAttrs.imeOptions=(EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_NO_FULLSCREEN);
        return pdfInputConnection;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        LogTool.d(TAG, text);
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    public void setEditTask(EditTask task){
        if(pdfInputConnection!=null){
            this.pdfInputConnection.setEditTask(task);
        }
    }
}
