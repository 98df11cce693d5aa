/*
 * Keeps in-memory lists of scans, archives, archive cells and favourites in step with their DAOs,
 * and every insert or delete here writes to both. dbInit must run first. On an IO coroutine it
 * gets each DAO from AppDatabase, loads and sorts the lists, and adds demo rows when scans,
 * archives and favourites are all empty. It then caches favourite pictures and tags each scan with
 * its matching favourite. The lists, the image map and the flags are public mutable state shared
 * with callers.
 */
package com.velvilio.emulscanner.database

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import com.velvilio.emulscanner.BarcodeData
import com.velvilio.emulscanner.R
import com.huawei.hms.ml.scan.HmsScan
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object AppDataBaseManager {

    /**
     * These are assigned only inside dbInit's coroutine, so any insert or delete called before
     * that point throws UninitializedPropertyAccessException.
     */
    private  lateinit var scanDao: ScanDao
    private  lateinit var archDao : ArchDao
    private lateinit var archCellDao : ArchCellDao
    private lateinit var favDao : FavDao

    var scanList : ArrayList<bcScan> = ArrayList()
    var archList : ArrayList<bcArch> = ArrayList()
    var cellList : ArrayList<bcArchCell> = ArrayList()
    var favList : ArrayList<bcFav> = ArrayList()

    /**
     * Keyed by favourite id and filled by cacheImage.
     */
    var imageMaps =  mutableMapOf<Long, Bitmap>()

    var scanListChange : Boolean = false

    var archListChange : Boolean = false

    var favListChange : Boolean = false



    fun dbInit(context: Context){

        // Returns at once; the lists fill later on a background thread.
        CoroutineScope(Dispatchers.IO).launch {

            //Scan
            scanDao = AppDatabase.getInstance(context).scanDao();
            scanDao.getAll()?.let { scanList.addAll(it) };
            // Newest first by datetime, matching scanInsert and archInsert, which add at index 0.
            if (scanList.size > 1) {
                scanList.sortByDescending { it.datetime }
            }

            //Archive
            archDao = AppDatabase.getInstance(context).archDao();
            archDao.getAll()?.let { archList.addAll(it) };
            if (archList.size > 1) {
                archList.sortByDescending { it.datetime }
            }

            //ArchiveCell
            archCellDao = AppDatabase.getInstance(context).archCellDao();
            archCellDao.getAll()?.let { cellList.addAll(it) };

            //Fav
            favDao = AppDatabase.getInstance(context).favDao();
            favDao.getAll()?.let { favList.addAll(it) };
            if (favList.size > 1) {
                // Highest id first, which also decides the winner in updateScanFavorite when
                // several favourites match one scan.
                favList.sortByDescending { it.id }
            }

            //Demo data when the database is empty
            if ((scanList.size == 0) && (archList.size == 0) && (favList.size == 0)) {
                for (i in demoScanList())
                    scanInsert(i);

                for (i in demoArchList())
                    // The cell list is rebuilt and filtered for each archive, for example two
                    // cells for archId1 and three for archId2.
                    archInsert(i, demoArchCellList().filter { it.archId == i.archId });

                for (i in demoFavList(context))
                    favInsert(i);
            }

            //Cache image
            cacheImage(context);

            //update ScanList with Favorite
            updateScanFavorite();

        }
    }

    /**
     * The three demo names map to bundled drawables. Any other non-null file is read from private
     * storage as "pic_<id>.bitmap", so favourite 7 reads "pic_7.bitmap".
     */
    fun cacheImage(context: Context){

        for (i in favList){
            if (i.file == DemoPic1){
                imageMaps.set(i.id, (context.getResources().getDrawable(R.drawable.wifi, context.theme) as BitmapDrawable).bitmap);
                continue
            }
            if (i.file == DemoPic2){
                imageMaps.set(i.id, (context.getResources().getDrawable(R.drawable.network, context.theme) as BitmapDrawable).bitmap);
                continue
            }
            if (i.file == DemoPic3){
                imageMaps.set(i.id, (context.getResources().getDrawable(R.drawable.sms, context.theme) as BitmapDrawable).bitmap);
                continue
            }

            // Other favorites load their picture from the app's private file
            if (i.file != null){
                try {
                    context.openFileInput("pic_" + i.id.toString() + ".bitmap").use { fileStream ->
                        imageMaps.set(i.id, BitmapFactory.decodeStream(fileStream));
                    }
                }catch (e: Exception) {
                    // A missing or unreadable file is only printed, and that favourite gets no map
                    // entry.
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Each scan's fav becomes the id of the first favourite whose compare accepts its codeData.
     */
    fun updateScanFavorite(){
        // With no favourites left, every scan gets -1.
        if (scanList.size > 0){
            for (i in 0..(scanList.size - 1)){
                scanList[i].fav = favList.firstOrNull { it.compare(scanList[i].codeData) }?.id ?: -1;
            }
        }
    }

    private var bc1 = BarcodeData(HmsScan.EAN13_SCAN_TYPE, "Text", "6901234567892");
    private var bc2 = BarcodeData(HmsScan.EAN13_SCAN_TYPE, "Text", "9781234567897") ;
    private var bc3 = BarcodeData(HmsScan.CODE128_SCAN_TYPE, "Text", "0015000") ;
    private var bc4 = BarcodeData(HmsScan.QRCODE_SCAN_TYPE, "WebSite", "https://www.demo-vendor.example");

    /**
     * These random ids link the demo archives to their cells and are fixed for the object's
     * lifetime.
     */
    private val archId1 = (Math.random() * Long.MAX_VALUE).toLong();
    private val archId2 = (Math.random() * Long.MAX_VALUE).toLong();

    private fun demoScanList() : ArrayList<bcScan>{
        return arrayListOf<bcScan>(
            bcScan(0, Date().getTime(), bc4),
            bcScan(0, Date().getTime(), bc3),
            bcScan(0, Date().getTime(), bc1)
        )

    }

    /**
     * Saves the row, then reads it back with last() so the list holds the stored row, not the
     * passed object with id 0.
     */
    fun scanInsert(bc : bcScan){

        scanDao.insert(bc);
        scanList.add(0, scanDao.last());
    }

    /**
     * An unknown id leaves scanList unchanged.
     */
    fun scanDelete(id : Long){
        scanDao.deleteById(id);
        scanList.removeIf { it.id == id };
    }

    fun scanGetlast() : bcScan{
        return scanDao.last();
    }


    private fun demoArchList() : ArrayList<bcArch>{
        return arrayListOf<bcArch>(
            bcArch(0, archId2, Date().getTime(), "Archive-2",5),
            bcArch(0, archId1, Date().getTime(), "Archive-1",6)
        )

    }

    private fun demoArchCellList() : ArrayList<bcArchCell>{

        return arrayListOf<bcArchCell>(
            bcArchCell(0, archId1, bc1, 5),
            bcArchCell(0, archId1, bc2, 1),
            bcArchCell(0, archId2, bc1, 1),
            bcArchCell(0, archId2, bc2, 3),
            bcArchCell(0, archId2, bc3, 1)
            )

    }

    private val DemoPic1 = "img_wifi"
    private val DemoPic2 = "img_network"
    private val DemoPic3 = "img_sms"

    private fun demoFavList(context: Context) : ArrayList<bcFav>{

        return arrayListOf<bcFav>(
            bcFav(0, BarcodeData(HmsScan.QRCODE_SCAN_TYPE, "SMS", "smsto"), true, context.getString(R.string.label_info_smsto), DemoPic3),
            bcFav(0, BarcodeData(HmsScan.QRCODE_SCAN_TYPE, "WebSite", "http"), true, context.getString(R.string.label_info_http), DemoPic2),
            bcFav(0, BarcodeData(HmsScan.QRCODE_SCAN_TYPE, "Wi-Fi", "WIFI"),true, context.getString(R.string.label_info_wifi) , DemoPic1),
            )
    }

    fun favInsert(fav : bcFav){
        favDao.insert(fav);
        favList.add(0, favDao.last());

    }

    fun favDelete(id : Long){
        favDao.deleteById(id);
        favList.removeIf { it.id == id };
    }

    /**
     * Replaces the entry in place so its position is kept; fav.id must already be in favList.
     */
    fun favUpdate(fav : bcFav){
        favDao.update(fav);

        val index = favList.indexOfFirst { it.id == fav.id }
        favList[index] = fav;

    }

    /**
     * Each cell is re-pointed to the passed arch.archId, which changes the caller's objects,
     * before it is saved. Cells are appended unsorted, and an empty cells list skips the loop
     * because 0..-1 is empty.
     */
    fun archInsert(arch : bcArch, cells : List<bcArchCell>){
        archDao.insert(arch);
        archList.add(0,archDao.last());

        for (j in 0..(cells.count() - 1)){
            cells[j].archId = arch.archId;
            archCellDao.insert(cells[j]);
            cellList.add(cells[j]);
        }

    }

    /**
     * The id is the row id, but cells link by archId, so the archive is looked up first. If it is
     * not in archList, its row is still deleted but its cells stay.
     */
    fun archDelete(id : Long){
        archDao.deleteById(id);
        val arch = archList.firstOrNull { it.id == id };
        if (arch != null) {
            archCellDao.deleteByArchId(arch.archId);
            cellList.removeIf { it.archId == arch.archId };
            archList.remove(arch);
        }
    }



}
