/*
 * Builds every UUID the scanner and BluetoothLeService use from a 16-bit code through two helpers,
 * alongside the dongle's command bytes and status bit.
 */
package com.velvilio.emulscanner.ble

import java.util.UUID

/**
 * GATT identifiers. The dongle's own UUIDs (service, command, emulation, status and the report
 * characteristics) and the layouts below are this app's protocol constants, defined only here:
 * they share one 128-bit base and differ in the 16-bit code of the first group.
 * - Emulation value: vid, pid, version, each a little-endian 16-bit word (6 bytes).
 * - Status value: one byte, bit 0 = LED on.
 * - Command value: the command byte, then its arguments (CMD_LED_SWITCH: 1 = on, 0 = off;
 *   0x51: system id bytes 6 and 7).
 * The Device Information ones and the notification descriptor are Bluetooth SIG assigned numbers.
 */
object GattInfo {
    /**
     * The code is added to 0x7e5a0000 and printed as eight hex digits: velvilio(0x0010) begins
     * 7e5a0010. A code above 0xFFFF would change the upper half.
     */
    private fun velvilio(code: Int): UUID = UUID.fromString(String.format("%08x-5645-4c56-494c-494f00000000", 0x7e5a0000 + code))
    /**
     * Fills the standard Bluetooth base UUID: sig(0x180A) gives
     * 0000180a-0000-1000-8000-00805f9b34fb.
     */
    private fun sig(code: Int): UUID = UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", code))

    val CLIENT_SERVICE_VELVILIO: UUID = velvilio(0x0000)
    val CLIENT_CHARACTERISTIC_COMMAND: UUID = velvilio(0x0001)
    val CLIENT_CHARACTERISTIC_EMULATION: UUID = velvilio(0x0002)
    val CLIENT_CHARACTERISTIC_STATUS: UUID = velvilio(0x0003)
    // Report characteristics, named by hid.ReportInfo: an input report is written to its
    // characteristic, an output report (from the PC) arrives as a notification of the same one.
    val CLIENT_CHARACTERISTIC_KEYBOARD: UUID = velvilio(0x0010)
    val CLIENT_CHARACTERISTIC_MOUSE: UUID = velvilio(0x0011)
    val CLIENT_CHARACTERISTIC_GAMEPAD: UUID = velvilio(0x0012)

    /**
     * Sent with one argument byte through bleSetDeviceLedSwitch.
     */
    const val CMD_LED_SWITCH: Byte = 0x50
    const val CMD_SYSTEM_ID: Byte = 0x51
    /**
     * Tested against the first byte of the status value, which BluetoothLeService stores as
     * GlobalSetting.emulDeviceStatus.
     */
    const val STATUS_LED_BIT = 0x01

    // Device Information Service and its characteristics.
    val SERVICE_DEVICE_INFORMATION: UUID = sig(0x180A)
    val CHARACTERISTIC_SYSTEM_ID: UUID = sig(0x2A23)
    val CHARACTERISTIC_MODEL_NUMBER: UUID = sig(0x2A24)
    val CHARACTERISTIC_SERIAL_NUMBER: UUID = sig(0x2A25)
    val CHARACTERISTIC_FIRMWARE_REVISION: UUID = sig(0x2A26)
    val CHARACTERISTIC_HARDWARE_REVISION: UUID = sig(0x2A27)
    val CHARACTERISTIC_SOFTWARE_REVISION: UUID = sig(0x2A28)
    val CHARACTERISTIC_MANUFACTURER_NAME: UUID = sig(0x2A29)
    val CLIENT_CHARACTERISTIC_CONFIG: UUID = sig(0x2902)
}
