/*
 * Hosts a camera scanner view that turns each decoded code into a scan record, filters it by the
 * per-type enable flags in GlobalSetting, plays a sound and stores it through AppDataBaseManager.
 * In single mode the first accepted result, from the camera or from a gallery image picked after a
 * permission request, is saved and the activity finishes with RESULT_OK. In continuous mode,
 * chosen by an intent extra, results go into an on-screen list, repeats follow the shared
 * repetitiveBarcodeStrategy, and scanning pauses for Constants.ContinuousScanInterval after each
 * hit. With the sync extra, a bound BluetoothLeService also gets each listed barcode's text once
 * connected.
 */
package com.velvilio.emulscanner

import android.Manifest
import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvilio.emulscanner.ble.BluetoothLeService
import com.velvilio.emulscanner.database.AppDataBaseManager
import com.velvilio.emulscanner.database.bcFav
import com.velvilio.emulscanner.database.bcScan
import com.velvilio.emulscanner.utils.BaseRecyclerAdapter
import com.google.android.material.snackbar.Snackbar
import com.huawei.hms.hmsscankit.RemoteView
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import com.sagessec.sages.base.RecyclerViewHolder
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Top-level, so the chosen duplicate strategy outlives this activity and carries into the next
 * continuous session in the same process; the duplicate dialog resets it to EnableOnce before
 * asking.
 */
var repetitiveBarcodeStrategy = RepetitiveBarcode.EnableOnce

class DefinedActivity : AppCompatActivity() {

    /**
     * Read from the SCAN_IS_CONTINUOUS extra in onCreate; selects between the list-building flow
     * and the save-and-finish flow.
     */
    private var scanModeContinuous = false
    /**
     * Only read in continuous mode; when true the service is bound and addCell forwards each new
     * barcode's text over it.
     */
    private var syncSendText = false
    var bleService: BluetoothLeService? = null

    internal var remoteView: RemoteView? = null
    /**
     * Side of the square scan window in dp; onCreate converts it to pixels with the display
     * density.
     */
    private val SCAN_FRAME_SIZE = 250
    /**
     * Fraction of screen height, from the top, where the centre of the scan window sits.
     */
    private val SCAN_FRAME_BIAS = 0.38
    internal var recyclerView: RecyclerView? = null

    private var mediaPlayer: MediaPlayer? = null

    private var flashBtn: ImageView? = null
    private var ivPicture: ImageView? = null
    private var mScreenWidth = 0
    private var mScreenHeight = 0

    // 用于缓存本次扫码结果的列表
    internal var barcodeList = ArrayList<bcScan>()

    /**
     * Row order must match RepetitiveBarcode's declaration order, because the dialog's click
     * handler maps the clicked position straight to RepetitiveBarcode.entries[position].
     */
    private fun RepetitiveNameList() : ArrayList<String> {
        return ArrayList<String>().apply {
            add(getString(R.string.dialog_action_enable_always))
            add(getString(R.string.dialog_action_enable_once))
            add(getString(R.string.dialog_action_disable_always))
            add(getString(R.string.dialog_action_disable_once))
        }
    }

