/*
 * Base URLs whose hosts get the vk header in WebViewActivity.
 */
package com.solvivel.app.base

object Constants{
    const val baseUrl = "https://www.site.example/"
    const val baseUrl_2 = "https://passport.site.example/"
}
