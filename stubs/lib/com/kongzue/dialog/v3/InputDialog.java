// Stand-in for Kongzue Dialog v3 (com.kongzue.dialog), not served by any registry:
// only the members this app calls.
package com.kongzue.dialog.v3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;

/**
 * An AlertDialog with a text field. A button hands the field's text to its listener and then
 * closes the dialog, unless the listener returns true.
 */
public class InputDialog extends BaseDialog {
    private final CharSequence title, message, okText, cancelText;
    private final EditText editText;
    private OnInputDialogButtonClickListener okListener, cancelListener;

    private InputDialog(AppCompatActivity context, CharSequence title, CharSequence message, CharSequence okText, CharSequence cancelText) {
        super(context);
        this.title = title;
        this.message = message;
        this.okText = okText;
        this.cancelText = cancelText;
        editText = new EditText(context);
        editText.setSingleLine();
    }

    public static InputDialog show(AppCompatActivity context, CharSequence title, CharSequence message, CharSequence okButton, CharSequence cancelButton) {
        InputDialog inputDialog = new InputDialog(context, title, message, okButton, cancelButton);
        inputDialog.show();
        return inputDialog;
    }

    public InputDialog setInputText(String text) {
        editText.setText(text);
        editText.setSelection(editText.length());
        return this;
    }

    public InputDialog setCancelable(boolean cancelable) {
        // This acts straight on the Dialog that show() made, so it works only after show(). The
        // library keeps the setting and applies it when the dialog appears.
        dialog.setCancelable(cancelable);
        return this;
    }

    public InputDialog setOkButton(OnInputDialogButtonClickListener listener) {
        okListener = listener;
        return this;
    }

    public InputDialog setCancelButton(OnInputDialogButtonClickListener listener) {
        cancelListener = listener;
        return this;
    }

    @Override
    protected Dialog createDialog() {
        // The stub always builds a plain platform AlertDialog holding a bare single-line EditText.
        // The library instead draws the input dialog with its own layout, in the style chosen in
        // its settings.
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message).setView(editText)
                .setPositiveButton(okText, null).setNegativeButton(cancelText, null).create();
    }

    @Override
    public void show() {
        super.show();
        AlertDialog alert = (AlertDialog) dialog;
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> onButton(okListener, v));
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> onButton(cancelListener, v));
    }

    private void onButton(OnInputDialogButtonClickListener listener, View v) {
        if (listener == null || !listener.onClick(this, v, editText.getText().toString())) doDismiss();
    }
}
