/*
 * Country calling-code entry whose toString gives its name, or empty text when name is missing.
 */
package com.solvivel.app.entity

import android.text.TextUtils

class CountryCodeBean {
    var name: String? = null
    var short_code: String? = null
    var code_number: Int = 0
    var recommend: Int = 0

    override fun toString(): String {
        return if (TextUtils.isEmpty(name)) "" else name!!
    }
}
