/*
 * Receives a request's outcome: its disposable, an error message, or the parsed response.
 */
package com.solvivel.app.net

import io.reactivex.disposables.Disposable

/**
 * desc :返回处理回调
 */
abstract class ResponseCallBack<T> {
    abstract fun onDisposable(d: Disposable)

    abstract fun onFailure(errorMsg: String?)

    abstract fun onSuccess(response: T?)
}
