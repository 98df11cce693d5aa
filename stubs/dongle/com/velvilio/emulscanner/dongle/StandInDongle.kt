// Stand-in for the BLE keyboard dongle, a device: a peripheral for Robolectric tests (test scope
// only). It advertises the app's service, accepts (or refuses) the connection, offers its device
// information, emulation and status values, records every value written to it in order and can
// send an output report from the PC as a notification. It holds no answers for the app: what the
// app sends is computed by the app.
package com.velvilio.emulscanner.dongle

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.velvilio.emulscanner.ble.GattInfo
import com.velvilio.emulscanner.dev.EmulDevice
import com.velvilio.emulscanner.hid.ReportInfo
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothGatt
import org.robolectric.shadows.ShadowBluetoothLeScanner
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

class StandInDongle(
    val address: String = "C0:DE:00:00:00:01",
    val name: String = "VelviLio Stick",
    emulation: EmulDevice = EmulDevice.TiComposite,
    version: Int = 1,
    firmware: String = "1.2.2",
    serial: String = "SN-0001",
    systemId: ByteArray = byteArrayOf(0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, 0x08),
    status: Int = 0x01,
) {
    /** False: the dongle refuses the connection (the app sees a failed connect). */
    var accept = true
    /** Every value written to it, in order: characteristic (or descriptor) UUID and bytes. */
    val writes = ArrayList<Pair<UUID, ByteArray>>()
    var connections = 0
        private set
    var gatt: BluetoothGatt? = null
        private set
    private var appCallback: BluetoothGattCallback? = null

    private val dis = BluetoothGattService(GattInfo.SERVICE_DEVICE_INFORMATION, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
        value(GattInfo.CHARACTERISTIC_SYSTEM_ID, systemId)
        value(GattInfo.CHARACTERISTIC_MODEL_NUMBER, "EmulStick".toByteArray())
        value(GattInfo.CHARACTERISTIC_SERIAL_NUMBER, serial.toByteArray())
        value(GattInfo.CHARACTERISTIC_FIRMWARE_REVISION, firmware.toByteArray())
        value(GattInfo.CHARACTERISTIC_HARDWARE_REVISION, "1.0".toByteArray())
        value(GattInfo.CHARACTERISTIC_SOFTWARE_REVISION, firmware.toByteArray())
        value(GattInfo.CHARACTERISTIC_MANUFACTURER_NAME, "VelviLio".toByteArray())
    }
    private val main = BluetoothGattService(GattInfo.CLIENT_SERVICE_VELVILIO, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
        // Emulation: vid, pid, version as little-endian 16-bit words; status: bit 0 = LED.
        value(GattInfo.CLIENT_CHARACTERISTIC_EMULATION, ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN)
            .putShort(emulation.vid.toShort()).putShort(emulation.pid.toShort()).putShort(version.toShort()).array())
        value(GattInfo.CLIENT_CHARACTERISTIC_STATUS, byteArrayOf(status.toByte()))
        addCharacteristic(BluetoothGattCharacteristic(GattInfo.CLIENT_CHARACTERISTIC_COMMAND, PROPERTY_WRITE, 0))
        ReportInfo.entries.map { it.bleuuid }.distinct().forEach { uuid ->
            addCharacteristic(BluetoothGattCharacteristic(uuid, PROPERTY_WRITE or PROPERTY_NOTIFY, 0).apply {
                addDescriptor(BluetoothGattDescriptor(GattInfo.CLIENT_CHARACTERISTIC_CONFIG, 0))
            })
        }
    }

    private fun BluetoothGattService.value(uuid: UUID, bytes: ByteArray) =
        addCharacteristic(BluetoothGattCharacteristic(uuid, PROPERTY_READ, 0).apply { setValue(bytes) })

    /** The phone's BluetoothDevice for this dongle; connecting to it reaches this stand-in. */
    fun install(context: Context): BluetoothDevice {
        val device = adapter(context).getRemoteDevice(address)
        Shadow.extract<ShadowBluetoothDevice>(device).apply {
            setName(name)
            setGattConnectionInterceptor { g -> connected(g) }
        }
        return device
    }

    /** Advertises the service: the app's next scan (with a matching filter) sees this dongle. */
    fun advertise(context: Context) {
        val device = install(context)
        val record = ScanRecord.parseFromBytes(byteArrayOf(2, 0x01, 0x06, 17, 0x07) + uuidBytes(GattInfo.CLIENT_SERVICE_VELVILIO) +
            byteArrayOf((name.length + 1).toByte(), 0x09) + name.toByteArray())
        Shadow.extract<ShadowBluetoothLeScanner>(adapter(context).bluetoothLeScanner)
            .addScanResult(ScanResult(device, record, -50, System.nanoTime()))
    }

    private fun connected(g: BluetoothGatt) {
        val shadow = Shadow.extract<ShadowBluetoothGatt>(g)
        connections++
        gatt = g
        listOf(dis, main).forEach { shadow.addDiscoverableService(it) }
        main.characteristics.filter { it.properties and PROPERTY_NOTIFY != 0 }.forEach { shadow.allowCharacteristicNotification(it) }
        val app = shadow.gattCallback
        appCallback = app
        shadow.setGattCallback(Recorder(app))
        // A real link comes up after connectGatt returns.
        Handler(Looper.getMainLooper()).post {
            if (accept) shadow.notifyConnection(address)
            else app.onConnectionStateChange(g, 133, BluetoothProfile.STATE_DISCONNECTED)
        }
    }

    /** The PC sends an output report (e.g. keyboard LEDs): a notification of that characteristic. */
    fun sendReport(uuid: UUID, bytes: ByteArray) {
        val g = gatt ?: return
        val c = main.getCharacteristic(uuid)
        appCallback?.onCharacteristicChanged(g, c, bytes)
    }

    /** The dongle drops the link. */
    fun dropLink() { gatt?.let { Shadow.extract<ShadowBluetoothGatt>(it).notifyDisconnection(address) } }

    fun writesTo(uuid: UUID): List<ByteArray> = writes.filter { it.first == uuid }.map { it.second }

    /** Passes every callback to the app's, recording the written values first. */
    private inner class Recorder(val app: BluetoothGattCallback) : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) = app.onConnectionStateChange(g, status, newState)
        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = app.onServicesDiscovered(g, status)
        override fun onCharacteristicRead(g: BluetoothGatt, c: BluetoothGattCharacteristic, value: ByteArray, status: Int) =
            app.onCharacteristicRead(g, c, value, status)
        @Deprecated("Deprecated in Java")
        @Suppress("DEPRECATION")
        override fun onCharacteristicRead(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) = app.onCharacteristicRead(g, c, status)
        @Suppress("DEPRECATION")
        override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
            writes.add(c.uuid to c.value.copyOf()); app.onCharacteristicWrite(g, c, status)
        }
        @Suppress("DEPRECATION")
        override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) {
            writes.add(d.uuid to d.value.copyOf()); app.onDescriptorWrite(g, d, status)
        }
    }

    companion object {
        fun adapter(context: Context) = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

        private fun uuidBytes(u: UUID) = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
            .putLong(u.leastSignificantBits).putLong(u.mostSignificantBits).array()
    }
}
