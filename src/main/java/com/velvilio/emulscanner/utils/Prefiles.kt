/*
 * Wraps one SharedPreferences file in typed getters and setters; every write goes through apply,
 * so it is saved in the background and reports no result.
 */
package com.velvilio.emulscanner.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's settings file, opened once by MainApplication.
 */
object Prefiles {
    /**
     * Every method reads prefs, so init must run first; otherwise lateinit throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var prefs: SharedPreferences

    fun init(context: Context, name: String, mode: Int) {
        prefs = context.getSharedPreferences(name, mode)
    }

    fun getString(key: String, def: String?): String? = prefs.getString(key, def)

    // A null value removes the key, so the next read gives the default again.
    fun putString(key: String, value: String?) = prefs.edit().apply { if (value == null) remove(key) else putString(key, value) }.apply()

    fun getBoolean(key: String, def: Boolean): Boolean = prefs.getBoolean(key, def)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun getInt(key: String, def: Int): Int = prefs.getInt(key, def)

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()
}
