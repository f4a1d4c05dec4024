package com.solvivel.app.net

import io.reactivex.disposables.Disposable

/**
 * desc :返回处理回调
 */
interface ResponseCallBack<T> {
    /**
     * Hands over the subscription so the caller can cancel the request.
     */
    fun onDisposable(d: Disposable)

    /**
     * errorMsg may be null.
     */
    fun onFailure(errorMsg: String?)

    fun onSuccess(response: T)
}
