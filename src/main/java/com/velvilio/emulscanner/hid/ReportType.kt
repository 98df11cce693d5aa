/*
 * Enumerates the report kinds; ReportInfo gives each entry one of these, and the processor built
 * for it is chosen by this type.
 */
package com.velvilio.emulscanner.hid

/**
 * The kinds of HID report the dongle carries. The first seven are input reports (to the PC), the
 * Out ones are output reports (from the PC). Undefined marks a usage that no report takes.
 */
enum class ReportType {
    Keyboard, Mouse, TouchPen, Consumer, GamepadIn, WirelessControl, FullConsumer,
    KeyboardOut, GamepadOut, WirelessLedOut,
    Undefined
}
