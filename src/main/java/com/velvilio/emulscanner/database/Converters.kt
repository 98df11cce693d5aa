/*
 * Room type converters that store BarcodeData as one delimited string and parse it back.
 */
package com.velvilio.emulscanner.database

import androidx.room.TypeConverter
import com.velvilio.emulscanner.BarcodeData

/**
 * BarcodeData is kept in one column as "scanType|sceneType|text"; the text may hold any character.
 */
class Converters {
    @TypeConverter
    fun fromBarcodeData(data: BarcodeData): String = "${data.scanType}|${data.sceneType}|${data.text}"

    @TypeConverter
    fun toBarcodeData(value: String): BarcodeData =
        value.split("|", limit = 3).let { BarcodeData(it[0].toInt(), it[1], it[2]) }
}
