package com.velvilio.emulscanner.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface FavDao {
    @Query("SELECT * FROM fav ORDER BY id DESC")
    fun getAll() : List<bcFav>

    @Insert
    fun insert(vararg cell: bcFav)

    /**
     * Returns the row with the largest id, the one inserted last.
     */
    @Query("SELECT * FROM fav WHERE id = (SELECT MAX(id) FROM fav)")
    fun last(): bcFav
    @Update
    fun update(vararg  cell: bcFav)

    @Query("DELETE FROM fav WHERE id = :id")
    fun deleteById(id: Long)
}
