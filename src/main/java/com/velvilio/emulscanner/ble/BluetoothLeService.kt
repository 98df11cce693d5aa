/*
 * Owns at most one GATT link to the dongle, used in-process through LocalBinder. Control runs from
 * gattConnect to the connection and discovery callbacks, then through a chain of queued reads,
 * notification setups and writes whose last step sets ready and broadcasts CONNECTED. Every
 * callback is moved to the main thread through onMain, where the operation queue runs. close
 * resets the queue, timers and link fields together and runs before every new connect.
 */
package com.velvilio.emulscanner.ble

import android.annotation.SuppressLint
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothStatusCodes
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import com.velvilio.emulscanner.Constants
import com.velvilio.emulscanner.GlobalSetting
import com.velvilio.emulscanner.dev.BleDevInfo
import com.velvilio.emulscanner.dev.HidReport
import com.velvilio.emulscanner.hid.HostLedState
import com.velvilio.emulscanner.hid.ReportInfo
import com.velvilio.emulscanner.hid.ReportType
import com.velvilio.emulscanner.hid.Usage
import com.velvilio.emulscanner.hid.reportProcessInstance
import com.velvilio.emulscanner.keyinfo.KeyInfo
import com.velvilio.emulscanner.utils.Prefiles
import java.util.UUID

/**
 * The link to the dongle: connects, reads what it is and what it emulates, and writes the
 * keyboard reports that type text into the PC. GATT operations run one at a time, each after the
 * previous one's callback; every callback is handled on the main thread.
 */
@SuppressLint("MissingPermission")
class BluetoothLeService : Service() {
    /**
     * onBind returns this binder, so a client in the same process calls getService and then the
     * service's methods directly.
     */
    inner class LocalBinder : Binder() { fun getService(): BluetoothLeService = this@BluetoothLeService }

    /** One queued GATT operation: run starts it (true when a callback will follow), done takes the result. */
    private class Op(val run: (BluetoothGatt) -> Boolean, val done: (ByteArray?) -> Unit = {})

    private val binder = LocalBinder()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Pending operations, run strictly in order; at most one is in flight, held in running.
     */
    private val ops = ArrayDeque<Op>()
    /**
     * The operation waiting for its callback; null means the queue is idle and enqueue starts the
     * next one at once.
     */
    private var running: Op? = null
    private var gatt: BluetoothGatt? = null
    private var device: BleDevInfo? = null
    /**
     * Set only by the last step queued in discovered and cleared by close; typing and report
     * clearing send nothing until it is true.
     */
    private var ready = false
    var currentAddress: String? = null
        private set

    /**
     * If no connected state arrives within CONNECT_TIMEOUT, lost reports CONNECTFAIL, because
     * ready is still false then.
     */
    private val connectTimeout = Runnable { lost() }
    /**
     * A callback that never comes would stall the queue; finishing with null hands the op no value
     * and moves on.
     */
    private val opTimeout = Runnable { Log.w(TAG, "GATT operation timed out"); finish(null) }

    override fun onBind(intent: Intent?): IBinder = binder
    override fun onDestroy() { close(); super.onDestroy() }

    /** The dongle being connected or connected, with its device information; null when none. */
    fun currentDevice(): BleDevInfo? = device

