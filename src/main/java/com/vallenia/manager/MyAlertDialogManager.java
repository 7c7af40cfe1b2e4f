/*
 * Creates confirm-and-cancel alert dialogs and keeps the most recent one per Context so it can be
 * dismissed later. Both create methods build and show a dialog, then store it in map under the
 * given Context, replacing any earlier entry for that Context. remove dismisses the stored dialog
 * of one Context, and dissmissAll dismisses every showing dialog and then empties the map. A
 * single shared instance comes from getInstance.
 */
package com.vallenia.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.ArrayMap;
import android.view.WindowManager;

import java.util.Map;

public class MyAlertDialogManager {

    private static volatile MyAlertDialogManager mInstance;
    /**
     * Reassigned on every create call, so it always holds the last builder; shown dialogs do not
     * depend on it afterwards.
     */
    AlertDialog.Builder builder;
    /**
     * Holds one dialog per Context key and keeps each Context referenced until dissmissAll clears
     * the map.
     */
    Map<Context, AlertDialog> map = new ArrayMap<>();

    private MyAlertDialogManager(){

    }

    public static MyAlertDialogManager getInstance() {
        if (mInstance == null) {
            synchronized (MyAlertDialogManager.class) {
                if (mInstance == null) {
                    mInstance = new MyAlertDialogManager();
                }
            }
        }
        return mInstance;
    }


    public void creatDialog(Context activity,String title,String msg, DialogInterface.OnClickListener onClickListener,DialogInterface.OnClickListener onClickListener2){
         builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("确定", onClickListener);
        // The cancel button always just dismisses; only the confirm button runs the caller's
        // listener.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        map.put(activity,dialog);

    }
    public void creatDialog2(Context activity,String title,String msg, DialogInterface.OnClickListener onClickListener,DialogInterface.OnClickListener onClickListener2,String positiveButtonText,String negativeButtonText){
        builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(positiveButtonText, onClickListener);
        builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

            }
        });
        AlertDialog dialog = builder.create();
        // The window type is set before show so the dialog opens as an overlay window; from
        // Android O on TYPE_APPLICATION_OVERLAY replaces TYPE_PHONE, and either type needs the
        // overlay permission.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
        }
        dialog.show();
        map.put(activity,dialog);

    }
    public void remove(Context activity) {
        if (map != null) {
            // Dismisses only when a dialog is stored and still showing; the entry itself stays in
            // map.
            if (map.get(activity) != null && map.get(activity).isShowing()) {
                map.get(activity).dismiss();
            }
        }
    }

    public void dissmissAll() {
        if (map != null && map.size() > 0) {
            for (Map.Entry<Context, AlertDialog> dialog : map.entrySet()) {
                if (dialog.getValue() != null && dialog.getValue().isShowing()) {
                    dialog.getValue().dismiss();
                }
            }
            // Clearing after the loop rather than inside it avoids changing the map while
            // iterating its entry set.
            map.clear();
        }
    }

}
