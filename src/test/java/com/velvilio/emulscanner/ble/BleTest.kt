/*
 * Drives the dongle link end to end: MainActivity runs with the real BluetoothLeService bound, and
 * a StandInDongle records every write to its GATT characteristics. Helpers replay the user's
 * steps: the status icon click, permission grants, turning Bluetooth on, the popup's Disconnect
 * and barcode broadcasts. setUp resets the process-wide device, report and LED state, and it binds
 * the service before any activity starts. Every step ends by idling the main looper, because link
 * state changes and writes arrive as posted work. The assertions then read the activity's status,
 * the drawer views and the dongle's recorded writes.
 */
package com.velvilio.emulscanner.ble

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.velvilio.emulscanner.Constants
import com.velvilio.emulscanner.GlobalSetting
import com.velvilio.emulscanner.MainActivity
import com.velvilio.emulscanner.R
import com.velvilio.emulscanner.TestHost
import com.velvilio.emulscanner.dev.EmulDevice
import com.velvilio.emulscanner.dongle.StandInDongle
import com.velvilio.emulscanner.hid.HostLedState
import com.velvilio.emulscanner.hid.reportProcessInstance
import com.velvilio.emulscanner.keyinfo.PcType
import com.velvilio.emulscanner.utils.Prefiles
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import java.time.Duration

