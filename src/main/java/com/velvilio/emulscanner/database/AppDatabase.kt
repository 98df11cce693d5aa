/*
 * Declares the Room database over the arch, archcell, fav and scan tables at version 2, and hands
 * out one lazily built shared instance.
 */
package com.velvilio.emulscanner.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database (
    entities = [
        bcArch::class,
        bcArchCell::class,
        bcFav::class,
        bcScan::class
    ], version = 2, exportSchema = false
)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun archDao(): ArchDao
    abstract fun archCellDao(): ArchCellDao
    abstract fun favDao(): FavDao
    abstract fun scanDao(): ScanDao

    companion object {
        @Volatile
        private var database: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase {
            // The volatile read skips the lock once built; the second check inside the lock stops
            // two racing threads from each building one.
            return database ?: synchronized(this) {
                database ?: buildDatabase(context).also { database = it }
            }
        }

        private fun buildDatabase(context: Context)=
            Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "appdatabase")
                .build()
    }
}
