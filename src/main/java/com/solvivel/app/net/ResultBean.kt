/*
 * Holds the server's code, msg and untyped data. getData and getArrayData turn data back into JSON
 * and parse it into the requested class or list.
 */
package com.solvivel.app.net

import com.solvivel.app.utils.JSONUtil
import java.util.ArrayList

/**
 * desc :数据返回
 */
class ResultBean<T> {
    var code: Int = 0

    var data: T? = null

    var msg: String = ""

    // 转换成对象
    fun <R> getData(model: Class<R>): R? {
        val json = JSONUtil.toJSONString(data)
        return JSONUtil.parseObject<R>(json, model)
    }

    fun <R> getArrayData(model: Class<R>): ArrayList<R>? {
        val json = JSONUtil.toJSONString(data)
        return JSONUtil.parseArray<R>(json, model)
    }
}
