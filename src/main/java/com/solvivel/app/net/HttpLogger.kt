package com.solvivel.app.net

import android.text.TextUtils
import android.util.Log
import com.solvivel.app.utils.decodeUnicode
import com.solvivel.app.utils.formatJson
import okhttp3.logging.HttpLoggingInterceptor

class HttpLogger : HttpLoggingInterceptor.Logger {

    private val mMessage: StringBuffer = StringBuffer()

    override fun log(message: String) {
        var message = message
        if (TextUtils.isEmpty(message)) {
            return
        }

        if (message.startsWith("--> POST")
            || message.startsWith("--> GET")
        ) { //GET POST 请求的
            // A new request line starts a fresh block, dropping anything left from an earlier
            // exchange.
            mMessage.setLength(0)
        }

        if (message.startsWith("{") && message.endsWith("}")
            || message.startsWith("[") && message.endsWith("]")
        ) { //转unicode 问题解决
            // JSON bodies are Unicode-decoded and then pretty-printed before they are buffered.
            message = decodeUnicode(message)
            message =
                formatJson(message) //{} [] formateJSONStr
        }

        mMessage.append(message + "\n")

        // The whole exchange is written as one log entry.
        if (message.startsWith("<-- END HTTP")) { //请求的结束符号
            Log.i("ApiLog", mMessage.toString())
        }

    }
}
