/*
 * Base fragment with shared helpers: a reusable, non-cancelable loading dialog that shows an image
 * through Glide, a typed lookup on the fragment's root view, and soft-keyboard hiding. showDialog
 * creates and shows the single dialog that dismissDialog later closes.
 */
package com.vallenia.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.vallenia.App;
import com.vallenia.R;

public class BaseFragment extends Fragment {
    protected App mApp = App.getApp();
    private AlertDialog dlg;
    public  SPUtils spUtils = SPUtils.getInstance();

    public void showDialog() {
        // Built once per fragment and reused on later calls.
        if (dlg == null) {
            dlg = new AlertDialog.Builder(getActivity())
                    .create();
        }
        // show() runs before the window setup because an AlertDialog installs its own content when
        // first shown, which would replace a layout set earlier.
        dlg.show();
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_loading_app);
        window.setBackgroundDrawableResource(R.color.transparency);
        // Clearing these flags lets the dialog window take focus and work with the input method.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);


        ImageView imageView = window.findViewById(R.id.loading);
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.load33)
                .skipMemoryCache(true);
        Glide.with(this)
                .load(R.drawable.load33)
                .apply(options)
                .into(imageView);
        // Clears the image on dismiss so the view lets go of the loaded drawable; each call
        // replaces the previous listener.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                imageView.setImageBitmap(null);
                imageView.setBackground(null);
                imageView.setImageDrawable(null);
                imageView.setImageResource(0);

            }
        });

    }
    public void dismissDialog() {
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        if (getView() == null) {
            return null;
        }
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the caller assigns the result; returns null before the view exists.
        return (V) getView().findViewById(id);
    }


    public void hidden() {
        View v = getActivity().getWindow().peekDecorView();
        // Skipped when the decor view does not exist yet or is not attached; any exception, such
        // as when nothing has focus, is swallowed.
        if (null != v && null != v.getWindowToken()) {
            try {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
            }
        }
    }
}
