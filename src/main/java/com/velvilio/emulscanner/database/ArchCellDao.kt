/*
 * Room access to archcell rows, which hang off an arch through their archid column.
 */
package com.velvilio.emulscanner.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface ArchCellDao {
    @Query("SELECT * FROM archcell")
    fun getAll() : List<bcArchCell>

    @Insert
    fun insert(vararg cell: bcArchCell)

    @Query("SELECT * FROM archcell WHERE archid = :archid")
    fun findByArchId(archid : Long): List<bcArchCell>

    @Delete
    fun delete(cell : bcArchCell)

    /**
     * Clears all of one arch's cells, whereas delete removes one row matched by primary key.
     */
    @Query("DELETE FROM archcell WHERE archid = :archid")
    fun deleteByArchId(archid: Long)
}
