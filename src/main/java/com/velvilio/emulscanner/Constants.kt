/*
 * Holds shared keys and numbers: preference keys read through Prefiles, string identifiers for
 * actions and extras, request codes, and scan timing. Some values are stored or compared
 * elsewhere, so changing a preference key string loses whatever was saved under the old one.
 */
package com.velvilio.emulscanner

object Constants {
    const val IsLocalPlatform = false

    const val shoplinkchina = "https://store.example/item.htm?id=1"

    const val PREFS_SHOP_LINK = "SHOP_LINK"
    const val PREFS_POLICY_ENABLE = "POLICY_ENABLE"
    const val NOTIFY_DEVICE_EMULATE = "velvilio.ui.notify_device_emulate"
    const val EXTRA_VALUEPARA = "velvilio.ble.config_value_para"
    const val USER_BARCODE_MULTIPLE_INTO = "velvilio.ui.barcode_multiple_into"
    const val USER_BARCODE_MULTIPLE_EXIT = "velvilio.ui.barcode_multiple_exit"
    const val USER_BARCODE_MULTIPLE_SELECT = "velvilio.ui.barcode_multiple_select"
    const val NOTIFY_UPDATE_RESULT = "velvilio.ui.notify_update_result"
    const val NOTIFY_BARCODE_TEXT = "velvilio.ui.notify_barcode_text"

    const val REQ_DEFINED_BLUETOOTH = 403
    const val REQ_DEFINED_BLESCAN = 404
    /**
     * Request code for the gallery permission request in DefinedActivity;
     * onRequestPermissionsResult opens the picker only for this code.
     */
    const val REQ_DEFINED_IMAGE = 400
    const val REQ_DEFINED_ONCE = 401
    const val REQ_DEFINED_CONTINUOUS = 402

    const val REQ_FILE_EXPORT = 412

    const val PREFS_VELVILIO_HARDWARE_VER = "VELVILIO_HARDWARE_VER"
    const val PREFS_VELVILIO_FIRMWARE_VER = "VELVILIO_FIRMWARE_VER"
    const val PREFS_VELVILIO_SERIAL_NUMBER = "VELVILIO_SERIAL_NUMBER"
    const val PREFS_VELVILIO_MODEL_NUMBER = "VELVILIO_MODEL_NUMBER"
    const val PREFS_VELVILIO_ADDRESS = "STICK_ADDRESS"
    const val PREFS_VELVILIO_SYSTEM_ID6 = "VELVILIO_SYSTEM_ID6"
    const val PREFS_VELVILIO_SYSTEM_ID7 = "VELVILIO_SYSTEM_ID7"

    /**
     * Milliseconds DefinedActivity waits before resuming continuous scanning after each handled
     * result.
     */
    const val ContinuousScanInterval = 1200L
    const val PREFS_KB_PCTYPE = "KB_PCTYPE"
    const val PREFS_KB_STYLE = "KB_STYLE"
    const val PREFS_NEWAPP_VERSION = "NEWAPP_VERSION"

    const val PREFS_SCAN_SOUND = "SCAN_SOUND"
    /**
     * Prefix only: GlobalSetting appends a scan type's integer constant to make one key per type.
     */
    const val PREFS_SCAN_VALID = "SCAN_VALID_"
}
