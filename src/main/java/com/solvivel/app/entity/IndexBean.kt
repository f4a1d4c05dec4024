package com.solvivel.app.entity

class IndexBean {
    var img: String? = null
    var title: String? = null
    var url: String? = null

    /**
     * 2 opens url in WebViewActivity; any other value opens it through ACTION_VIEW.
     */
    var target: Int = 0
}
