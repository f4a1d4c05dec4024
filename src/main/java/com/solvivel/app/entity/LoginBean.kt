/*
 * Holds one nullable string field, vk, which defaults to null.
 */
package com.solvivel.app.entity

class LoginBean {
    var vk: String? = null
}
