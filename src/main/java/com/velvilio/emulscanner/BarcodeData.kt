/*
 * Maps scan type and content-form constants to display labels, and wraps one decoded code as
 * BarcodeData. BarcodeData keeps the numeric scan type, a scene label and the raw text. Its
 * helpers turn these into an icon, a heading and a list label, and can render the text back into a
 * code image. The qrcode_type list decides which types count as two-dimensional for the icon and
 * the heading.
 */
package com.velvilio.emulscanner

import android.content.Context
import android.graphics.Bitmap

import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsBuildBitmapOption
import com.huawei.hms.ml.scan.HmsScan

/**
 * Labels for each supported symbology; GlobalSetting.init also creates one enable flag per key
 * here, so a type missing from this map is rejected by the scanner.
 */
val scanTypeName: Map<Int, String> = mapOf(
    HmsScan.QRCODE_SCAN_TYPE to "QR code",
    HmsScan.DATAMATRIX_SCAN_TYPE to "DataMatrix",
    HmsScan.PDF417_SCAN_TYPE to "PDF 417",
    HmsScan.AZTEC_SCAN_TYPE to "AZTEC",
    HmsScan.EAN8_SCAN_TYPE to "EAN 8",
    HmsScan.EAN13_SCAN_TYPE to "EAN 13",
    HmsScan.UPCCODE_A_SCAN_TYPE to "UPC A",
    HmsScan.UPCCODE_E_SCAN_TYPE to "UPC E",
    HmsScan.CODABAR_SCAN_TYPE to "Codabar",
    HmsScan.CODE39_SCAN_TYPE to "Code39",
    HmsScan.CODE93_SCAN_TYPE to "Code93",
    HmsScan.CODE128_SCAN_TYPE to "Code128",
    HmsScan.ITF14_SCAN_TYPE to "ITF 14"
)

/**
 * Labels for a code's content form; makeScanData stores the label as the scene type and drops a
 * scan whose form is missing here.
 */
val scanTypeForm: Map<Int, String> = mapOf(
    HmsScan.PURE_TEXT_FORM to "Text",
    HmsScan.EVENT_INFO_FORM to "Event",
    HmsScan.CONTACT_DETAIL_FORM to "Contact",
    HmsScan.DRIVER_INFO_FORM to "License",
    HmsScan.EMAIL_CONTENT_FORM to "Email",
    HmsScan.LOCATION_COORDINATE_FORM to "Location",
    HmsScan.TEL_PHONE_NUMBER_FORM to "Tel",
    HmsScan.SMS_FORM to "SMS",
    HmsScan.WIFI_CONNECT_INFO_FORM to "Wi-Fi",
    HmsScan.URL_FORM to "WebSite",
    HmsScan.ISBN_NUMBER_FORM to "ISBN",
    HmsScan.ARTICLE_NUMBER_FORM to "Product"
)

/**
 * Two-dimensional symbologies; these get the QR icon and the QR-code heading in typeImageRes and
 * typeName.
 */
val qrcode_type = listOf(
    HmsScan.QRCODE_SCAN_TYPE,
    HmsScan.DATAMATRIX_SCAN_TYPE,
    HmsScan.PDF417_SCAN_TYPE,
    HmsScan.AZTEC_SCAN_TYPE
)

data class BarcodeData(var scanType:Int, var sceneType:String, var text:String) {

    fun typeImageRes(): Int {
        return if(qrcode_type.contains(scanType)) {
            R.drawable.ico_qrcode_white
        } else {
            R.drawable.ico_barcode_white
        }
    }
    // Builds a heading from the QR-code or barcode name string plus a qualifier, joined by a
    // newline when isTwoLine is set and by a colon and space otherwise; e.g. a Wi-Fi QR code gives
    // QR-name: Wi-Fi, a DataMatrix gives QR-name: DataMatrix and an EAN 13 gives barcode-name: EAN
    // 13. Only real QR codes use sceneType, and types without a scanTypeName label get the bare
    // name.
    fun typeName(context: Context, isTwoLine: Boolean): String {
        val type1 = context.getString(R.string.name_of_qrcode)
        val type2 = context.getString(R.string.name_of_barcode)
        return if (scanType == HmsScan.QRCODE_SCAN_TYPE) {
            //sceneType是附加的信息
            //sceneType检测可能是是 Wifi 等
            if (isTwoLine) {
                type1 + "\n" + sceneType
            } else {
                type1 + ": " + sceneType
            }
        } else if (qrcode_type.contains(scanType)) {
            //这里处理某些非QRCODE_SCAN_TYPE类型
            if(scanTypeName[scanType] != null) {
                if (isTwoLine) {
                    type1 + "\n" + scanTypeName[scanType].toString()
                } else {
                    type1 + ": " + scanTypeName[scanType].toString()
                }
            } else {
                type1
            }
        } else {
            //这里处理一维条码类型
            if (scanTypeName[scanType] != null) {
                if (isTwoLine) {
                    type2 + "\n" + scanTypeName[scanType].toString()
                } else {
                    type2 + ": " + scanTypeName[scanType].toString()
                }
            } else { type2 }
        }
    }

    // QR codes show their content form; other types show their symbology label, or an empty string
    // when the type has none.
    fun sceneStr(): String {
        return if (scanType == HmsScan.QRCODE_SCAN_TYPE) {
            sceneType
        } else {
            if(scanTypeName[scanType] != null) {
                scanTypeName[scanType]!!
            } else {
                ""
            }
        }
    }

    // Uses a fixed 256 px height and a width of 256 for QR codes or 768 otherwise, so linear codes
    // come out 3:1; any exception from the encoder yields null instead of a bitmap.
    fun createCodeBitmap(): Bitmap? {
        val length = if (scanType == HmsScan.QRCODE_SCAN_TYPE) { 256 } else { 768 }
        try {
            return ScanUtil.buildBitmap(
                text, scanType, length, 256, HmsBuildBitmapOption.Creator().create()
            )
        } catch (e: java.lang.Exception) {
            return null
        }
    }
}