    /**
     * Returns false without touching the current link when there is no adapter, Bluetooth is off
     * or the address is malformed; otherwise the old link is closed first, with no DISCONNECT
     * broadcast. autoConnect is false, so this is a direct connect attempt.
     */
    fun gattConnect(address: String): Boolean {
        val adapter = (getSystemService(BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter ?: return false
        if (!adapter.isEnabled || !BluetoothAdapter.checkBluetoothAddress(address)) return false
        close()
        val dev = adapter.getRemoteDevice(address)
        currentAddress = address
        device = BleDevInfo(dev)
        gatt = try { dev.connectGatt(this, false, callback, BluetoothDevice.TRANSPORT_LE) } catch (e: SecurityException) { null }
        // A failed connectGatt leaves no address or device behind, so currentDevice stays null.
        if (gatt == null) { currentAddress = null; device = null; return false }
        sendBleStatus(BleStatus.CONNECTING)
        handler.postDelayed(connectTimeout, CONNECT_TIMEOUT)
        return true
    }

    /**
     * Does nothing and sends nothing when there is no link.
     */
    fun gattDisconnectAll() {
        if (gatt == null) return
        close()
        sendBleStatus(BleStatus.DISCONNECT)
    }

    /** Queues a write of data to one of the dongle's characteristics; false when not linked. */
    fun bleWriteDataReq(uuid: UUID, data: ByteArray): Boolean {
        if (gatt == null) return false
        // data is copied now, so a caller that changes its array after the call does not change
        // what is written.
        val value = data.copyOf()
        // The queue lives on the main thread; continuous scanning sends from a worker thread.
        handler.post { enqueue(Op({ write(it, uuid, value) })) }
        // True means queued, not written: a write whose characteristic cannot be found gets
        // done(null), and the default done ignores it.
        return true
    }

    /**
     * The command value is the command byte followed by 1 for on or 0 for off.
     */
    fun bleSetDeviceLedSwitch(on: Boolean) {
        bleWriteDataReq(GattInfo.CLIENT_CHARACTERISTIC_COMMAND, byteArrayOf(GattInfo.CMD_LED_SWITCH, if (on) 1 else 0))
    }

    /** Releases every key and button: clears the emulated device's input reports and writes them. */
    fun bleClearReport() {
        // Only input reports are cleared; a report type with no processor is skipped. Before
        // ready, the state is reset but nothing is sent.
        GlobalSetting.emulDevice?.supportedReports(GlobalSetting.emulDeviceVer)?.filter { it.type in HidReport.ReportInType }?.forEach { info ->
            val report = reportProcessInstance[info] ?: return@forEach
            report.clear()
            if (ready) bleWriteDataReq(info.bleuuid, report.data)
        }
    }

    /**
     * Types text as keyboard reports: per character one press report (with Shift and AltGr as the
     * key table says, Shift inverted on letter keys while the host's Caps Lock is on) and one
     * release report. Characters no key table holds are skipped.
     */
    fun bleSendBarcodeText(text: String) {
        // Scans by code point, so a surrogate pair is looked up as one character. For "A" found as
        // a secondary label, level 1 sets shift; with Caps Lock on and a caps key, shift flips
        // off, giving a plain key press.
        if (!ready) return
        val info = HidReport.getReportInfo(ReportType.Keyboard) ?: return
        val tables = GlobalSetting.pcType.keyInfoList
        var i = 0
        while (i < text.length) {
            val cp = text.codePointAt(i)
            i += Character.charCount(cp)
            val (key, level) = findKey(tables, String(Character.toChars(cp))) ?: continue
            // Bit 0 of level is Shift and bit 1 is AltGr, so level 3 presses both modifiers.
            var shift = level and 1 != 0
            if (key.keytype.capsKey && HostLedState.capsLock) shift = !shift
            val mods = listOfNotNull(Usage.KB_LeftShift.takeIf { shift }, Usage.KB_RightAlt.takeIf { level and 2 != 0 })
            mods.forEach { HidReport.setData(it) }
            HidReport.setData(key.usage)
            // Each writeReport queues a copy of the report as it is at that moment, so the press
            // and the release stay distinct even though both are sent later from the queue.
            writeReport(info)
            HidReport.removeData(key.usage)
            mods.forEach { HidReport.removeData(it) }
            writeReport(info)
        }
    }

    /** The first key whose label is s, with its level: 0 plain, 1 Shift, 2 AltGr, 3 Shift+AltGr. */
    private fun findKey(tables: List<List<KeyInfo>>, s: String): Pair<KeyInfo, Int>? {
        // Tables are searched in order and the first key with the label wins; within a key,
        // primary is tried before secondary, altgr and shiftaltgr.
        for (table in tables) for (key in table) {
            val level = listOf(key.primary, key.secondary, key.altgr, key.shiftaltgr).indexOf(s)
            if (level >= 0) return key to level
        }
        return null
    }

    /**
     * Sends nothing when the report has no processor.
     */
    private fun writeReport(info: ReportInfo) {
        reportProcessInstance[info]?.data?.let { bleWriteDataReq(info.bleuuid, it) }
    }

    //------------------------------------ link -----------------------------------------------//
    private val callback = object : BluetoothGattCallback() {
        // These callbacks arrive off the main thread; every one goes through onMain, except
        // notifications, which copy their value first.
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) = onMain(g) { stateChanged(status, newState) }
        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = onMain(g) { discovered(status) }
        // A failed read finishes with null, so the op's done skips its setter.
        override fun onCharacteristicRead(g: BluetoothGatt, c: BluetoothGattCharacteristic, value: ByteArray, status: Int) =
            onMain(g) { finish(value.takeIf { status == BluetoothGatt.GATT_SUCCESS }) }
        @Deprecated("Deprecated in Java")
        override fun onCharacteristicRead(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
            // The old overload reads c.value on the callback thread before posting. The SDK check
            // keeps one read from finishing twice where both overloads could be called.
            @Suppress("DEPRECATION")
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) c.value.let { v -> onMain(g) { finish(v.takeIf { status == BluetoothGatt.GATT_SUCCESS }) } }
        }
        // A write finishes with null whatever its status; only the queue's progress depends on it.
        override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) = onMain(g) { finish(null) }
        override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) = onMain(g) { finish(null) }
        // Notifications are not answers to queued operations, so they never call finish.
        override fun onCharacteristicChanged(g: BluetoothGatt, c: BluetoothGattCharacteristic, value: ByteArray) = notified(g, c.uuid, value)
        @Deprecated("Deprecated in Java")
        override fun onCharacteristicChanged(g: BluetoothGatt, c: BluetoothGattCharacteristic) {
            @Suppress("DEPRECATION")
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) notified(g, c.uuid, c.value)
        }
    }

    /** Runs a callback's work on the main thread, unless it belongs to a link already closed. */
    private fun onMain(g: BluetoothGatt, work: () -> Unit) { handler.post { if (g === gatt) work() } }

    private fun notified(g: BluetoothGatt, uuid: UUID, value: ByteArray?) {
        // A null value is dropped; the copy is taken before the hop to the main thread.
        val data = value?.copyOf() ?: return
        onMain(g) {
            sendBroadcast(Intent(ACTION_GATT_GETDATA).setPackage(packageName).putExtra(EXTRA_UUID, uuid.toString()).putExtra(EXTRA_DATA, data))
        }
    }

    /**
     * Any state other than connected, or any error status, ends the link; lost picks CONNECTFAIL
     * or DISCONNECT from ready.
     */
    private fun stateChanged(status: Int, newState: Int) {
        if (newState != BluetoothProfile.STATE_CONNECTED || status != BluetoothGatt.GATT_SUCCESS) { lost(); return }
        handler.removeCallbacks(connectTimeout)
        sendBleStatus(BleStatus.DISCOVER)
        if (gatt?.discoverServices() != true) lost()
    }

    /**
     * The queued steps run in this order: the Device Information reads, the emulation read, the
     * status read, the emulation broadcast, the notification setups, then CONNECTED. A missing
     * dongle service fails the connect; a missing or failed read only leaves its field unset.
     */
    private fun discovered(status: Int) {
        val info = device
        if (status != BluetoothGatt.GATT_SUCCESS || info == null || gatt?.getService(GattInfo.CLIENT_SERVICE_VELVILIO) == null) { lost(); return }
        val dis = GattInfo.SERVICE_DEVICE_INFORMATION
        read(dis, GattInfo.CHARACTERISTIC_SYSTEM_ID) { info.systemid = it }
        read(dis, GattInfo.CHARACTERISTIC_MODEL_NUMBER) { info.modelname = text(it) }
        read(dis, GattInfo.CHARACTERISTIC_SERIAL_NUMBER) { info.serialnumber = text(it) }
        read(dis, GattInfo.CHARACTERISTIC_FIRMWARE_REVISION) { info.firmware = text(it) }
        read(dis, GattInfo.CHARACTERISTIC_HARDWARE_REVISION) { info.hardware = text(it) }
        read(dis, GattInfo.CHARACTERISTIC_SOFTWARE_REVISION) { info.software = text(it) }
        read(dis, GattInfo.CHARACTERISTIC_MANUFACTURER_NAME) { info.manufacturer = text(it) }
        var emulation: IntArray? = null
        // Emulation value: vid, pid, version as little-endian 16-bit words.
        read(GattInfo.CLIENT_SERVICE_VELVILIO, GattInfo.CLIENT_CHARACTERISTIC_EMULATION) { v ->
            if (v.size >= 6) emulation = IntArray(3) { (v[2 * it].toInt() and 0xff) or ((v[2 * it + 1].toInt() and 0xff) shl 8) }
        }
        // When the device lacks status support, run returns false, so done gets null and the
        // status is left unchanged.
        enqueue(Op({ info.deviceStatusSupport() && read(it, GattInfo.CLIENT_SERVICE_VELVILIO, GattInfo.CLIENT_CHARACTERISTIC_STATUS) },
            { v -> if (v != null && v.isNotEmpty()) GlobalSetting.emulDeviceStatus = v[0].toInt() and 0xff }))
        // An op whose run returns false has its done called right away by next, so this step runs
        // just after the emulation read has finished and emulation is already set.
        enqueue(Op({ false }, {
            emulation?.let { sendBroadcast(Intent(Constants.NOTIFY_DEVICE_EMULATE).setPackage(packageName).putExtra(Constants.EXTRA_VALUEPARA, it)) }
        }))
        // Output reports from the PC arrive as notifications of the report characteristics.
        ReportInfo.entries.filter { it.type !in HidReport.ReportInType }.map { it.bleuuid }.distinct().forEach { uuid ->
            enqueue(Op({ enableNotification(it, uuid) }))
        }
        enqueue(Op({ false }, {
            // Reached after every earlier step has finished, failed or timed out, so a partial
            // read still leads to CONNECTED.
            ready = true
            Prefiles.putString(Constants.PREFS_VELVILIO_ADDRESS, currentAddress)
            sendBleStatus(BleStatus.CONNECTED)
        }))
    }

    /** A link that ends before CONNECTED is a failed connect. */
    private fun lost() {
        // ready is read before close clears it.
        val wasReady = ready
        close()
        sendBleStatus(if (wasReady) BleStatus.DISCONNECT else BleStatus.CONNECTFAIL)
    }

    /**
     * The timers and the queue are cleared first so that nothing left over runs against the next
     * link; gatt is cleared before disconnect so that onMain drops this link's late callbacks.
     */
    private fun close() {
        handler.removeCallbacks(connectTimeout)
        handler.removeCallbacks(opTimeout)
        ops.clear()
        running = null
        ready = false
        val g = gatt
        gatt = null
        currentAddress = null
        device = null
        // The host's lock state belongs to the link and starts all off on the next one.
        HostLedState.reset()
        try { g?.disconnect(); g?.close() } catch (e: SecurityException) { Log.w(TAG, "close", e) }
        // The link's end forgets the emulated device; the broadcast with no value clears the drawer.
        if (g != null) {
            GlobalSetting.emulDevice = null
            sendBroadcast(Intent(Constants.NOTIFY_DEVICE_EMULATE).setPackage(packageName))
        }
    }

    //------------------------------------ operation queue -------------------------------------//
    private fun enqueue(op: Op) { ops.addLast(op); if (running == null) next() }

    /**
     * A late callback when nothing is running is ignored, apart from cancelling the timeout.
     */
    private fun finish(value: ByteArray?) {
        handler.removeCallbacks(opTimeout)
        val op = running ?: return
        running = null
        op.done(value)
        next()
    }

    /**
     * Ops that do not start get done(null) and the loop goes on; it stops at the first op that
     * waits for a callback. Without a link, the rest of the queue is dropped.
     */
    private fun next() {
        while (running == null && ops.isNotEmpty()) {
            val g = gatt ?: run { ops.clear(); return }
            val op = ops.removeFirst()
            // A SecurityException counts as an op that did not start.
            val started = try { op.run(g) } catch (e: SecurityException) { Log.w(TAG, "GATT operation", e); false }
            if (started) { running = op; handler.postDelayed(opTimeout, OP_TIMEOUT) } else op.done(null)
        }
    }

    /**
     * done runs only when a value was read.
     */
    private fun read(service: UUID, uuid: UUID, done: (ByteArray) -> Unit) = enqueue(Op({ read(it, service, uuid) }, { v -> if (v != null) done(v) }))

    /**
     * False when the service or the characteristic is missing, which next treats as nothing
     * started.
     */
    private fun read(g: BluetoothGatt, service: UUID, uuid: UUID): Boolean =
        g.getService(service)?.getCharacteristic(uuid)?.let { g.readCharacteristic(it) } ?: false

    private fun write(g: BluetoothGatt, uuid: UUID, value: ByteArray): Boolean {
        val c = g.getService(GattInfo.CLIENT_SERVICE_VELVILIO)?.getCharacteristic(uuid) ?: return false
        // Write with response when the characteristic allows it; otherwise write without response.
        val type = if (c.properties and BluetoothGattCharacteristic.PROPERTY_WRITE != 0) BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                   else BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
        // On API 33 and later the call returns a status code instead of a boolean.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) return g.writeCharacteristic(c, value, type) == BluetoothStatusCodes.SUCCESS
        @Suppress("DEPRECATION")
        return c.run { writeType = type; setValue(value); g.writeCharacteristic(this) }
    }

    private fun enableNotification(g: BluetoothGatt, uuid: UUID): Boolean {
        val c = g.getService(GattInfo.CLIENT_SERVICE_VELVILIO)?.getCharacteristic(uuid) ?: return false
        // Turning notifications on takes both the local flag and a write of the configuration
        // descriptor; false at any step skips the notification.
        if (c.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY == 0 || !g.setCharacteristicNotification(c, true)) return false
        val d = c.getDescriptor(GattInfo.CLIENT_CHARACTERISTIC_CONFIG) ?: return false
        val value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) return g.writeDescriptor(d, value) == BluetoothStatusCodes.SUCCESS
        @Suppress("DEPRECATION")
        return d.run { setValue(value); g.writeDescriptor(this) }
    }

    /**
     * Cuts trailing NULs, then whitespace: bytes for " AB \0\0" give "AB".
     */
    private fun text(v: ByteArray) = String(v, Charsets.UTF_8).trimEnd('\u0000').trim()

    companion object {
        const val TAG = "BluetoothLeService"
        const val ACTION_GATT_GETDATA = "app.velvilio.ble.GATT_GETDATA"
        const val EXTRA_UUID = "app.velvilio.ble.EXTRA_UUID"
        const val EXTRA_DATA = "app.velvilio.ble.EXTRA_DATA"
        // 20 s to connect and 5 s per GATT operation, in milliseconds.
        const val CONNECT_TIMEOUT = 20_000L
        const val OP_TIMEOUT = 5_000L
    }
}
