/*
 * A document's title and url, each null until it is set or parsed.
 */
package com.solvivel.app.entity

class DocumentBean {
    var title: String? = null
    var url: String? = null
}
