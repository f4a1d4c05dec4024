/*
 * Adapts an RxJava Observer to a ResponseCallBack: the subscription goes to the callback at the
 * start, the first value goes to onSuccess, and an error's message goes to onFailure. The
 * subscription is disposed after the first value, on error and on completion, so it fits
 * single-response requests; with no callback, only the disposal happens.
 */
package com.solvivel.app.net;

import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

public class BaseObserver<T> implements Observer<T> {

    private ResponseCallBack responseCallBack;
    private Disposable mDisposable;

    public BaseObserver(ResponseCallBack responseCallBack) {
        this.responseCallBack = responseCallBack;
    }

    public BaseObserver() {
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        //请求事件的开始会在此方法进行回调
        mDisposable = d;
        if (responseCallBack != null) {
            responseCallBack.onDisposable(d);
        }
    }

    @Override
    public void onNext(T t) {
        //请求成功会在此方法进行回调
        if (responseCallBack != null) {
            responseCallBack.onSuccess(t);
        }

        cancelDisposable();
    }

    @Override
    public void onError(@NonNull Throwable e) {
        //请求失败会在此方法进行回调
        Log.i("TAG", "Throwable: "+e.toString());
        cancelDisposable();
        if (responseCallBack != null) {
            // The message passed on may be null when the throwable carries none.
            responseCallBack.onFailure(e.getMessage());
        }
    }

    @Override
    public void onComplete() {
        //请求事件结束会在此方法进行回调
        cancelDisposable();
    }

    /**
     * 取消注册
     */
    private void cancelDisposable() {
        if (null == mDisposable) {
            return;
        }
        if (!mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

}
