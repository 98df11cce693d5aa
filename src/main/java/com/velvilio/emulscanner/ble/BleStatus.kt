/*
 * Defines the link states and the one broadcast that carries them: the action, the extra that
 * holds the enum constant's name, and an extension that sends it only to this package.
 */
package com.velvilio.emulscanner.ble

import android.content.Context
import android.content.Intent

/**
 * The dongle link's states, broadcast by name under "app.velvilio.ble.EXTRA_STATUS".
 */
enum class BleStatus { STOP, INVALID, SCANNING, SCANSTOP, CONNECTING, DISCOVER, CONNECTED, DISCONNECT, CONNECTFAIL }

const val ACTION_STATUS_UPDATE = "app.velvilio.ble.STATUS_UPDATE"
const val EXTRA_STATUS = "app.velvilio.ble.EXTRA_STATUS"

/** Broadcasts a status to this app only, so MainActivity's not-exported receiver gets it. */
fun Context.sendBleStatus(status: BleStatus) =
    sendBroadcast(Intent(ACTION_STATUS_UPDATE).setPackage(packageName).putExtra(EXTRA_STATUS, status.name))
