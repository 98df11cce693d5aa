package com.velvilio.emulscanner.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface ScanDao {
    /**
     * Newest scans come first.
     */
    @Query("SELECT * FROM scan ORDER BY datetime DESC")
    fun getAll() : List<bcScan>

    @Insert
    fun insert(vararg cell: bcScan)

    /**
     * Returns the row with the largest id, the one inserted last.
     */
    @Query("SELECT * FROM scan WHERE id = (SELECT MAX(id) FROM scan)")
    fun last(): bcScan

    @Query("DELETE FROM scan WHERE id = :id")
    fun deleteById(id: Long)
}
