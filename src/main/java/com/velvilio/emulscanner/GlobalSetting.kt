/*
 * Process-wide settings, loaded from preferences once at startup by MainApplication and read by
 * the scanner screen. init restores the host PC type and falls back to Windows, rewriting the
 * preference, when the stored name is not a PcType. It also reads the sound switch and appends one
 * enable flag per scanTypeName entry, each defaulting to true.
 */
package com.velvilio.emulscanner

import com.velvilio.emulscanner.dev.EmulDevice
import com.velvilio.emulscanner.keyinfo.PcType
import com.velvilio.emulscanner.utils.Prefiles

//全局设置
object GlobalSetting {
    var emulDeviceVer = 0
    var emulDevice: EmulDevice? = null
    var emulDeviceStatus = 0
    var policy_enable = false
    var pcType = PcType.Windows
    var soundEnable = true
    var autoSendText = false
    var barcodeScanValid = ArrayList<BarcodeScanValid>()

    fun init() {
        val penum = Prefiles.getString(Constants.PREFS_KB_PCTYPE, PcType.Windows.name)!!
        pcType = try {
            PcType.valueOf(penum)
        } catch (_: Exception) {
            Prefiles.putString(Constants.PREFS_KB_PCTYPE, PcType.Windows.name)
            PcType.Windows
        }

        soundEnable = Prefiles.getBoolean(Constants.PREFS_SCAN_SOUND, true)

        scanTypeName.entries.forEach {
            val valid = Prefiles.getBoolean(Constants.PREFS_SCAN_VALID + it.key, true)
            barcodeScanValid.add(BarcodeScanValid(it.key, valid))
        }
    }
}
