/*
 * Singleton uncaught-exception handler: init installs it as the process default and keeps whatever
 * handler was there before. On a crash it logs the thread name and the throwable, then passes both
 * on to the earlier handler.
 */
package com.vallenia.utils;

import android.content.Context;
import android.util.Log;

//未捕获异常：记录日志后交给系统默认的处理器
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Without this check, a second init would store this same object as defaultHandler, and a
        // crash would then call itself again and again until the stack overflows.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.e("CrashHandler", "crash in " + t.getName(), e);
        // Passing the crash on lets the earlier handler finish handling it; if there was none, the
        // exception is only logged here.
        if (defaultHandler != null) defaultHandler.uncaughtException(t, e);
    }
}
