/*
 * Opens the system share chooser for a plain-text message.
 */
package com.lannorel.pdf.utils.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IntentTool {

    /**
     * 分享文字
     */
    public static void shareMsg(String msg, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        Intent chooser = Intent.createChooser(intent, null);
        // Android throws when an activity is started from a non-Activity context without
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
