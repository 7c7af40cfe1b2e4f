/*
 * Singleton 60-second countdown driven by an RxJava interval. startCountDown sets time to 60, and
 * each one-second tick decrements it until the tick that reaches zero disposes the subscription.
 * Callers poll getTime for the remaining seconds. stopCountDown cancels early and resets the time
 * to zero.
 */
package com.vallenia.manager;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * 功能描述：倒计时管理
 */

public class CountDownManager {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile CountDownManager mInstance;
    private Disposable disposable;
    private int time = 0;
    private CountDownManager() {
    }
    public static CountDownManager getInstance() {
        if (mInstance == null) {
            synchronized (CountDownManager.class) {
                if (mInstance == null) {
                    mInstance = new CountDownManager();
                }
            }
        }
        return mInstance;
    }

    //开始倒计时
    public void startCountDown(){
        time = 60;
        disposable = Observable.interval(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        time--;
                        if (time == 0) {
                            // Disposing on the tick that reaches 0 stops further ticks, so time
                            // rests at 0 instead of going negative.
                            disposable.dispose();//停止发射数据
                        }
                    }
                });
    }

    public int getTime() {
        return time;
    }

    //停止倒计时
    public void stopCountDown(){
        // Only an active subscription is cancelled; after a natural finish the handle is already
        // disposed and time is already 0.
        if(disposable != null && !disposable.isDisposed()){
            disposable.dispose();
            disposable = null;
            time = 0;
        }
    }
}
