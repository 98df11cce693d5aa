/*
 * Routes HID usages to report processors for the emulated device. Reports come from the list that
 * GlobalSetting.emulDevice gives for GlobalSetting.emulDeviceVer, and the matching entry in
 * reportProcessInstance is then updated. With no device set, every lookup returns null, so the
 * calls do nothing. Only input report types are written or cleared.
 */
package com.velvilio.emulscanner.dev

import com.velvilio.emulscanner.GlobalSetting
import com.velvilio.emulscanner.hid.ReportInfo
import com.velvilio.emulscanner.hid.ReportType
import com.velvilio.emulscanner.hid.Usage
import com.velvilio.emulscanner.hid.reportProcessInstance
import java.util.UUID

object HidReport {
	val ReportInType: List<ReportType> =
		listOf(ReportType.Keyboard, ReportType.Mouse, ReportType.TouchPen, ReportType.Consumer, ReportType.GamepadIn, ReportType.WirelessControl, ReportType.FullConsumer)

	private val ReportOutType: List<ReportType> =
		listOf(ReportType.KeyboardOut, ReportType.GamepadOut, ReportType.WirelessLedOut)

	/**
	 * epIn chooses whether the characteristic UUID is matched against input or output types, and
	 * the first match wins.
	 */
	fun getReportInfo(uuid: UUID, epIn: Boolean): ReportInfo? {
		val supported = GlobalSetting.emulDevice?.supportedReports(GlobalSetting.emulDeviceVer)
		if (epIn) {
			return supported?.find { it.bleuuid == uuid && ReportInType.contains(it.type) }
		} else {
			return supported?.find { it.bleuuid == uuid && ReportOutType.contains(it.type) }
		}
	}

	fun getReportInfo(reportType: ReportType): ReportInfo? {
		val supported = GlobalSetting.emulDevice?.supportedReports(GlobalSetting.emulDeviceVer)
		return supported?.find { it.type == reportType }
	}

	fun setData(usage: Usage, value:Int=1) {
		if (usage.reportType != ReportType.Undefined) {
			val repInfo = getReportInfo(usage.reportType)
			if(repInfo!=null && ReportInType.contains(repInfo.type)) {
				val rep=reportProcessInstance[repInfo]
				rep?.set(usage, value)
			}
		}
	}

	/**
	 * Returns the processor's remove result, or null when the usage is undefined, unsupported or
	 * not an input report.
	 */
	fun removeData(usage: Usage): Boolean? {
		if (usage.reportType != ReportType.Undefined) {
			val repInfo = getReportInfo(usage.reportType)
			if (repInfo != null && ReportInType.contains(repInfo.type)) {
				val rep = reportProcessInstance[repInfo]
				return rep?.remove(usage)
			}
		}
		return null
	}

	/**
	 * Unlike setData, this has no Undefined check, and it clears the whole report holding the
	 * usage.
	 */
	fun clear(usage: Usage) {
		val repInfo=getReportInfo(usage.reportType)
		if (repInfo != null && ReportInType.contains(repInfo.type)) {
			val rep = reportProcessInstance[repInfo]
			rep?.clear()
		}
	}
	fun clear(reportType: ReportType) {
		val repInfo=getReportInfo(reportType)
		if (repInfo != null && ReportInType.contains(repInfo.type)) {
			val rep = reportProcessInstance[repInfo]
			rep?.clear()
		}
	}
}
