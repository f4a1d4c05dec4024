package com.solvivel.app.utils

import android.content.Context

/**
 * The app's settings in its SharedPreferences: whether the privacy policy was agreed to, and the
 * login vk.
 */
object ConfigSharedPreferenceUitls {
    private const val NAME = "config"
    private const val KEY_FIRST = "float_first"
    private const val KEY_VK = "login_vk"

    private fun prefs(context: Context) = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    /**
     * True once saveFloatFirstConfig has stored that the privacy policy was agreed to.
     */
    fun getFloatFirstConfig(context: Context): Boolean {
        return prefs(context).getBoolean(KEY_FIRST, false)
    }

    fun saveFloatFirstConfig(context: Context) {
        prefs(context).edit().putBoolean(KEY_FIRST, true).apply()
    }

    /**
     * Null when no vk is saved or there is no context.
     */
    fun getLoginVk(context: Context?): String? {
        if (context == null) return null
        return prefs(context).getString(KEY_VK, null)
    }

    fun saveLoginVk(context: Context, vk: String) {
        prefs(context).edit().putString(KEY_VK, vk).apply()
    }

    fun removeLoginVk(context: Context) {
        prefs(context).edit().remove(KEY_VK).apply()
    }
}
