/*
 * Checks how HidReport turns keyboard and mouse usages into the byte reports kept in
 * reportProcessInstance, and how LED output reports decode into HostLedState. Which report is used
 * depends on GlobalSetting.emulDevice and emulDeviceVer, both set through select. setUp clears
 * every report and the LED state and picks TiComposite version 0; tearDown leaves no device
 * selected. Each test calls setData or removeData and compares the raw bytes of the chosen report.
 */
package com.velvilio.emulscanner.hid

import com.velvilio.emulscanner.GlobalSetting
import com.velvilio.emulscanner.dev.EmulDevice
import com.velvilio.emulscanner.dev.HidReport
import com.velvilio.emulscanner.keyinfo.keyInfoFra
import com.velvilio.emulscanner.keyinfo.keyInfoFraApple
import com.velvilio.emulscanner.keyinfo.keyInfoGer
import com.velvilio.emulscanner.keyinfo.keyInfoGerApple
import com.velvilio.emulscanner.keyinfo.keyInfoRus
import com.velvilio.emulscanner.keyinfo.keyInfoRusApple
import com.velvilio.emulscanner.keyinfo.keyInfoUK
import com.velvilio.emulscanner.keyinfo.keyInfoUKApple
import com.velvilio.emulscanner.keyinfo.keyInfoUs
import com.velvilio.emulscanner.keyinfo.keyInfoUsApple
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class HidReportTest {
    /**
     * Builds a ByteArray from Ints, so values above 0x7F can be written; toByte keeps the low
     * eight bits.
     */
    private fun bytes(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }
    /**
     * getValue throws if the map has no processor for the given ReportInfo.
     */
    private fun report(info: ReportInfo) = reportProcessInstance.getValue(info).data

    private fun select(device: EmulDevice?, ver: Int) {
        GlobalSetting.emulDevice = device
        GlobalSetting.emulDeviceVer = ver
    }

    @Before
    fun setUp() {
        reportProcessInstance.values.forEach { it.clear() }
        HostLedState.reset()
        select(EmulDevice.TiComposite, 0)
    }

    @After
    fun tearDown() = select(null, 0)

    @Test
    fun shiftedLetterThenRelease() {
        // "A": Shift held, then the letter, as the service types it.
        HidReport.setData(Usage.KB_LeftShift)
        HidReport.setData(Usage.KB_A)
        // Left Shift sets bit 1 of the modifier byte (0x02), and the letter takes the first key
        // slot at byte 2.
        assertArrayEquals(bytes(0x02, 0, 0x04, 0, 0, 0, 0, 0), report(ReportInfo.Keyboard))

        // removeData returns true when the usage was held and false when it was not, as the second
        // KB_A release shows.
        assertEquals(true, HidReport.removeData(Usage.KB_A))
        assertEquals(true, HidReport.removeData(Usage.KB_LeftShift))
        assertEquals(false, HidReport.removeData(Usage.KB_A))
        assertArrayEquals(ByteArray(8), report(ReportInfo.Keyboard))

        HidReport.setData(Usage.KB_RightGUI)
        HidReport.setData(Usage.KB_Division)
        // clear empties the whole keyboard report, modifiers and keys alike, without releasing
        // each usage one by one.
        HidReport.clear(ReportType.Keyboard)
        assertArrayEquals(ByteArray(8), report(ReportInfo.Keyboard))
    }

    @Test
    fun seventhKeyIsIgnoredAndSlotsCompact() {
        val keys = listOf(Usage.KB_1, Usage.KB_2, Usage.KB_3, Usage.KB_4, Usage.KB_5, Usage.KB_6)
        keys.forEach { HidReport.setData(it) }
        HidReport.setData(Usage.KB_7)
        // The six keys fill bytes 2 to 7 with 0x1E..0x23. KB_7 finds no free slot and is dropped,
        // so removing it returns false.
        assertArrayEquals(bytes(0, 0, 0x1E, 0x1F, 0x20, 0x21, 0x22, 0x23), report(ReportInfo.Keyboard))
        assertEquals(false, HidReport.removeData(Usage.KB_7))

        // Releasing a key moves the later ones down; a key pressed twice takes one slot.
        HidReport.removeData(Usage.KB_2)
        HidReport.setData(Usage.KB_3)
        HidReport.setData(Usage.KB_Spacebar)
        // Once KB_2 is released, 0x20..0x23 move down one place. KB_3 is already held and takes no
        // second slot. Spacebar 0x2C fills the freed last slot.
        assertArrayEquals(bytes(0, 0, 0x1E, 0x20, 0x21, 0x22, 0x23, 0x2C), report(ReportInfo.Keyboard))
    }

    @Test
    fun mouseButtonsAreBits() {
        HidReport.setData(Usage.MOUSE_Bt1)
        HidReport.setData(Usage.MOUSE_Bt3)
        // Button n sets bit n-1 of byte 0: button 1 is 0x01 and button 3 is 0x04, so together they
        // give 0x05.
        assertArrayEquals(bytes(0x05, 0, 0, 0), report(ReportInfo.Mouse))
        // A second argument of 0 clears that button's bit, which leaves 0x04.
        HidReport.setData(Usage.MOUSE_Bt1, 0)
        assertArrayEquals(bytes(0x04, 0, 0, 0), report(ReportInfo.Mouse))
        assertEquals(false, HidReport.removeData(Usage.MOUSE_Bt2))
        // The keyboard report is not touched by mouse usages.
        assertArrayEquals(ByteArray(8), report(ReportInfo.Keyboard))
    }

    @Test
    fun undefinedUsageOrNoDeviceChangesNothing() {
        HidReport.setData(Usage.Undefined)
        // The result is null rather than false, because Undefined belongs to no report.
        assertNull(HidReport.removeData(Usage.Undefined))
        assertArrayEquals(ByteArray(8), report(ReportInfo.Keyboard))

        select(null, 0)
        HidReport.setData(Usage.KB_A)
        assertNull(HidReport.removeData(Usage.KB_A))
        assertNull(HidReport.getReportInfo(ReportType.Keyboard))
        // With no device every report stays zeroed; Xbox360Report is the one kind left out of the
        // zero check.
        reportProcessInstance.values.forEach { assertTrue(it.data.all { b -> b == 0.toByte() || it is Xbox360Report }) }

        // The Xbox 360 pad has no keyboard: a key goes nowhere.
        select(EmulDevice.Xbox360, 0)
        HidReport.setData(Usage.KB_A)
        // The result is null, as it is with no device at all, because this device has no keyboard
        // report.
        assertNull(HidReport.removeData(Usage.KB_A))
    }

    @Test
    fun reportChoicePerVersion() {
        assertEquals(ReportInfo.Keyboard, HidReport.getReportInfo(ReportType.Keyboard))
        assertEquals(ReportInfo.Mouse, HidReport.getReportInfo(ReportType.Mouse))
        // Versions 1, 2 and 7 of WchComposite all map to the same versioned reports.
        for (ver in listOf(1, 2, 7)) {
            select(EmulDevice.WchComposite, ver)
            assertEquals(ReportInfo.SingleKeyboard, HidReport.getReportInfo(ReportType.Keyboard))
            assertEquals(ReportInfo.MouseV1, HidReport.getReportInfo(ReportType.Mouse))
        }
        select(EmulDevice.SingleKb, 0)
        assertNull(HidReport.getReportInfo(ReportType.Mouse))
        // Version 1 keys land in the SingleKeyboard report, not the original one.
        select(EmulDevice.VelvilioV0, 1)
        HidReport.setData(Usage.KB_Z)
        // KB_Z is usage 0x1D, written into the first key slot of the SingleKeyboard report.
        assertEquals(0x1D.toByte(), report(ReportInfo.SingleKeyboard)[2])
        assertArrayEquals(ByteArray(8), report(ReportInfo.Keyboard))
        // One keyboard characteristic: the direction picks the LED report or the key report.
        val uuid = ReportInfo.SingleKeyboard.bleuuid
        assertEquals(ReportInfo.SingleKeyboardOut, HidReport.getReportInfo(uuid, false))
        assertEquals(ReportInfo.SingleKeyboard, HidReport.getReportInfo(uuid, true))
        // Xbox360 at version 0 supports exactly its input report and its output report, in that
        // order.
        assertEquals(listOf(ReportInfo.Xbox360, ReportInfo.Xbox360Out), EmulDevice.Xbox360.supportedReports(0))
    }

    @Test
    fun ledReportDecode() {
        val led = reportProcessInstance.getValue(ReportInfo.KeyboardLedOut)
        // 0x03 sets bits 0 and 1, which are Num Lock and Caps Lock.
        assertTrue(led.decode(null, bytes(0x03)))
        assertTrue(HostLedState.numLock && HostLedState.capsLock && !HostLedState.scrollLock)
        assertTrue(reportProcessInstance.getValue(ReportInfo.SingleKeyboardOut).decode(null, bytes(0x04)))
        // Each decode replaces the whole state: 0x04 sets Scroll Lock and clears Caps Lock.
        assertTrue(HostLedState.scrollLock && !HostLedState.capsLock)

        // Wrong sizes are refused and keep the last state; input reports decode nothing.
        assertFalse(led.decode(null, ByteArray(0)))
        assertFalse(led.decode(null, bytes(0x02, 0)))
        // leds still holds only SCROLL_LOCK from the last accepted decode.
        assertEquals(HostLedState.SCROLL_LOCK, HostLedState.leds)
        assertFalse(reportProcessInstance.getValue(ReportInfo.Keyboard).decode(null, bytes(0x02)))
    }

    @Test
    fun everyTableKeyMakesItsReport() {
        val keys = listOf(keyInfoUs, keyInfoUsApple, keyInfoUK, keyInfoUKApple, keyInfoGer, keyInfoGerApple,
            keyInfoFra, keyInfoFraApple, keyInfoRus, keyInfoRusApple).flatten()
        for (key in keys) {
            val usage = key.usage
            HidReport.setData(usage)
            when (usage.reportType) {
                ReportType.Keyboard -> {
                    val data = report(ReportInfo.Keyboard)
                    // Modifiers start at usage 0xE0 and map to bits of byte 0; for example, Left
                    // Shift 0xE1 gives 1 shl 1 = 2. Other keys land in byte 2 because each key is
                    // released before the next one is pressed.
                    if (usage.isModifier) assertEquals(1 shl (usage.code - 0xE0), data[0].toInt() and 0xFF)
                    else assertEquals(usage.code, data[2].toInt() and 0xFF)
                }
                // Mouse button code n gives bit n-1; for example, code 3 gives 4.
                ReportType.Mouse -> assertEquals(1 shl (usage.code - 1), report(ReportInfo.Mouse)[0].toInt())
                else -> throw AssertionError("$usage has no report")
            }
            // Releasing after every key keeps the report empty, so modifiers never pile up and the
            // six slots never fill.
            assertEquals(true, HidReport.removeData(usage))
        }
        // The tables name every Usage but Undefined.
        assertEquals(Usage.entries.size - 1, keys.map { it.usage }.toSet().size)
    }
}
