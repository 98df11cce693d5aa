/*
 * Robolectric tests with native graphics that run real decoding. ZXing draws codes into bitmaps,
 * RemoteView.onFrame feeds them to the scanner, and the stored result is checked in
 * AppDataBaseManager and on the detail screen, whose picture ZXing reads back. startMain builds
 * MainActivity and waits for the stored scans, and the scan button asks for the camera permission.
 * openScanner then grants it and builds DefinedActivity from the intent MainActivity started, and
 * the test hands the scanner's result back to MainActivity itself. Storing happens on other
 * threads, so waitUntil polls with sleeps and looper idles. tearDown puts back the process-wide
 * scan-type flags and repeat strategy that tests change.
 */
package com.velvilio.emulscanner

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.MultiFormatWriter
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.huawei.hms.hmsscankit.RemoteView
import com.velvilio.emulscanner.database.AppDataBaseManager
import com.velvilio.emulscanner.ui.BarcodeFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Scanning through DefinedActivity, with the HMS stand-in's RemoteView as the camera. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanTest {

    /** Hands out the picked file's path as MediaStore's _data column, as the gallery does. */
    class PictureProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * Ignores every argument and always returns one row, whose _data column is picturePath.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
            MatrixCursor(arrayOf("_data")).apply { addRow(arrayOf(picturePath)) }
        /**
         * Reports every URI as a PNG image.
         */
        override fun getType(uri: Uri): String = "image/png"
        /**
         * Supports no writes: insert gives null and delete and update change no rows.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    companion object {
        /**
         * Set by the test before the picture is picked, and empty until then.
         */
        var picturePath = ""
    }

    @After
    fun tearDown() {
        // Both live for the whole process (static), so each test starts from the defaults.
        GlobalSetting.barcodeScanValid.forEach { it.valid = true }
        // EnableOnce is the strategy a new start begins with.
        repetitiveBarcodeStrategy = RepetitiveBarcode.EnableOnce
    }

    /**
     * Runs every task that is due now without moving the looper's clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitUntil(what: String, cond: () -> Boolean) {
        // Allows 8 s of real time, since storing runs on other threads.
        val end = System.currentTimeMillis() + 8000
        while (!cond()) {
            // Fails with the name of the step that never finished.
            assertTrue("timed out: $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
            idle()
        }
    }

    /** A printed code, drawn by ZXing on white. */
    private fun code(text: String, format: BarcodeFormat, w: Int = 600, h: Int = 300): Bitmap {
        // The matrix's own size is used below rather than w and h, since the writer decides it.
        val m = MultiFormatWriter().encode(text, format, w, h)
        // Builds the pixels row by row: index i is at x = i % width and y = i / width, so with
        // width 600, index 601 is (1, 1).
        val px = IntArray(m.width * m.height) { if (m.get(it % m.width, it / m.width)) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(px, m.width, m.height, Bitmap.Config.ARGB_8888)
    }

    private fun read(bitmap: Bitmap): String {
        val px = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(px, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val src = RGBLuminanceSource(bitmap.width, bitmap.height, px)
        // Tries every supported format on a binarised copy, and throws if no code is found.
        return MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(src))).text
    }

    /**
     * A flat colour with no code in it, used only for its brightness.
     */
    private fun frame(width: Int, height: Int, color: Int) =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    private fun startMain(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        TestHost.bindBleService(app)
        // Not made visible, because these tests drive views directly.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits for the stored scans to load, so that checks on scanList[0] see a new scan on top
        // of the full list.
        waitUntil("stored scans loaded") { AppDataBaseManager.scanList.isNotEmpty() }
        return main
    }

    private val granted = intArrayOf(PackageManager.PERMISSION_GRANTED)

    /** The camera permission request `code` is granted: MainActivity starts DefinedActivity. */
    private fun openScanner(main: MainActivity, code: Int): Pair<Intent, DefinedActivity> {
        // Code 401 is for a single scan and 402 for continuous scanning in these tests.
        assertEquals(code, shadowOf(main).lastRequestedPermission.requestCode)
        main.onRequestPermissionsResult(code, arrayOf(Manifest.permission.CAMERA), granted)
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(code, started.requestCode)
        // The scanner is built from the started intent, so it sees the same mode MainActivity
        // asked for.
        return started.intent to Robolectric.buildActivity(DefinedActivity::class.java, started.intent).setup().get()
    }

    private fun camera(scanner: DefinedActivity): RemoteView {
        val rim = scanner.findViewById<ViewGroup>(R.id.rim)
        // single() fails unless rim holds exactly one RemoteView.
        return (0 until rim.childCount).map { rim.getChildAt(it) }.filterIsInstance<RemoteView>().single()
    }

    /** Scan button -> scanner -> one frame -> back in MainActivity: returns the detail screen. */
    private fun scanOnce(main: MainActivity, frame: Bitmap, text: String): View {
        main.findViewById<View>(R.id.floatingActionButton).performClick()
        val (intent, scanner) = openScanner(main, 401)
        // A frame with a readable code stores it and finishes the scanner straight away.
        camera(scanner).onFrame(frame)
        assertTrue(scanner.isFinishing)
        waitUntil("$text stored") { AppDataBaseManager.scanList.firstOrNull()?.codeData?.text == text }
        // A positive id shows the row came back from the database.
        assertTrue(AppDataBaseManager.scanList[0].id > 0)
        // Passes the scanner's own result to MainActivity, which then opens the detail of the new
        // scan.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(scanner).resultIntent)
        idle()
        return (main.supportFragmentManager.findFragmentById(R.id.container) as BarcodeFragment).requireView()
    }

    private fun assertDetail(detail: View, text: String, name: String, scene: String) {
        assertEquals(text, detail.findViewById<TextView>(R.id.tvText).text.toString())
        // The name is the kind string (QR code or barcode), a newline and the scene.
        assertEquals(name, detail.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals(scene, detail.findViewById<TextView>(R.id.tvScene).text.toString())
        val picture = detail.findViewById<ImageView>(R.id.ivPicture).drawable as BitmapDrawable
        // The detail's picture is drawn again from the stored code, and ZXing reads it back to the
        // same text.
        assertEquals(text, read(picture.bitmap))
    }

    @Test
    fun cameraFrameIsStoredAndShown() {
        val main = startMain()
        val qr = main.getString(R.string.name_of_qrcode)
        val bar = main.getString(R.string.name_of_barcode)
        val tel = "tel:+4930123456"
        // A tel: QR code is given the scene Tel.
        assertDetail(scanOnce(main, code(tel, BarcodeFormat.QR_CODE), tel), tel, "$qr\nTel", "Tel")
        // Goes back to the main screen before the next scan.
        main.supportFragmentManager.popBackStackImmediate()
        val ean = "4006381333931"
        assertDetail(scanOnce(main, code(ean, BarcodeFormat.EAN_13), ean), ean, "$bar\nEAN 13", "EAN 13")
        main.supportFragmentManager.popBackStackImmediate()
        val c128 = "EMUL-0042"
        assertDetail(scanOnce(main, code(c128, BarcodeFormat.CODE_128), c128), c128, "$bar\nCode128", "Code128")
    }

    @Test
    fun pictureFileIsDecodedAndStored() {
        val main = startMain()
        val text = "geo:52.5200,13.4050"
        // Writes the code as a PNG in the cache dir, where the provider points the picker's
        // result.
        val file = File(main.cacheDir, "code.png")
        file.outputStream().use { code(text, BarcodeFormat.QR_CODE).compress(Bitmap.CompressFormat.PNG, 100, it) }
        picturePath = file.path
        // Registers the provider under the authority of the content URI used below.
        Robolectric.buildContentProvider(PictureProvider::class.java).create("emulscanner.test.pictures")

        main.findViewById<View>(R.id.floatingActionButton).performClick()
        val (intent, scanner) = openScanner(main, 401)
        // The picture button asks for permission with code 400.
        scanner.findViewById<View>(R.id.ivPicture).performClick()
        assertEquals(400, shadowOf(scanner).lastRequestedPermission.requestCode)
        // Grants both requested permissions (0 is PERMISSION_GRANTED), which starts the picker.
        scanner.onRequestPermissionsResult(400, shadowOf(scanner).lastRequestedPermission.requestedPermissions, intArrayOf(0, 0))
        val pick = shadowOf(scanner).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // The provider answers this URI's query with the PNG's path.
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().setData(Uri.parse("content://emulscanner.test.pictures/images/1")))
        // A decoded picture finishes the scanner just as a camera frame does.
        assertTrue(scanner.isFinishing)
        waitUntil("picture stored") { AppDataBaseManager.scanList.firstOrNull()?.codeData?.text == text }
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, Intent())
        idle()
        val detail = (main.supportFragmentManager.findFragmentById(R.id.container) as BarcodeFragment).requireView()
        // A geo: QR code is given the scene Location.
        assertDetail(detail, text, main.getString(R.string.name_of_qrcode) + "\nLocation", "Location")
    }

    @Test
    fun continuousScanListsNewCodesAndAsksOnRepeats() {
        val main = startMain()
        val first = "first-single"
        val detail = scanOnce(main, code(first, BarcodeFormat.CODE_128), first)
        // The detail screen's Continuous action (the fourth) reopens the scanner in continuous mode.
        detail.findViewById<ViewGroup>(R.id.groupActionBar).findViewById<View>(R.id.action4).performClick()
        idle()
        // Continuous scanning asks again with code 402.
        val (_, scanner) = openScanner(main, 402)
        // The picture button is hidden in continuous mode.
        assertEquals(View.GONE, scanner.findViewById<View>(R.id.ivPicture).visibility)
        val list = scanner.findViewById<RecyclerView>(R.id.rvScanBarcode)
        // The list starts with one entry, the last stored scan.
        waitUntil("last stored scan listed") { list.adapter?.itemCount == 1 }
        val cam = camera(scanner)
        // Scanning pauses after each code and resumes 1.2 s later: keep showing the frame.
        fun show(text: String, until: () -> Boolean) {
            // Shows the frame every 100 ms for up to 5 s, until the check passes.
            val frame = code(text, BarcodeFormat.QR_CODE)
            val end = System.currentTimeMillis() + 5000
            while (true) {
                cam.onFrame(frame); idle()
                if (until()) return
                assertTrue("no result for $text", System.currentTimeMillis() < end)
                Thread.sleep(100)
            }
        }
        // True when the list has count entries and the newest stored scan is text.
        fun stored(text: String, count: Int) = list.adapter?.itemCount == count &&
                AppDataBaseManager.scanList.firstOrNull()?.codeData?.text == text
        val dialogs = mutableListOf<android.app.Dialog>()
        // True only for a newly shown dialog, which is recorded so the same dialog is not counted
        // twice.
        fun repeatAsks() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it !in dialogs }?.also { dialogs += it } != null
        fun pick(option: RepetitiveBarcode) {
            val dialog = dialogs.last()
            assertEquals(main.getString(R.string.dialog_title_samebarcode), dialog.findViewById<TextView>(R.id.tvTitleText).text.toString())
            // The option is picked by its ordinal, so the list follows RepetitiveBarcode's order.
            dialog.findViewById<ListView>(R.id.listLayout).performItemClick(null, option.ordinal, 0)
            idle()
            assertFalse(dialog.isShowing)
        }

        // Two new codes are each added at once: 2 entries, then 3.
        show("A-1") { stored("A-1", 2) }
        show("B-2") { stored("B-2", 3) }
        // A code that has already been listed brings up the same-barcode question.
        show("A-1") { repeatAsks() }
        pick(RepetitiveBarcode.DisableOnce)
        Thread.sleep(300); idle()
        // DisableOnce drops this repeat, so the count stays at 3.
        assertEquals(3, list.adapter?.itemCount)
        show("A-1") { repeatAsks() }
        pick(RepetitiveBarcode.EnableOnce)
        // EnableOnce keeps this one repeat: 4 entries.
        waitUntil("A-1 kept once") { stored("A-1", 4) }
        show("A-1") { repeatAsks() }
        pick(RepetitiveBarcode.EnableAlways)
        // EnableAlways keeps it (5) and stops the question, so the next repeat is added silently
        // (6).
        waitUntil("A-1 kept") { stored("A-1", 5) }
        show("A-1") { stored("A-1", 6) }   // no question any more
        // In all, three questions were asked.
        assertEquals(3, dialogs.size)

        repetitiveBarcodeStrategy = RepetitiveBarcode.EnableOnce   // as on a new start
        // With the strategy back at EnableOnce, a repeat asks again.
        show("B-2") { repeatAsks() }
        pick(RepetitiveBarcode.DisableAlways)
        // Waits past the 1.2 s pause, so the next frame is actually processed.
        Thread.sleep(1500)
        cam.onFrame(code("B-2", BarcodeFormat.QR_CODE)); idle()   // dropped without asking
        Thread.sleep(300); idle()
        assertFalse(repeatAsks())
        // The repeat was dropped: still 6 entries, with A-1 newest.
        assertEquals(6, list.adapter?.itemCount)
        assertEquals("A-1", AppDataBaseManager.scanList.first().codeData.text)
    }

    @Test
    fun flashShowsForDarkFramesAndBackLeaves() {
        val main = startMain()
        main.findViewById<View>(R.id.floatingActionButton).performClick()
        val (intent, scanner) = openScanner(main, 401)
        val flash = scanner.findViewById<ImageView>(R.id.ivFlush)
        val cam = camera(scanner)
        cam.onFrame(frame(640, 480, Color.LTGRAY))
        // A light frame leaves the flash button hidden, while a near-black one shows it.
        assertEquals(View.GONE, flash.visibility)
        cam.onFrame(frame(640, 480, Color.rgb(10, 10, 10)))
        assertEquals(View.VISIBLE, flash.visibility)
        // The flash button toggles the RemoteView's light on and then off again.
        flash.performClick()
        assertTrue(cam.lightStatus)
        flash.performClick()
        assertFalse(cam.lightStatus)

        val before = AppDataBaseManager.scanList.size
        scanner.findViewById<View>(R.id.ivBack).performClick()
        assertTrue(scanner.isFinishing)
        // Back finishes the scanner with no data, and its result code is passed on as it stands.
        shadowOf(main).receiveResult(intent, shadowOf(scanner).resultCode, null)
        idle()
        assertFalse(main.supportFragmentManager.findFragmentById(R.id.container) is BarcodeFragment)
        // No detail opens and no scan is stored.
        assertEquals(before, AppDataBaseManager.scanList.size)
    }

    @Test
    fun scanningRules() {
        val main = startMain()
        fun scanner(): Pair<DefinedActivity, RemoteView> {
            main.findViewById<View>(R.id.floatingActionButton).performClick()
            val (_, s) = openScanner(main, 401)
            return s to camera(s)
        }
        // A format switched off in the drawer's barcode types is ignored.
        main.findViewById<ViewGroup>(R.id.itemBarcodeType).findViewById<View>(R.id.vgInformation).performClick()
        val types = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.listLayout)
        // The row with scanType 128, the type the EAN-13 frames below are stored under.
        val ean = (0 until types.adapter.count).first { (types.adapter.getItem(it) as BarcodeScanValid).scanType == 128 }
        // Switches that type off.
        types.adapter.getView(ean, null, types).findViewById<View>(R.id.ivCheck).performClick()
        val (s1, cam1) = scanner()
        cam1.onFrame(code("4006381333931", BarcodeFormat.EAN_13))
        // The frame is ignored and the scanner stays open.
        assertFalse(s1.isFinishing)
        // Still on for the other formats; ISBN numbers (978/979) keep their form as EAN-13 scenes.
        GlobalSetting.barcodeScanValid.forEach { it.valid = true }
        cam1.onFrame(code("9781234567897", BarcodeFormat.EAN_13))
        assertTrue(s1.isFinishing)
        waitUntil("ISBN stored") { AppDataBaseManager.scanList.first().codeData.text == "9781234567897" }
        // A 978 EAN-13 is stored with scanType 128 and the scene ISBN.
        assertEquals(BarcodeData(128, "ISBN", "9781234567897"), AppDataBaseManager.scanList.first().codeData)

        // A form scanTypeForm has no name for (a to-do list) is dropped.
        val (s2, cam2) = scanner()
        // An unnamed form is not stored, and the scanner stays open for the next frame.
        cam2.onFrame(code("BEGIN:VTODO\nSUMMARY:buy milk\nEND:VTODO", BarcodeFormat.QR_CODE))
        assertFalse(s2.isFinishing)
        // A Code128 holding a link is stored as text; the same link in a QR code is a website.
        val url = "https://shop.example/item"
        cam2.onFrame(code(url, BarcodeFormat.CODE_128))
        waitUntil("Code128 stored") { AppDataBaseManager.scanList.first().codeData.text == url }
        // A link in a Code128 is stored with the scene Text.
        assertEquals("Text", AppDataBaseManager.scanList.first().codeData.sceneType)
        val (_, cam3) = scanner()
        cam3.onFrame(code(url, BarcodeFormat.QR_CODE))
        // The QR frame is stored with scanType 1, and the same link becomes a WebSite.
        waitUntil("QR stored") { AppDataBaseManager.scanList.first().codeData.scanType == 1 }
        assertEquals("WebSite", AppDataBaseManager.scanList.first().codeData.sceneType)
    }
}
