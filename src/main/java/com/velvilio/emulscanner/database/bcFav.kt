/*
 * Row of the fav table: a saved barcode with optional name and file, plus the test matching a
 * scanned barcode against it.
 */
package com.velvilio.emulscanner.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.velvilio.emulscanner.BarcodeData

@Entity(tableName = "fav")
data class bcFav(
    @PrimaryKey(autoGenerate = true)
    var id : Long = 0,
    @ColumnInfo(name = "codedata") var codeData: BarcodeData,
    @ColumnInfo(name = "suf") var suf: Boolean = false,
    @ColumnInfo(name = "name") var name: String? = null,
    @ColumnInfo(name = "file") var file: String? = null,
){
    fun compare(bc: BarcodeData) : Boolean {
        // Scan and scene types must both match before any text is compared.
        return if (bc.scanType == codeData.scanType && bc.sceneType == codeData.sceneType) {
            // With suf set, the stored text only has to be a prefix of the scanned text
            if (suf) {
                // A shorter scanned text cannot start with the stored text and would make
                // substring throw; stored "ABC" against scanned "ABCD" matches.
                if (bc.text.length >= codeData.text.length) {
                    val ss = bc.text.substring(0,codeData.text.length)
                    ss == codeData.text
                } else {
                    false
                }
            } else {
                bc.text == codeData.text
            }
        } else {
            false
        }
    }
}
