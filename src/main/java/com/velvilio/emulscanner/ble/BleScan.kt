/*
 * Runs one BLE scan at a time, filtered by one service UUID, and keeps each distinct device it
 * reports. Scanner callbacks are posted to the main thread, so found, scanning and the timeout are
 * handled together there. start always halts any previous scan first. halt is the single place
 * that cancels the timer and the system scan, and stop adds the status broadcast on top of it.
 */
package com.velvilio.emulscanner.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import android.util.Log
import com.velvilio.emulscanner.dev.BleDevInfo
import java.util.UUID

/**
 * Scans for dongles advertising the service. start broadcasts SCANNING; the scan ends with
 * SCANSTOP after SCAN_PERIOD, or as soon as the wanted address is seen. What was found stays in
 * deviceList() until the next start.
 */
@SuppressLint("MissingPermission")
class BleScan(private val context: Context) {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Keyed by address in first-seen order; a repeated result updates rssi and scan record on the
     * existing entry instead of adding one.
     */
    private val found = LinkedHashMap<String, BleDevInfo>()
    private var adapter: BluetoothAdapter? = null
    private var address: String? = null
    var scanning = false
        private set

    private val timeout = Runnable { stop(BleStatus.SCANSTOP) }

    private val callback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) { handler.post { add(result) } }
        override fun onBatchScanResults(results: MutableList<ScanResult>) { handler.post { results.forEach { add(it) } } }
        override fun onScanFailed(errorCode: Int) { Log.w(TAG, "scan failed $errorCode"); handler.post { stop(BleStatus.SCANSTOP) } }
    }

    private fun add(result: ScanResult) {
        // Results already posted when a scan halts arrive after scanning is false and are dropped
        // here.
        if (!scanning) return
        val addr = result.device.address
        found.getOrPut(addr) { BleDevInfo(result.device) }.apply { rssi = result.rssi; scanRecord = result.scanRecord?.bytes }
        // Seeing the wanted address ends the scan early; with a null address this never matches
        // and the timeout ends it.
        if (addr == address) stop(BleStatus.SCANSTOP)
    }

    fun deviceList(): List<BleDevInfo> = found.values.toList()

    fun start(adapter: BluetoothAdapter, service: UUID, address: String?) {
        // halt, not stop, so restarting does not broadcast SCANSTOP for the scan being replaced.
        halt()
        val scanner = adapter.bluetoothLeScanner
        found.clear()
        this.adapter = adapter
        this.address = address
        // With no scanner, SCANSTOP is sent at once and scanning stays false, so a later stop does
        // nothing.
        if (scanner == null) { context.sendBleStatus(BleStatus.SCANSTOP); return }
        // Set before startScan so that a SecurityException below reaches stop with a scan running
        // and broadcasts SCANSTOP after SCANNING.
        scanning = true
        context.sendBleStatus(BleStatus.SCANNING)
        handler.postDelayed(timeout, SCAN_PERIOD)
        try {
            val filters = listOf(ScanFilter.Builder().setServiceUuid(ParcelUuid(service)).build())
            scanner.startScan(filters, ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), callback)
        } catch (e: SecurityException) {
            Log.w(TAG, "no scan permission", e); stop(BleStatus.SCANSTOP)
        }
    }

    /** Ends a running scan and broadcasts status; does nothing when no scan runs. */
    fun stop(status: BleStatus) {
        if (halt()) context.sendBleStatus(status)
    }

    /**
     * Returns whether a scan was running, which is what lets stop broadcast only once per scan.
     */
    private fun halt(): Boolean {
        if (!scanning) return false
        scanning = false
        handler.removeCallbacks(timeout)
        try { adapter?.bluetoothLeScanner?.stopScan(callback) } catch (e: Exception) { Log.w(TAG, "stopScan", e) }
        return true
    }

    companion object {
        const val TAG = "BleScan"
        /**
         * Ten seconds, in milliseconds.
         */
        const val SCAN_PERIOD = 10_000L
    }
}
