/*
 * Row of the scan table: a barcode and its datetime, with fav defaulting to 0 when no value is
 * given.
 */
package com.velvilio.emulscanner.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.velvilio.emulscanner.BarcodeData

@Entity(tableName = "scan")
data class bcScan(
    @PrimaryKey(autoGenerate = true)
    var id : Long = 0,
    @ColumnInfo(name = "datetime") var datetime: Long,
    @ColumnInfo(name = "codedata") var codeData: BarcodeData,
    @ColumnInfo(name = "fav") var fav: Long = 0
)
