/*
 * Holds the live state of each report and turns it into bytes. The typing and clearing code change
 * input reports through set, remove and clear, then queue a copy of data. Output bytes from the PC
 * go to decode, and the keyboard LED report stores them in HostLedState for the next typing pass.
 * reportProcessInstance builds exactly one processor per ReportInfo, chosen by type.
 */
package com.velvilio.emulscanner.hid

import android.content.Context

/**
 * One report of the emulated device. Input reports (to the PC) are built with set, remove and
 * clear, and the Bluetooth service writes `data` to the report's characteristic. Output reports
 * (from the PC) are read with decode. The defaults do nothing, so each kind overrides only its side.
 * The methods are synchronized: the UI and the Bluetooth service may use one report at once.
 */
abstract class ReportProcess(val info: ReportInfo) {
    /** The report's bytes as they go to the dongle; a copy, so the caller may keep it. */
    open val data: ByteArray
        @Synchronized get() = ByteArray(0)

    /** Presses a usage of this report's type; value 0 releases it. Other usages are ignored. */
    open fun set(usage: Usage, value: Int = 1) {}

    /** Releases a usage; returns whether it was held. */
    open fun remove(usage: Usage): Boolean = false

    /** Releases everything. */
    open fun clear() {}

    /** Reads an output report from the PC; false when this report does not take the bytes. */
    open fun decode(context: Context?, bytes: ByteArray): Boolean = false
}

/**
 * The 8-byte boot keyboard input report: modifier bits (LeftControl bit 0 .. RightGUI bit 7), a
 * reserved byte and six key slots, filled in press order. A seventh key while six are held is
 * ignored (not sent, and remove returns false for it); the six held keys stay as they are.
 */
class KeyboardReport(info: ReportInfo) : ReportProcess(info) {
    private var modifiers = 0
    /**
     * Held keys in press order; at most KEY_SLOTS of them.
     */
    private val keys = ArrayList<Usage>(KEY_SLOTS)

    override val data: ByteArray
        @Synchronized get() {
            val bytes = ByteArray(2 + KEY_SLOTS)
            bytes[0] = modifiers.toByte()
            // Unused slots stay 0: with two keys held, bytes 2 and 3 carry their codes and bytes 4
            // to 7 are zero.
            keys.forEachIndexed { i, usage -> bytes[2 + i] = usage.code.toByte() }
            return bytes
        }

    @Synchronized
    override fun set(usage: Usage, value: Int) {
        if (usage.reportType != ReportType.Keyboard) return
        if (value == 0) { remove(usage); return }
        if (usage.isModifier) modifiers = modifiers or modifierBit(usage)
        else if (usage !in keys && keys.size < KEY_SLOTS) keys.add(usage)
    }

    @Synchronized
    override fun remove(usage: Usage): Boolean {
        if (usage.reportType != ReportType.Keyboard) return false
        if (usage.isModifier) {
            val held = modifiers and modifierBit(usage) != 0
            modifiers = modifiers and modifierBit(usage).inv()
            return held
        }
        // The later keys move down, so the slots stay filled from the first.
        return keys.remove(usage)
    }

    @Synchronized
    override fun clear() {
        modifiers = 0
        keys.clear()
    }

    /**
     * A modifier's bit is its code above 0xE0: code 0xE1 gives bit 1, mask 0x02.
     */
    private fun modifierBit(usage: Usage) = 1 shl (usage.code - 0xE0)

    companion object {
        const val KEY_SLOTS = 6
    }
}

/**
 * The 4-byte mouse input report: buttons (Button 1 bit 0, 2 bit 1, 3 bit 2), then X, Y and wheel,
 * which this app never moves and so stay 0.
 */
class MouseReport(info: ReportInfo) : ReportProcess(info) {
    private var buttons = 0

    override val data: ByteArray
        /**
         * Only the button byte changes; X, Y and wheel are always 0.
         */
        @Synchronized get() = byteArrayOf(buttons.toByte(), 0, 0, 0)

