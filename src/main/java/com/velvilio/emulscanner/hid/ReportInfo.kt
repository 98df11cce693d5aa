/*
 * Lists every report the app carries, pairing its ReportType with a dongle characteristic;
 * reportProcessInstance gives each entry its own processor.
 */
package com.velvilio.emulscanner.hid

import com.velvilio.emulscanner.ble.GattInfo
import java.util.UUID

/**
 * The reports an emulated device has (EmulDevice.supportedReports), each with its type and the
 * dongle characteristic that carries it. An input report and the output report of the same kind
 * share one characteristic; HidReport.getReportInfo tells them apart by direction.
 */
enum class ReportInfo(val type: ReportType, val bleuuid: UUID) {
    Keyboard(ReportType.Keyboard, GattInfo.CLIENT_CHARACTERISTIC_KEYBOARD),
    KeyboardLedOut(ReportType.KeyboardOut, GattInfo.CLIENT_CHARACTERISTIC_KEYBOARD),
    Mouse(ReportType.Mouse, GattInfo.CLIENT_CHARACTERISTIC_MOUSE),
    /**
     * The Single and V1 entries repeat the types and characteristics of Keyboard and Mouse, so
     * each one is a separate entry with its own processor.
     */
    SingleKeyboard(ReportType.Keyboard, GattInfo.CLIENT_CHARACTERISTIC_KEYBOARD),
    SingleKeyboardOut(ReportType.KeyboardOut, GattInfo.CLIENT_CHARACTERISTIC_KEYBOARD),
    MouseV1(ReportType.Mouse, GattInfo.CLIENT_CHARACTERISTIC_MOUSE),
    Xbox360(ReportType.GamepadIn, GattInfo.CLIENT_CHARACTERISTIC_GAMEPAD),
    Xbox360Out(ReportType.GamepadOut, GattInfo.CLIENT_CHARACTERISTIC_GAMEPAD),
}
