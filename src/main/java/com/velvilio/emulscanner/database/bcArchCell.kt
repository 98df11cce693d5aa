/*
 * Row of the archcell table tying a barcode and its count to an arch via archId; codeData is
 * stored through the database's registered type converters.
 */
package com.velvilio.emulscanner.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.velvilio.emulscanner.BarcodeData

@Entity(tableName = "archcell")
data class bcArchCell(
    @PrimaryKey(autoGenerate = true)
    var id : Long = 0,
    @ColumnInfo(name = "archid") var archId: Long,
    @ColumnInfo(name = "codedata") var codeData: BarcodeData,
    @ColumnInfo(name = "count") var count: Int,
)
