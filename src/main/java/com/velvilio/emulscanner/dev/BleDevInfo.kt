/*
 * Holds a scanned Bluetooth device with its scan data, signal strength and device-information
 * strings, builds a hex key from the system ID and gates features on the firmware version.
 */
package com.velvilio.emulscanner.dev

import android.bluetooth.BluetoothDevice

data class BleDevInfo(val device: BluetoothDevice, var scanRecord: ByteArray? = null, var rssi: Int = 0, var systemid: ByteArray? = null
	,var modelname: String="", var serialnumber: String="", var firmware: String="", var hardware: String="", var software: String="", var manufacturer: String=""
	)
{

	private fun byteArrayToHexStr(byteArray: ByteArray): String {
		val HEX_CHAR_TABLE = "0123456789ABCDEF".toByteArray()
		val result = ByteArray(byteArray.size * 2)
		var index = 0
		for (octet in byteArray) {
			val octetInt = octet.toInt()
			// Masking before the shift drops sign extension, so byte 0xAB gives indices 10 and 11,
			// that is "AB".
			val firstIndex = (octetInt and 0xF0).ushr(4)
			val secondIndex = octetInt and 0x0F
			result[index++] = HEX_CHAR_TABLE[firstIndex]
			result[index++] = HEX_CHAR_TABLE[secondIndex]
		}
		return result.toString(Charsets.UTF_8)
	}



	fun key():String
	{
		// A null systemid gives a fixed all-zero string instead of failing.
		return if(systemid==null)
		{
			"0000000000000000"
		} else
		{
			byteArrayToHexStr(systemid!!)
		}
	}

	fun updateSupport():Boolean
	{
		// Needs three or more dot-separated parts, and any non-numeric part throws
		// NumberFormatException; true from 1.2 on, so "1.2.0" passes and "1.1.9" fails.
		val vers=firmware.split(".")
		if(vers.size<3)return false
		return vers[0].toInt()>1 || (vers[0].toInt()==1 && vers[1].toInt()>=2)
	}
	fun ledSwitchOnOffSupport():Boolean
	{
		val vers=firmware.split(".")
		if(vers.size<3)return false
		// Threshold is 1.2.2: "1.2.1" fails, "1.3.0" passes.
		return vers[0].toInt()>1 || (vers[0].toInt()==1 && vers[1].toInt()>2) || (vers[0].toInt()==1 && vers[1].toInt()==2 && vers[2].toInt()>=2)
	}
	fun deviceStatusSupport():Boolean
	{
		val vers=firmware.split(".")
		if(vers.size<3)return false
		return vers[0].toInt()>1 || (vers[0].toInt()==1 && vers[1].toInt()>2) || (vers[0].toInt()==1 && vers[1].toInt()==2 && vers[2].toInt()>=2)
	}
}
