/*
 * Lists the USB identities that can be emulated, each a vendor and product ID pair, and maps each
 * one to the HID reports it exposes.
 */
package com.velvilio.emulscanner.dev

import com.velvilio.emulscanner.hid.ReportInfo

enum class EmulDevice(val vid: Int, val pid:Int) {
	VelvilioV0(0x0451, 0x16b4),   // TI
	TiComposite(0x0451, 0xe010),   // TI  Composite
	WchComposite(0x4348, 0xe010),  // WCH Composite
	Xbox360(0x045e, 0x028e),   // Microsoft
	SingleKb(0x045e, 0x002d)  // Microsoft
	;

	fun includeKeyboard():Boolean
	{
		// Every identity except Xbox360 counts as having a keyboard.
		return (this!= Xbox360)
	}

	fun supportedReports(ver: Int): List<ReportInfo> {
		return when (this)
		{
			VelvilioV0 ,TiComposite, WchComposite ->
			{
				// Only the composite identities depend on ver: -1 and 0 give the older keyboard,
				// LED-out and mouse reports, and every other value gives the single-keyboard set
				// with MouseV1.
				when(ver)
				{
					-1,0->  listOf(ReportInfo.Keyboard, ReportInfo.KeyboardLedOut, ReportInfo.Mouse)
					1-> listOf(ReportInfo.SingleKeyboard, ReportInfo.SingleKeyboardOut, ReportInfo.MouseV1)
					2-> listOf(ReportInfo.SingleKeyboard, ReportInfo.SingleKeyboardOut, ReportInfo.MouseV1)
					else ->  listOf(ReportInfo.SingleKeyboard, ReportInfo.SingleKeyboardOut, ReportInfo.MouseV1)
				}
			}
			Xbox360 -> listOf(ReportInfo.Xbox360, ReportInfo.Xbox360Out)
			SingleKb -> listOf(ReportInfo.SingleKeyboard, ReportInfo.SingleKeyboardOut)
		}
	}
}
