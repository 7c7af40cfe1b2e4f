/*
 * Runs posted tasks on one shared background HandlerThread named pdf, held in static fields.
 * prepareThread must run first: it creates and starts the thread once, builds mHandler on its
 * looper and sets running. post and postDelayed silently drop tasks while running is false.
 * stopTask only blocks new posts, cleanTask also empties the queue, and destroyThread quits the
 * looper and clears both statics.
 */
package com.lannorel.pdf.task;

import android.os.Handler;
import android.os.HandlerThread;

public class BackgroundThread extends HandlerThread {
    private static Handler mHandler;

    private static BackgroundThread mInstance;
    public static boolean running;
    public BackgroundThread() {
        super("pdf", 0);
    }

    /**
     * Needs a prior prepareThread call. After destroyThread, mHandler is null and this call throws
     * NullPointerException.
     */
    public static void cancelTask(Runnable runnable) {
        mHandler.removeCallbacks(runnable);
    }

    public static void cancelTasks() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public static void cleanTask() {
        stopTask();
        mHandler.removeCallbacksAndMessages(null);
    }

    public static void destroyThread() {
        stopTask();
        if (mInstance != null) {
            mInstance.quit();
            mInstance = null;
            mHandler = null;
        }
    }

    public static void post(Runnable runnable) {
        if (running)
            mHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        if (running) {
            mHandler.postDelayed(runnable, delayMillis);
        }
    }

    public static void prepareThread() {
        if (mInstance == null) {
            BackgroundThread mThread = new BackgroundThread();
            mInstance = mThread;
            mThread.start();
            mHandler = new Handler(mInstance.getLooper());
        }
        startTask();
    }

    public static void startTask() {
        running = true;
    }

    public static void stopTask() {
        running = false;
    }
}