/** The dongle link, typing and emulated reports, through MainActivity, BluetoothLeService and the stand-in dongle. */
@RunWith(RobolectricTestRunner::class)
class BleTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity
    /**
     * Typed key reports are written to this characteristic, and the dongle sends host LED reports
     * back on it.
     */
    private val kb = GattInfo.CLIENT_CHARACTERISTIC_KEYBOARD

    @Before
    fun setUp() {
        // GlobalSetting, HostLedState and the report buffers outlive a single test; without this
        // reset, a device or a held key from an earlier test would carry over.
        GlobalSetting.emulDevice = null; GlobalSetting.emulDeviceVer = 0; GlobalSetting.emulDeviceStatus = 0
        GlobalSetting.pcType = PcType.Windows
        HostLedState.reset(); reportProcessInstance.values.forEach { it.clear() }
        TestHost.bindBleService(app)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(StandInDongle.adapter(app)).setEnabled(true)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun start(): MainActivity {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return activity
    }

    private fun statusView() = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menuBluetooth).actionView as BleStatusView

    /** Grants the permissions MainActivity asked for last; returns their request code. */
    private fun grant(): Int {
        val req = shadowOf(activity).lastRequestedPermission
        // A zero-filled IntArray means every permission is PERMISSION_GRANTED, which is 0.
        activity.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, IntArray(req.requestedPermissions.size))
        idle()
        return req.requestCode
    }

    /** The user turns Bluetooth on when asked. */
    private fun enableBluetooth() {
        // Precondition: the activity has started an activity for result; that same intent is
        // answered with RESULT_OK.
        val asked = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null)
        idle()
    }

    /** Icon click with a saved address: no scan, straight to the dongle. */
    private fun connectSaved(dongle: StandInDongle) {
        dongle.install(app)
        Prefiles.putString(Constants.PREFS_VELVILIO_ADDRESS, dongle.address)
        // Later calls in one test reuse the running activity, so a single activity sees several
        // links.
        if (!this::activity.isInitialized) start()
        statusView().performClick()
        // With an address saved, one permission request precedes the enable prompt, and the link
        // comes up with no second request.
        assertEquals(403, grant())
        enableBluetooth()
        assertEquals(BleStatus.CONNECTED, activity.appBleStatus)
    }

    /** The status icon's popup: Disconnect. */
    private fun disconnect() {
        statusView().performClick(); idle()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Item 101 is the popup's Disconnect entry; its listener is called directly, as a tap
        // would call it.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(101)); idle()
        assertEquals(BleStatus.DISCONNECT, activity.appBleStatus)
    }

    private fun send(text: String) {
        // Takes the same broadcast path as a scanned barcode; setPackage limits delivery to this
        // app's receivers.
        activity.sendBroadcast(Intent(Constants.NOTIFY_BARCODE_TEXT).setPackage(app.packageName).putExtra(Constants.EXTRA_VALUEPARA, text))
        idle()
    }

    /**
     * One 8-byte keyboard report: a modifier byte, a reserved byte, then six key slots. For
     * example, report(2, 0x04) is Left Shift with A, and report(0, 0) means all keys are up.
     */
    private fun report(mod: Int, key: Int) = listOf(mod, 0, key, 0, 0, 0, 0, 0)
    /**
     * Bytes are masked to 0..255 so they compare with the Int lists built by report; for example,
     * byte -1 becomes 255.
     */
    private fun StandInDongle.keyReports() = writesTo(kb).map { b -> b.map { it.toInt() and 0xff } }

    @Test
    fun iconScansConnectsFillsDrawerAndDisconnects() {
        val dongle = StandInDongle().apply { advertise(app) }
        // With no saved address the click has to scan. The advertising dongle is connected once
        // the scan period ends, and its address is then saved.
        Prefiles.putString(Constants.PREFS_VELVILIO_ADDRESS, null)
        start()
        statusView().performClick()
        assertEquals(403, grant())
        enableBluetooth()
        assertEquals(404, grant())
        assertEquals(BleStatus.SCANNING, activity.appBleStatus)
        // Advances the main looper's clock by exactly one scan period, so work posted for the
        // scan's end runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BleScan.SCAN_PERIOD))
        assertEquals(BleStatus.CONNECTED, activity.appBleStatus)
        assertEquals(BleStatus.CONNECTED, statusView().status)
        assertEquals(dongle.address, Prefiles.getString(Constants.PREFS_VELVILIO_ADDRESS, null))
        // The drawer's device rows: alias (the address), serial number, LED switch on.
        val rows = activity.findViewById<View>(R.id.groupDongleInfo)
        assertEquals(dongle.address, rows.findViewById<View>(R.id.itemDongleInfo1).findViewById<TextView>(R.id.tvInfo).text.toString())
        assertEquals("SN-0001", rows.findViewById<View>(R.id.itemDongleInfo2).findViewById<TextView>(R.id.tvInfo).text.toString())
        val led = rows.findViewById<View>(R.id.itemLedSwitch)
        assertEquals(View.VISIBLE, led.visibility)
        assertTrue(led.findViewById<Switch>(R.id.swOnOff).isChecked)
        // The LED switch sends the dongle's LED command.
        led.findViewById<Switch>(R.id.swOnOff).performClick(); idle()
        // Switching the LED off from its checked state writes the LED command byte followed by 0.
        assertEquals(listOf(GattInfo.CMD_LED_SWITCH.toInt(), 0), dongle.writesTo(GattInfo.CLIENT_CHARACTERISTIC_COMMAND).last().map { it.toInt() })
        disconnect()
        assertEquals(BleStatus.DISCONNECT, statusView().status)
        // After the disconnect the service also forgets the address it was linked to.
        assertEquals(null, activity.bleService?.currentAddress)
        // The drawer forgets the dongle at once.
        assertEquals("--", rows.findViewById<View>(R.id.itemDongleInfo1).findViewById<TextView>(R.id.tvInfo).text.toString())
        assertEquals("--", rows.findViewById<View>(R.id.itemDongleInfo2).findViewById<TextView>(R.id.tvInfo).text.toString())
        assertEquals(View.GONE, led.visibility)
    }

    @Test
    fun savedAddressReconnectsWithoutScan() {
        val dongle = StandInDongle()
        connectSaved(dongle)
        // Only one connection is made, because the saved address is dialled directly.
        assertEquals(1, dongle.connections)
        assertEquals(403, shadowOf(activity).lastRequestedPermission.requestCode)   // no scan permission asked: no scan
    }

    @Test
    fun ledSwitchShowsOnNewerFirmware() {
        // Firmware is given explicitly here; the switch must show for 1.3.0 just as it does for
        // the default firmware.
        connectSaved(StandInDongle(firmware = "1.3.0"))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.itemLedSwitch).visibility)
    }

    @Test
    fun failedConnectRescans() {
        val dongle = StandInDongle().apply { accept = false; advertise(app) }
        Prefiles.putString(Constants.PREFS_VELVILIO_ADDRESS, dongle.address)
        start()
        statusView().performClick()
        grant(); enableBluetooth()
        assertEquals(BleStatus.CONNECTFAIL, activity.appBleStatus)
        dongle.accept = true
        // After the failure the same grant-and-enable steps repeat; this time the second request
        // code appears and a scan runs, which finds the dongle by its advertisement.
        assertEquals(403, grant()); enableBluetooth()
        assertEquals(404, grant())
        assertEquals(BleStatus.SCANNING, activity.appBleStatus)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BleScan.SCAN_PERIOD))
        assertEquals(BleStatus.CONNECTED, activity.appBleStatus)
        // Two connections: the refused one and the one made after the scan.
        assertEquals(2, dongle.connections)
    }

    @Test
    fun sendTypesReportsOnlyWhenConnected() {
        val dongle = StandInDongle()
        start()
        // Before any link, neither the broadcast nor a direct bleSendBarcodeText call may write
        // anything to the dongle.
        send("Ab1-")
        activity.bleService!!.bleSendBarcodeText("Ab1-"); idle()
        assertTrue(dongle.writes.isEmpty())
        connectSaved(dongle)
        send("Ab1-")
        val up = report(0, 0)
        // Each character is a press report followed by an all-up report. A is Shift (2) with 0x04,
        // b is 0x05, 1 is 0x1E and - is 0x2D, with pcType set to Windows in setUp.
        assertEquals(listOf(report(2, 0x04), up, report(0, 0x05), up, report(0, 0x1E), up, report(0, 0x2D), up), dongle.keyReports())
    }

    @Test
    fun eachXbox360ConnectionGetsItsSystemIdCommand() {
        val first = StandInDongle(emulation = EmulDevice.Xbox360)
        connectSaved(first)
        // The emulated device is taken from the dongle when it connects.
        assertEquals(EmulDevice.Xbox360, GlobalSetting.emulDevice)
        // The link's end forgets the device: the same dongle again, then another, gets its own command.
        disconnect()
        assertEquals(null, GlobalSetting.emulDevice)
        connectSaved(first)
        disconnect()
        val second = StandInDongle(address = "C0:DE:00:00:00:02", emulation = EmulDevice.Xbox360,
            systemId = byteArrayOf(1, 2, 3, 4, 5, 6, 0x3A, 0x5C))
        connectSaved(second)
        fun StandInDongle.commands() = writesTo(GattInfo.CLIENT_CHARACTERISTIC_COMMAND).map { b -> b.map { it.toInt() } }
        // Each connection writes exactly one command. Its last two bytes follow the dongle's
        // system id, as 0x3A 0x5C from the second dongle shows.
        assertEquals(listOf(listOf(0x51, 0x77, 0x08), listOf(0x51, 0x77, 0x08)), first.commands())
        assertEquals(listOf(listOf(0x51, 0x3A, 0x5C)), second.commands())
    }

    @Test
    fun capsLockReportInvertsShift() {
        val dongle = StandInDongle()
        connectSaved(dongle)
        // The host's LED report 0x02 has bit 1 set, which decodes as Caps Lock on.
        dongle.sendReport(kb, byteArrayOf(0x02)); idle()
        assertTrue(HostLedState.capsLock)
        send("Ab")
        val up = report(0, 0)
        // With Caps Lock on, Shift is inverted: A is sent without Shift and b is sent with it.
        assertEquals(listOf(report(0, 0x04), up, report(2, 0x05), up), dongle.keyReports())
    }
}
