/*
 * Row of the arch table; an id left at 0 is generated by Room on insert, other fields are stored
 * as given.
 */
package com.velvilio.emulscanner.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "arch")
data class bcArch(
    @PrimaryKey(autoGenerate = true)
    var id : Long = 0,
    @ColumnInfo(name = "archId") var archId: Long,
    @ColumnInfo(name = "datetime") var datetime: Long,
    @ColumnInfo(name = "name") var name: String,
    @ColumnInfo(name = "total") var total: Int
)
