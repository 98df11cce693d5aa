package com.velvilio.emulscanner.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface ArchDao {
    @Query("SELECT * FROM arch")
    fun getAll() : List<bcArch>

    @Query("SELECT * FROM arch WHERE id = :id")
    fun get(id : Long): bcArch

    /**
     * Returns the row with the largest id, the one inserted last.
     */
    @Query("SELECT * FROM arch WHERE id = (SELECT MAX(id) FROM arch)")
    fun last(): bcArch

    @Insert
    fun insert(vararg cell: bcArch)

    /**
     * Cells are not removed here; deleteByArchId handles them.
     */
    @Query("DELETE FROM arch WHERE id = :id")
    fun deleteById(id: Long)
}
