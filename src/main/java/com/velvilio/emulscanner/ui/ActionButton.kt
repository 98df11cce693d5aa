/*
 * Pairs each action with a string resource for its label and a drawable resource for its icon,
 * both referenced through the generated R class. Delete and Remove share the same trash icon but
 * use separate strings.
 */
package com.velvilio.emulscanner.ui

import com.velvilio.emulscanner.R

enum class ActionButton(val textRes:Int, val imageRes :Int) {
    Export(R.string.button_export, R.drawable.ico_export_white),
    Clipboard(R.string.button_clipboard, R.drawable.ico_clipboard_white),
    Send(R.string.button_sendtext, R.drawable.ico_arrowtopc_white),
    Delete(R.string.button_delete, R.drawable.ico_trash_white),
    Goback(R.string.button_goback, R.drawable.ico_back_white),
    Continuous(R.string.button_continuous, R.drawable.ico_continous_white),
    Archive(R.string.button_archive, R.drawable.ico_tray_arrow_white),
    Collection(R.string.button_favorite, R.drawable.ico_star_white),
    Remove(R.string.button_remove, R.drawable.ico_trash_white)
}