    @Synchronized
    override fun set(usage: Usage, value: Int) {
        if (usage.reportType != ReportType.Mouse) return
        // set with value 0 releases the button exactly as remove does.
        if (value == 0) remove(usage) else buttons = buttons or buttonBit(usage)
    }

    @Synchronized
    override fun remove(usage: Usage): Boolean {
        if (usage.reportType != ReportType.Mouse) return false
        val held = buttons and buttonBit(usage) != 0
        buttons = buttons and buttonBit(usage).inv()
        return held
    }

    @Synchronized
    override fun clear() { buttons = 0 }

    /**
     * Code 1 gives bit 0 and code 3 gives bit 2, mask 0x04.
     */
    private fun buttonBit(usage: Usage) = 1 shl (usage.code - 1)
}

/**
 * The 1-byte keyboard LED output report from the PC: Num Lock 0x01, Caps Lock 0x02, Scroll Lock
 * 0x04. A report of another size is refused. The state is kept in HostLedState.
 */
class KeyboardLedReport(info: ReportInfo) : ReportProcess(info) {
    override fun decode(context: Context?, bytes: ByteArray): Boolean {
        // A report of any other size leaves the stored lock state as it was.
        if (bytes.size != 1) return false
        HostLedState.update(bytes[0].toInt())
        return true
    }
}

/**
 * The Xbox 360 pad: no key table names a gamepad usage, so its input report stays the neutral
 * 20-byte report (type 0x00, length 0x14, nothing pressed) and its output reports (rumble 0x00,
 * LED 0x01, each giving its length in byte 1) are accepted and not acted on.
 */
class Xbox360Report(info: ReportInfo) : ReportProcess(info) {
    override val data: ByteArray
        get() = ByteArray(20).also { it[1] = 0x14 }

    override fun decode(context: Context?, bytes: ByteArray): Boolean {
        if (info.type != ReportType.GamepadOut) return false
        // Only the output entry accepts bytes. Example: 01 03 06 passes, because byte 1 equals the
        // length 3 and type 1 is in 0..1.
        return bytes.size >= 2 && bytes[1].toInt() == bytes.size && bytes[0].toInt() in 0..1
    }
}

/**
 * The PC's lock state, from its last keyboard LED report; the Bluetooth service reads it when
 * typing (e.g. to know whether Caps Lock swaps the letters); all off until a report comes.
 */
object HostLedState {
    const val NUM_LOCK = 0x01
    const val CAPS_LOCK = 0x02
    const val SCROLL_LOCK = 0x04

    @Volatile var leds = 0
        private set

    val numLock: Boolean get() = leds and NUM_LOCK != 0
    val capsLock: Boolean get() = leds and CAPS_LOCK != 0
    val scrollLock: Boolean get() = leds and SCROLL_LOCK != 0

    fun update(value: Int) {
        // Bits outside the three locks are dropped: 0x0B stores 0x03, Num Lock and Caps Lock.
        leds = value and (NUM_LOCK or CAPS_LOCK or SCROLL_LOCK)
    }

    /** Forgets the state, e.g. when the dongle disconnects. */
    fun reset() {
        leds = 0
    }
}

/** One processor for each report, by ReportInfo. */
val reportProcessInstance: Map<ReportInfo, ReportProcess> = ReportInfo.entries.associateWith {
    // Every type not named here, gamepad input and output included, gets an Xbox360Report.
    when (it.type) {
        ReportType.Keyboard -> KeyboardReport(it)
        ReportType.Mouse -> MouseReport(it)
        ReportType.KeyboardOut -> KeyboardLedReport(it)
        else -> Xbox360Report(it)
    }
}

// The property's JVM getter already has this name, so the function takes another one there.
@JvmName("reportProcessInstanceMap")
fun getReportProcessInstance(): Map<ReportInfo, ReportProcess> = reportProcessInstance
