/*
 * Keeps RxJava subscriptions in one lazily created CompositeDisposable so a presenter can cancel
 * them together.
 */
package com.vallenia.base;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

public class BasePresent {
    private CompositeDisposable mCompositeDisposable;
    public void unSubscribe() {
        if (mCompositeDisposable != null) {
            // clear() disposes the current subscriptions but leaves the container usable for later
            // additions.
            mCompositeDisposable.clear();
        }
    }

    public <T> void addSubscribe(Observable<T> observable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        // Subscribes at once; emitted items are ignored and errors are only printed.
        mCompositeDisposable.add(observable.subscribe(new Consumer<T>() {
            @Override
            public void accept(T t) {
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                throwable.printStackTrace();
            }
        }));
    }
}
