/*
 * Returns a new formatter on each call, to the second, in the default locale.
 */
package com.velvilio.emulscanner.utils

import java.text.SimpleDateFormat
import java.util.Locale

object Utils {
    fun dateTimeFormat() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
}
