/*
 * Singleton wrapper around the FileDownloader library. startDown builds one task for a URL saved
 * at the given path, forces a fresh download and starts it. Only the completed and error callbacks
 * are forwarded, to the single listener set through setOnDownStatusListen. That listener must be
 * set before a task ends, because the callbacks call it without a null check. pauseDown pauses
 * everything, and clearDown removes the last task's partial file and the library's task records.
 */
package com.vallenia.manager;

import com.blankj.utilcode.util.AppUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;

/**
 * 功能描述：下载管理
 */

public class DownLoadManager {
    /**
     * Holds only the most recently started task; each startDown replaces it.
     */
    BaseDownloadTask baseDownloadTask;
    /**
     * One listener shared by every task started through this manager.
     */
    OnDownStatusListen onDownStatusListen;
    private static volatile DownLoadManager mInstance;
    private DownLoadManager() {
    }
    public static DownLoadManager getInstance() {
        if (mInstance == null) {
            synchronized (DownLoadManager.class) {
                if (mInstance == null) {
                    mInstance = new DownLoadManager();
                }
            }
        }
        return mInstance;
    }

    //启动下载
    public void startDown(String path, String downUrl){

        // setForceReDownload(true) makes the library fetch again even if a finished file already
        // exists at path.
        baseDownloadTask = FileDownloader.getImpl().create(downUrl)
                .setForceReDownload(true)
                .setPath(path)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void blockComplete(BaseDownloadTask task) {
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        // Passes the library's final target path, which is where the file was
                        // written.
                        onDownStatusListen.onSuccess(task.getTargetFilePath());
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        onDownStatusListen.onError(e);
                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                    }
                });
        baseDownloadTask.start();
    }

    //暂停下载
    public void pauseDown(){
        // Pauses every task the library is running, not just baseDownloadTask.
        FileDownloader.getImpl().pauseAll();
    }


    //清除下载
    public void clearDown(){
        if (baseDownloadTask != null) {
            // getTempPath gives the in-progress file the library writes before completion;
            // deleting it discards partial data, and the ignored delete() result means a missing
            // file is harmless.
            File file = new File(FileDownloadUtils.getTempPath(baseDownloadTask.getTargetFilePath()));
            file.delete();
        }
        // Clears the library's stored task data for all tasks, so a later download cannot resume
        // from earlier progress.
        FileDownloader.getImpl().clearAllTaskData();
    }

    //安装APK
    private void installApk(String targetFilePath) {
        File file = new File(targetFilePath);
        AppUtils.installApp(file);
    }

    /**
     * Completion callback: either the saved file path on success or the throwable reported by the
     * library on failure.
     */
    public interface OnDownStatusListen{
        void onSuccess(String targetFilePath);
        void onError(Throwable e);
    }

    public void setOnDownStatusListen(OnDownStatusListen onDownStatusListen) {
        this.onDownStatusListen = onDownStatusListen;
    }
}
