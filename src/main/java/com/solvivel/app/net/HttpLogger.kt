package com.solvivel.app.net

import android.text.TextUtils
import android.util.Log
import com.solvivel.app.utils.decodeUnicode
import com.solvivel.app.utils.formatJson
import okhttp3.logging.HttpLoggingInterceptor

class HttpLogger : HttpLoggingInterceptor.Logger {

    // One buffer per thread: OkHttp logs each exchange on the thread that runs it, so exchanges
    // running at the same time don't mix.
    private val mMessage = object : ThreadLocal<StringBuffer>() {
        override fun initialValue() = StringBuffer()
    }

    override fun log(message: String) {
        var message = message
        if (TextUtils.isEmpty(message)) {
            return
        }

        if (message.startsWith("--> ")
            && !message.startsWith("--> END")
        ) { //请求的开始行
            // A new request line starts a fresh block, dropping anything left from an earlier
            // exchange.
            mMessage.get().setLength(0)
        }

        if (message.startsWith("{") && message.endsWith("}")
            || message.startsWith("[") && message.endsWith("]")
        ) { //转unicode 问题解决
            // JSON bodies are Unicode-decoded and then pretty-printed before they are buffered.
            message = decodeUnicode(message)
            message =
                formatJson(message) //{} [] formateJSONStr
        }

        mMessage.get().append(message + "\n")

        // The whole exchange is written as one log entry.
        if (message.startsWith("<-- END HTTP")) { //请求的结束符号
            Log.i("ApiLog", mMessage.get().toString())
        }

    }
}