    /**
     * Shows each cached bcScan as its type icon, QR-style or linear from BarcodeData.typeImageRes,
     * and its text in white; it wraps barcodeList itself, so the adapter must be notified after
     * that list changes.
     */
    inner class SimpleBarcodeAdapter(
        context: Context,
        list: ArrayList<bcScan>
    ) : BaseRecyclerAdapter<bcScan>(context, list) {

        override fun getItemLayoutId(viewType: Int): Int {
            return R.layout.item_barcode_listitem
        }

        @SuppressLint("SetTextI18n")
        override fun bindData(holder: RecyclerViewHolder, position: Int, item: bcScan) {
            holder.getImageView(R.id.ivType).also {
                it.setImageResource(item.codeData.typeImageRes())
                it.setImageTintList(null)
            }
            holder.getTextView(R.id.tvText).also {
                it.text = item.codeData.text
                it.setTextColor(Color.WHITE)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        remoteView?.onStart()
    }

    override fun onResume() {
        super.onResume()
        remoteView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        remoteView?.onPause()
    }

    override fun onStop() {
        super.onStop()
        remoteView?.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        remoteView?.onDestroy()
        // bleService is set only after the bind made in onCreate connects, so this unbind is
        // paired with that bind.
        if (bleService != null)
            unbindService(bleServiceConnection)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_scanner)

        // 扫码提示音
        mediaPlayer = MediaPlayer.create(this, R.raw.scan123)
        // Init ImageView, Image ScanMode
        ivPicture = findViewById(R.id.ivPicture)
        ivPicture?.setOnClickListener(BtnPictureOnClickListener)

        // Init the list scrollview for the continuous mode
        scanModeContinuous = intent.getBooleanExtra(SCAN_IS_CONTINUOUS, false)
        // Bluetooth sending is only considered in continuous mode; single mode ignores
        // SYNC_SEND_BARCODE_TEXT and keeps the gallery button.
        if (scanModeContinuous) {
            syncSendText = intent.getBooleanExtra(SYNC_SEND_BARCODE_TEXT, false)
            // we don't need the picture in continuous mode
            if (syncSendText) {
                // Bluetooth service start
                val serviceIntent = Intent(this, BluetoothLeService::class.java)
                bindService(serviceIntent, bleServiceConnection, BIND_AUTO_CREATE)
            }
            ivPicture?.visibility = View.GONE
        } else {
            // only one click mode, we can scan from picture.
            ivPicture?.visibility = View.VISIBLE
        }

        val density = resources.displayMetrics.density
        mScreenWidth = resources.displayMetrics.widthPixels
        mScreenHeight = resources.displayMetrics.heightPixels

        // The scan window is a square centred horizontally with its centre at 38% of the screen
        // height; e.g. density 2.0 on a 1080x1920 screen gives a 500 px side, left 290, right 790,
        // top 479 and bottom 979 after truncation.
        val scanFrameSize = (SCAN_FRAME_SIZE * density).toInt()
        val rect = Rect()
        rect.left = mScreenWidth / 2 - scanFrameSize / 2
        rect.right = mScreenWidth / 2 + scanFrameSize / 2
        rect.top = (mScreenHeight * SCAN_FRAME_BIAS - scanFrameSize / 2).toInt() // 矩形框距Top屏幕38%
        rect.bottom = (mScreenHeight * SCAN_FRAME_BIAS + scanFrameSize / 2).toInt()

        flashBtn = findViewById<ImageView>(R.id.ivFlush)

        // The scanner view only recognises codes inside the computed window, and from here on it
        // is driven by the lifecycle forwards above.
        remoteView = RemoteView.Builder().setContext(this).setBoundingBox(rect).setFormat(8191).build()
        // This callback only ever shows the flash button; nothing in this class hides it again.
        remoteView?.setOnLightVisibleCallback { visible ->
            if (visible) {
                flashBtn?.visibility = View.VISIBLE
            }
        }
        // Empty results and results without text are ignored, and only the first decoded code is
        // used.
        remoteView?.setOnResultCallback { result ->
            if (result != null && result.isNotEmpty() && result[0] != null && !TextUtils.isEmpty(result[0].getOriginalValue())) {

                // Codes of a type switched off in settings are dropped without sound; makeScanData
                // can also return null when a QR or EAN-13 content form has no label in
                // scanTypeForm.
                if (scanResultValid(result[0])) {
                    // 创建数据记录，此时bcScan已经是写入数据库Ready
                    val scanRecord: bcScan? = makeScanData(result[0])
                    if (scanRecord != null) {
                        // 扫码结果有效，提示音在扫码结果回调中播放
                        if (GlobalSetting.soundEnable)
                            mediaPlayer?.start()

                        // Scanning is paused here, and every branch below resumes it, after the
                        // interval or after the dialog closes, so no new result arrives while this
                        // one is handled.
                        if (scanModeContinuous) {
                            // scanned
                            remoteView?.pauseContinuouslyScan()
                            // check, if same barcode there or not
                            var sameCell: bcScan? = null
                            // Duplicates are found by BarcodeData equality, which for a data class
                            // compares scan type, scene label and text, not the timestamp or
                            // favourite id held in bcScan.
                            for (i in barcodeList) {
                                if (i.codeData == scanRecord.codeData) {
                                    sameCell = i
                                    break
                                }
                            }
                            // EnableAlways lists every repeat and DisableAlways drops repeats with
                            // a snackbar; EnableOnce and DisableOnce fall through to the dialog,
                            // so the user is asked again for each later repeat.
                            if (sameCell == null || repetitiveBarcodeStrategy == RepetitiveBarcode.EnableAlways) {
                                // add this barcode to list
                                addCell(scanRecord)
                                // Resumes on an IO coroutine after
                                // Constants.ContinuousScanInterval, 1200 ms, so the code just read
                                // is not taken again at once.
                                CoroutineScope(Dispatchers.IO).launch {
                                    delay(Constants.ContinuousScanInterval)
                                    remoteView?.resumeContinuouslyScan()
                                }
                            } else if (repetitiveBarcodeStrategy == RepetitiveBarcode.DisableAlways) {
                                // ignored, just show a snackbar
                                Snackbar.make(
                                    remoteView!!,
                                    getString(R.string.dialog_title_samebarcode) + ", " + getString(R.string.dialog_info_ignored),
                                    Snackbar.LENGTH_SHORT
                                ).show()
                                // The repeat is neither listed nor saved; scanning still resumes
                                // after the same interval.
                                CoroutineScope(Dispatchers.IO).launch {
                                    delay(Constants.ContinuousScanInterval)
                                    remoteView?.resumeContinuouslyScan()
                                }
                            } else {
                                // The dialog lists the four strategies; a pick sets the shared
                                // strategy and closes the dialog, and the dismiss listener then
                                // acts on it.
                                val customView: View? = layoutInflater.inflate(R.layout.dialog_layout, null)
                                customView?.findViewById<ImageView>(R.id.ivTitleImage)?.setImageResource(R.drawable.ico_barcode_black)
                                customView?.findViewById<TextView>(R.id.tvTitleText)?.text = getString(R.string.dialog_title_samebarcode)
                                val listView = customView?.findViewById<ListView>(R.id.listLayout)
                                listView?.adapter = ArrayAdapter(this, R.layout.item_listtext, R.id.tvInfo, RepetitiveNameList())
                                val dialog = AlertDialog.Builder(this, R.style.CustomAlertDialog).setView(customView).create()

                                // default action: enable once
                                repetitiveBarcodeStrategy = RepetitiveBarcode.EnableOnce

                                listView?.setOnItemClickListener { _, _, position, _ ->
                                    repetitiveBarcodeStrategy = RepetitiveBarcode.entries[position]
                                    dialog.dismiss()
                                }
                                dialog.show()
                                // Runs for both a pick and a cancel; a cancel keeps the EnableOnce
                                // default set before showing, so the repeat is still added, and in
                                // every case scanning resumes after the interval.
                                dialog.setOnDismissListener {
                                    if (repetitiveBarcodeStrategy == RepetitiveBarcode.EnableAlways || repetitiveBarcodeStrategy == RepetitiveBarcode.EnableOnce) {
                                        addCell(scanRecord)
                                    }
                                    CoroutineScope(Dispatchers.IO).launch {
                                        delay(Constants.ContinuousScanInterval)
                                        remoteView?.resumeContinuouslyScan()
                                    }
                                }
                            }
                        } else {
                            // not cont.mode, nor BG Task
                            CoroutineScope(Dispatchers.IO).launch {
                                // The insert runs on IO while the activity finishes at once
                                // without waiting for it; scanListChange is raised only after the
                                // insert returns.
                                AppDataBaseManager.scanInsert(scanRecord)
                                AppDataBaseManager.scanListChange = true
                            }
                            setResult(RESULT_OK, Intent())
                            finish()
                        }
                    }
                }
            }
        }
        // Hands the saved state to the scanner view; the start, resume, pause, stop and destroy
        // overrides pass on the rest of the lifecycle.
        remoteView?.onCreate(savedInstanceState)

        val param1 = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val rim = findViewById<FrameLayout>(R.id.rim)
        rim.addView(remoteView, param1)

        setBackOperation()
        setFlashOperation()

        recyclerView = findViewById(R.id.rvScanBarcode)

        if (scanModeContinuous) {
            val simpleAdapter = SimpleBarcodeAdapter(this, barcodeList)
            recyclerView?.adapter = simpleAdapter
            recyclerView?.layoutManager = LinearLayoutManager(this)
            recyclerView?.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

            // Seeds the list with the value from scanGetlast, read on IO, then refreshes the
            // adapter back on the main thread, where views must be touched.
            CoroutineScope(Dispatchers.Main).launch {
                withContext(Dispatchers.IO) {
                    barcodeList.add(AppDataBaseManager.scanGetlast())
                }
                withContext(Dispatchers.Main) {
                    recyclerView?.adapter?.notifyDataSetChanged()
                }
            }
        } else {
            recyclerView?.also { it.visibility = View.GONE }
        }
    }

    /**
     * Looks up the per-type flag loaded by GlobalSetting.init; a type with no entry counts as
     * disabled, and init creates entries only for the keys of scanTypeName.
     */
    private fun scanResultValid(hmsScan: HmsScan): Boolean {
        return GlobalSetting.barcodeScanValid.find { it.scanType == hmsScan.scanType }?.valid ?: false
    }

    /**
     * Newest first: the record is inserted at index 0 and the whole adapter is refreshed, then the
     * database insert and optional Bluetooth send run on IO; if the service has not connected yet,
     * bleService is null and the text is not sent.
     */
    private fun addCell(newCell: bcScan) {
        // add newCell to first
        barcodeList.add(0, newCell)
        recyclerView?.adapter?.notifyDataSetChanged()

        CoroutineScope(Dispatchers.IO).launch {
            AppDataBaseManager.scanInsert(newCell)
            AppDataBaseManager.scanListChange = true

            if (syncSendText) {
                bleService?.bleSendBarcodeText(newCell.codeData.text)
            }
        }
    }


    //
    //  返回操作
    //
    private fun setBackOperation() {
        findViewById<ImageView>(R.id.ivBack)?.apply {
            setOnClickListener { finish() }
        }
    }

    /**
     * The icon shows the state after the toggle: a torch lit before the click shows
     * flashlight_off, an unlit one shows flashlight_on.
     */
    private fun setFlashOperation() {
        flashBtn?.setOnClickListener {
            if (remoteView?.lightStatus == true) {
                remoteView?.switchLight()
                flashBtn?.setImageResource(R.drawable.flashlight_off)
            } else {
                remoteView?.switchLight()
                flashBtn?.setImageResource(R.drawable.flashlight_on)
            }
        }
    }

    // 申请存储权限
    private val BtnPictureOnClickListener = object : View.OnClickListener {
        // Android 13 and later request the media permissions, including the user-selected visual
        // media one; older versions request the legacy storage permission, all under
        // REQ_DEFINED_IMAGE.
        override fun onClick(view: View?) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(
                    this@DefinedActivity, arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED), Constants.REQ_DEFINED_IMAGE
                )
            } else {
                ActivityCompat.requestPermissions(
                    this@DefinedActivity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), Constants.REQ_DEFINED_IMAGE
                )
            }
        }
    }

    // 图库权限通过回调
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grant array means no answer came back, so nothing is done.
        if (grantResults.isEmpty()) {
            return
        }

        // The picker opens only if every requested permission was granted; the first refusal found
        // ends the loop and nothing is launched.
        var hasPermissionDismiss: Int? = null
        for (grantResult in grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                hasPermissionDismiss = grantResult
                break
            }
        }
        if (hasPermissionDismiss == null) {
            // registerChooseImage is registered in a property initializer, before the activity
            // starts as registerForActivityResult requires, so launching it from this callback is
            // allowed.
            if (requestCode == Constants.REQ_DEFINED_IMAGE) {
                // 跳转到图库选择图片
                registerChooseImage.launch(Unit)
            }
        }
    }

    /**
     * 调用图库
     */
    private val registerChooseImage: ActivityResultLauncher<Unit> = registerForActivityResult(ChoosePhotoContract()) { result ->
        if (result != null) {
            // Resolves the picked Uri to a file path, loads a compressed bitmap from it and
            // decodes it, then repeats the camera path's validity, record and sound steps before
            // saving and finishing; any exception is printed and the activity stays open.
            try {
                // 1. get album image path
                val path: String? = getImagePath(this, result)

                // 2. decode QRCode
                val bitmap: Bitmap? = ScanUtil.compressBitmap(this, path)

                val options = HmsScanAnalyzerOptions.Creator().setHmsScanTypes(0).setPhotoMode(false).create()
                val hmsScans = ScanUtil.decodeWithBitmap(this, bitmap, options)

                // As in the camera callback, only the first decoded code with text is used; if it
                // is rejected, nothing is saved and the activity stays open.
                if (hmsScans != null && hmsScans.isNotEmpty() && !TextUtils.isEmpty(hmsScans[0].getOriginalValue())) {
                    if (scanResultValid(hmsScans[0])) {
                        val addScanItem = makeScanData(hmsScans[0])
                        if (addScanItem != null) {
                            if (GlobalSetting.soundEnable)
                                mediaPlayer?.start()

                            CoroutineScope(Dispatchers.IO).launch {
                                AppDataBaseManager.scanInsert(addScanItem)
                                AppDataBaseManager.scanListChange = true
                            }
                            setResult(RESULT_OK, Intent())
                            finish()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // 获取图片路径
    private fun getImagePath(context: Context, uri: Uri): String? {
        // Handles media-provider documents, downloads-provider documents and plain content Uris;
        // any other Uri gives null.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            if ("com.android.providers.media.documents" == uri.authority) {
                // A media document id has the form type:number, e.g. image:42, so the part after
                // the colon becomes the selection _id=42 against external images.
                val id = docId.split(":").toTypedArray()[1]
                val selection = MediaStore.Images.Media._ID + "=" + id
                return getImagePath(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection)
            } else if ("com.android.providers.downloads.documents" == uri.authority) {
                // Download document ids are parsed as a number and appended to the public
                // downloads Uri; a non-numeric id throws, and the caller's catch ends the attempt.
                val contentUri = ContentUris.withAppendedId(
                    Uri.parse("content://downloads/public_downloads"), docId.toLong()
                )
                return getImagePath(context, contentUri, null)
            }
        } else if ("content".equals(uri.scheme, true)) {
            return getImagePath(context, uri, null)
        }
        return null
    }

    /**
     * Returns the DATA column of the first matching row, or null when the query gives no cursor or
     * no rows; the cursor is closed before returning.
     */
    private fun getImagePath(context: Context, uri: Uri, selection: String?): String? {
        val cursor = context.contentResolver.query(uri, null, selection, null, null)
        var path: String? = null
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
            }
            cursor.close()
        }
        return path
    }

    /**
     * Builds a record not yet stored: QR and EAN-13 take their content form's label from
     * scanTypeForm, every other type is labelled Text, and an unmapped form returns null so the
     * caller drops the scan.
     */
    private fun makeScanData(hmsScan: HmsScan): bcScan? {
        val scanText = hmsScan.originalValue
        val metaType = hmsScan.scanType
        var format: String? = null
        if (hmsScan.scanType == HmsScan.QRCODE_SCAN_TYPE) {
            format = scanTypeForm[hmsScan.getScanTypeForm()]
        }
        else if(hmsScan.scanType == HmsScan.EAN13_SCAN_TYPE) {
            format = scanTypeForm[hmsScan.getScanTypeForm()]
        }
        else {
            format = scanTypeForm[HmsScan.PURE_TEXT_FORM]
        }

        if (format == null)
            return null

        val codeData = BarcodeData(metaType, format, scanText)

        // searching the Favorite table
        var favItemId = -1L
        // The favourite id is the id of the first favList entry whose compare accepts this data,
        // or -1 when none does; the time is the current epoch milliseconds.
        val favItem: bcFav? = AppDataBaseManager.favList.find { it.compare(codeData) }
        favItem?.let {
            favItemId = it.id
        }

        val time = Date().time
        return bcScan(0, time, codeData, favItemId)
    }

    /**
     * Intent extra keys read in onCreate: continuous mode, and Bluetooth sending of each new code
     * while in continuous mode.
     */
    companion object {
        const val SCAN_IS_CONTINUOUS = "ScanIsContinuous"
        const val SYNC_SEND_BARCODE_TEXT = "SyncSendBarcodeText"
    }

    /**
     * Holds the bound service only while connected; bleService turns null on disconnect, and
     * addCell then skips sending.
     */
    private val bleServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            val binder = service as BluetoothLeService.LocalBinder
            bleService = binder.getService()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            bleService = null
        }
    }
}
