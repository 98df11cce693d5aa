/*
 * Robolectric tests that drive MainActivity through the history, archive and favourites tabs and
 * their detail screens. Each test checks both the views and the lists held by AppDataBaseManager.
 * setUp resets the process-wide settings and multiple-choice flags and reloads the demo data
 * before the activity is built, so row positions always match the demo rows. Helpers turn UI steps
 * into calls: tab() switches the pager and fetches the page fragment by its "f<index>" tag,
 * action(n) taps the n-th action button, and press() fills in and answers the latest dialog.
 * Database work ends on other threads, so every assertion that follows it first goes through
 * waitFor, which pumps the main looper until the expected state appears.
 */
package com.velvilio.emulscanner

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.huawei.hms.ml.scan.HmsScan
import com.velvilio.emulscanner.database.AppDataBaseManager
import com.velvilio.emulscanner.database.bcFav
import com.velvilio.emulscanner.database.bcScan
import com.velvilio.emulscanner.keyinfo.PcType
import com.velvilio.emulscanner.ui.BarcodeFragment
import com.velvilio.emulscanner.ui.FavoriteFragment
import com.velvilio.emulscanner.ui.PortraitFragment
import com.velvilio.emulscanner.ui.ViewFragment
import com.velvilio.emulscanner.ui.isMultipleChoice
import com.velvilio.emulscanner.ui.isMultipleSelectAll
import com.velvilio.emulscanner.utils.BaseRecyclerAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Date

/** Detail screen, history (pager, multiple choice), archives and favourites, on the demo data. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ListsTest {
    /**
     * Gives each export its own new file, which is removed after the test.
     */
    @get:Rule val tmp = TemporaryFolder()
    /**
     * The application Robolectric creates for the test, used for string resources and the
     * clipboard service.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity
    /**
     * An object whose lists (scanList, favList, archList, cellList) the assertions read directly;
     * its contents carry over between tests, which is why setUp reloads the demo data.
     */
    private val db = AppDataBaseManager

    // Demo history, newest first, and the demo favourite that matches the website scan.
    private val ean = "6901234567892"; private val code128 = "0015000"; private val web = "https://www.demo-vendor.example"

    @Before
    fun setUp() {
        // Windows is set explicitly because exports end lines by pc type:
        // exportSelectedEndsLinesByPcType expects "\r\n" under Windows and "\n" under Apple.
        GlobalSetting.pcType = PcType.Windows
        // These are top-level vars in the ui package, so an earlier test's multiple-choice state
        // would otherwise leak into this one.
        isMultipleChoice = false; isMultipleSelectAll = true
        // Reloaded before the activity exists, so the lists it shows start from exactly the demo
        // rows that tests address by position.
        TestHost.freshDemoData(app)
        TestHost.bindBleService(app)
        // setup() runs the lifecycle through resume, and visible() attaches the window so clicks
        // work and RecyclerViews bind their view holders.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        // Runs the posted work from start-up, such as fragment transactions and list binding,
        // before a test touches any view.
        settle()
    }

    /** Room refuses the main (test) thread. */
    private fun io(block: () -> Unit) { var e: Throwable? = null; Thread { try { block() } catch (t: Throwable) { e = t } }.apply { start(); join() }; e?.let { throw it } }

    /**
     * Advances the main looper's clock in five 50 ms steps (250 ms in all). Several steps are used
     * so that work posted by earlier work also gets to run.
     */
    private fun settle() = repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }

    /** Runs the main looper until [cond] holds (IO coroutines hand back to Main). */
    private fun waitFor(ms: Long, cond: () -> Boolean): Boolean {
        // Uses a wall-clock deadline because the awaited work runs on real threads, which the
        // paused looper does not drive.
        val end = System.currentTimeMillis() + ms
        while (!cond()) {
            // Returns false instead of throwing, so that the one-argument overload can report the
            // timeout as a failed assertion.
            if (System.currentTimeMillis() > end) return false
            // Idling delivers whatever the background threads have posted back to Main, and the
            // sleep gives those threads time to make progress; the loop repeats every 20 ms or so.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20)
        }
        // Once the condition holds, one settle runs the UI updates that usually follow it, such as
        // closing a dialog or refreshing a list.
        settle()
        return true
    }
    /**
     * Uses a five-second limit and fails with the message "timed out".
     */
    private fun waitFor(cond: () -> Boolean) = assertTrue("timed out", waitFor(5_000, cond))

    /**
     * The fragment in R.id.container is the current screen: PortraitFragment for the tabbed main
     * screen, or BarcodeFragment, ViewFragment or FavoriteFragment for a detail screen. The !!
     * fails if the container is empty.
     */
    private fun top(): Fragment = activity.supportFragmentManager.findFragmentById(R.id.container)!!
    /**
     * Index 0 is history, 1 is archives and 2 is favourites.
     */
    private fun tab(i: Int): Fragment {
        val main = top() as PortraitFragment
        // The switch is made without smooth scrolling, and settle lets the pager create the page
        // fragment before it is looked up.
        main.viewPager.setCurrentItem(i, false); settle()
        // "f$i" is the tag the pager's adapter gives page i, so the lookup depends on tab() having
        // made that page current first.
        return main.childFragmentManager.findFragmentByTag("f$i")!!
    }
    /**
     * Every tab keeps its list in a RecyclerView with id rvList.
     */
    private fun rows(f: Fragment) = f.requireView().findViewById<RecyclerView>(R.id.rvList)
    /**
     * Only bound rows have a view holder, so a position off screen makes the !! fail. The small
     * demo lists fit the configured 360x640dp screen.
     */
    private fun row(rv: RecyclerView, pos: Int): View = rv.findViewHolderForAdapterPosition(pos)!!.itemView
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * n counts from 1, so action(f, 1) taps action1, and an n outside 1..5 throws. What a slot
     * does depends on the screen: in the detail, 1 copies and 3 deletes; in multiple choice, 1
     * exports, 3 archives and 4 deletes.
     */
    private fun action(f: Fragment, n: Int) { f.requireView().findViewById<View>(listOf(R.id.action1, R.id.action2, R.id.action3, R.id.action4, R.id.action5)[n - 1]).performClick(); settle() }
    /**
     * The cast fails if the most recent dialog Robolectric recorded is not an AppCompat
     * AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun press(which: Int, input: String? = null) {
        val d = dialog()
        // When input is given, it replaces the etInput text before the button is pressed; null
        // leaves the field as it is. Passing "" empties the field, which the archive test uses to
        // accept the hint as the name.
        input?.let { d.findViewById<EditText>(R.id.etInput)!!.setText(it) }
        // which is one of DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL, and
        // each test reads the button differently.
        d.getButton(which).performClick(); settle()
    }
    /**
     * Reads the first item of the primary clip; the !! fails if nothing was copied.
     */
    private fun clip() = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    /** Answers the file picker an export opened with a file under the temp dir; returns what was written. */
    private fun answerExport(): String {
        // The export asks for a target through ACTION_CREATE_DOCUMENT for a result; this takes the
        // pending request from the shadow's queue.
        val asked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, asked.intent.action)
        val file = tmp.newFile()
        // Answers RESULT_OK with a file URI to the temp file, and the app then writes the export
        // into that file.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        settle()
        return file.readText()
    }

    /**
     * Always selects tab 0 first, so it works from whatever tab the previous step left open.
     */
    private fun history() = rows(tab(0))

    /** Scan button -> camera permission -> the scanner stores [text] -> its detail screen. */
    private fun scanNew(text: String): BarcodeFragment {
        (top() as PortraitFragment).floatingActionButton.performClick()
        // 401 is the request code the scan button's camera permission request uses in these tests.
        val req = shadowOf(activity).lastRequestedPermission
        assertEquals(401, req.requestCode)
        // Granting the permission (0 is PERMISSION_GRANTED) is what makes MainActivity start the
        // scanner for a result.
        activity.onRequestPermissionsResult(401, arrayOf(Manifest.permission.CAMERA), intArrayOf(0))
        val scanner = shadowOf(activity).nextStartedActivityForResult
        // Checks that the started activity is DefinedActivity before its result is faked.
        assertEquals(DefinedActivity::class.java.name, scanner.intent.component!!.className)
        // The scanner stores the code (as DefinedActivity does), then reports success.
        io { db.scanInsert(bcScan(0, Date().time, BarcodeData(HmsScan.QRCODE_SCAN_TYPE, "Text", text), -1)) }
        // RESULT_OK comes with no data, so the detail screen has to find the code on its own; the
        // check below shows that it displays the newest stored scan.
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK, null)
        settle()
        val detail = top() as BarcodeFragment
        assertEquals(text, detail.requireView().text(R.id.tvText))
        return detail
    }

    /** Runs [block] and fails on any exception that reached the main thread's uncaught handler (on a device, a crash). */
    private fun noCrash(block: () -> Unit) {
        // Collects everything the temporary handler catches, so every crash is reported, not only
        // the first.
        val crashes = ArrayList<Throwable>()
        // The handler on the test's own thread is swapped out only for the duration of block, and
        // the finally restores it even when block fails.
        val main = Thread.currentThread(); val old = main.uncaughtExceptionHandler
        main.setUncaughtExceptionHandler { _, e -> crashes += e }
        try { block() } finally { main.uncaughtExceptionHandler = old }
        // Comparing with an empty list makes a failure print the caught exceptions.
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun detailShowsNewScanCopiesAndDeletes() {
        val detail = scanNew("NEW-42")

        // In the detail screen, action 1 copies the code text to the clipboard.
        action(detail, 1)
        assertEquals("NEW-42", clip())

        // Action 3 deletes the scan and then returns to the main screen, leaving the three demo
        // scans newest first.
        action(detail, 3)
        waitFor { top() is PortraitFragment }
        assertEquals(listOf(ean, code128, web), db.scanList.map { it.codeData.text })
        // The same code, 401, is requested again after the delete, which shows that the delete
        // also starts a new scan.
        assertEquals(401, shadowOf(activity).lastRequestedPermission.requestCode)   // scan again
    }

    @Test
    fun deleteRunsOnceAndLeavingMidwayDoesNotCrash() = noCrash {
        // A second tap once the first delete has removed the scan must not delete the next one.
        var delete = scanNew("NEW-1").requireView().findViewById<View>(R.id.action3)
        // Cleared here so that the loop below sees only the change made by this delete.
        db.scanListChange = false
        // idle() runs only tasks that are already due and does not move the clock, so the detail
        // screen is still showing when the loop starts.
        delete.performClick(); shadowOf(Looper.getMainLooper()).idle()
        val end = System.currentTimeMillis() + 5_000
        // Busy-waits on the real clock for up to 5 s while the delete runs off the main thread.
        while (!db.scanListChange && System.currentTimeMillis() < end) Thread.sleep(10)   // the delete is done, the screen not yet closed
        // Taps again on the same button while its scan is already gone.
        delete.performClick()
        waitFor { top() is PortraitFragment }
        // Still exactly the three demo scans, so the second tap deleted nothing else.
        assertEquals(listOf(ean, code128, web), db.scanList.map { it.codeData.text })
        // Leaving while the delete runs: it still lands.
        delete = scanNew("NEW-2").requireView().findViewById(R.id.action3)
        delete.performClick()
        // Pops the detail straight after the tap, before the background delete has reported back.
        // Because noCrash wraps the test, any exception thrown by that late report fails it.
        activity.supportFragmentManager.popBackStackImmediate()
        // The list drops back to three only if the delete finishes even after its screen is gone.
        waitFor { db.scanList.size == 3 }
        assertEquals(listOf(ean, code128, web), db.scanList.map { it.codeData.text })
    }

    @Test
    fun pagerCopiesAddsNamedFavouriteFirstAndDeletes() {
        // Tapping history row 1 (the Code128 demo scan) opens the pager screen, which pages
        // through all scans.
        row(history(), 1).performClick(); settle()
        val pager = top() as ViewFragment
        // The pager opens on the tapped row's position.
        assertEquals(1, pager.viewPager.currentItem)
        action(pager, 1)
        assertEquals(code128, clip())

        // Code128 has no favourite, so action 3 opens the add-favourite dialog.
        action(pager, 3)
        assertEquals(app.getString(R.string.dialog_title_addfavorite), dialog().findViewById<TextView>(R.id.tvTitle)!!.text.toString())
        press(DialogInterface.BUTTON_POSITIVE, "Stock")
        // favList goes from the three demo favourites to four, with the new one first. The wait
        // also covers the scan's fav field, which is set in a separate step.
        waitFor { db.favList.size == 4 && db.scanList[1].fav == db.favList[0].id }   // updateScanFavorite runs after the insert
        val fav = db.favList[0]
        assertEquals("Stock" to code128, fav.name to fav.codeData.text)
        assertEquals(fav.id, db.scanList[1].fav)
        // The pager's first child is the RecyclerView of its pages; page 1 is the Code128 page,
        // which should show the new name without reopening.
        val page = (pager.viewPager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Stock", page.text(R.id.tvName))

        // Action 4 deletes the current scan after confirmation, so only the EAN and website scans
        // stay.
        action(pager, 4)
        press(DialogInterface.BUTTON_POSITIVE)
        waitFor { db.scanList.size == 2 }
        assertEquals(listOf(ean, web), db.scanList.map { it.codeData.text })
    }

    /** Long press on [pos] enters the mode with that row chosen. */
    private fun longPress(pos: Int): Fragment {
        val list = tab(0)
        // A long press on a row is what turns multiple-choice mode on.
        row(rows(list), pos).performLongClick(); settle()
        assertTrue(isMultipleChoice)
        return list
    }

    @Test
    fun exportSelectedEndsLinesByPcType() {
        val list = longPress(0)
        // ivSelectAll lives in the activity's toolbar rather than in the fragment, so it is found
        // through the activity.
        activity.findViewById<View>(R.id.ivSelectAll).performClick(); settle()
        action(list, 1)
        // With Windows, every line ends in CRLF, the last one too, in history order (newest
        // first).
        assertEquals("$ean\r\n$code128\r\n$web\r\n", answerExport())

        // The pc type is read when the export runs, so changing it takes effect without a restart.
        GlobalSetting.pcType = PcType.Apple
        // In multiple-choice mode a tap toggles the row's selection instead of opening it.
        row(rows(list), 1).performClick(); settle()   // deselect the middle row
        action(list, 1)
        // Under Apple the lines end in a bare LF, and only the two rows still selected are
        // written.
        assertEquals("$ean\n$web\n", answerExport())
    }

    @Test
    fun archiveNamedOrUnnamedGoesOnTopWithItsCodes() {
        var list = longPress(1)
        // Action 3 archives the selection, asking for a name first.
        action(list, 3)
        press(DialogInterface.BUTTON_POSITIVE, "Batch")
        // The demo has two archives, so a third means the new one exists. Multiple choice ends
        // once archiving is done.
        waitFor { db.archList.size == 3 && !isMultipleChoice }   // the cells go in after the archive row
        // Gives (text, count) pairs for the cells whose archId is that of archive i in archList.
        fun codesOf(i: Int) = db.cellList.filter { it.archId == db.archList[i].archId }.map { it.codeData.text to it.count }
        assertEquals("Batch", db.archList[0].name)
        assertEquals(listOf(code128 to 1), codesOf(0))
        // Archived scans leave the history.
        assertEquals(listOf(ean, web), db.scanList.map { it.codeData.text })
        assertFalse(isMultipleChoice)

        list = longPress(0)
        activity.findViewById<View>(R.id.ivSelectAll).performClick(); settle()
        action(list, 3)
        // The name field's hint is the archive title, a dash and 14 digits.
        val hint = dialog().findViewById<EditText>(R.id.etInput)!!.hint.toString()
        assertTrue(hint, hint.matches(Regex("${app.getString(R.string.title_of_archive)}-\\d{14}")))
        // An empty name makes the archive take the hint as its name.
        press(DialogInterface.BUTTON_POSITIVE, "")
        waitFor { db.archList.size == 4 && !isMultipleChoice }
        assertEquals(hint, db.archList[0].name)
        // total counts every code: two scans with a count of 1 each give 2.
        assertEquals(2, db.archList[0].total)
        assertEquals(setOf(ean to 1, web to 1), codesOf(0).toSet())
        // Archiving every row empties the history.
        assertTrue(db.scanList.isEmpty())
        // The archives tab lists it first.
        assertEquals(hint, row(rows(tab(1)), 0).text(R.id.tvFileName))
    }

    @Test
    fun deleteSelectedThenBackLeavesMode() {
        // Deletes the website scan (row 2) alone.
        var list = longPress(2)
        action(list, 4)
        press(DialogInterface.BUTTON_POSITIVE)
        waitFor { db.scanList.size == 2 }
        assertEquals(listOf(ean, code128), db.scanList.map { it.codeData.text })

        list = longPress(0)
        val main = top() as PortraitFragment
        // The tab strip is hidden while multiple choice is on.
        assertEquals(View.GONE, main.tabPager.visibility)
        // Back leaves the mode, not the screen: the flag clears, the tabs come back, and the
        // selection toolbar and the list's action bar hide again.
        activity.onBackPressed(); settle()
        assertFalse(isMultipleChoice)
        assertEquals(View.VISIBLE, main.tabPager.visibility)
        assertEquals(View.GONE, main.tbMultipleSelect.visibility)
        assertEquals(View.GONE, list.requireView().findViewById<View>(R.id.groupActionBar).visibility)
        assertTrue(top() is PortraitFragment)
    }

    @Test
    fun archiveExpandsExportsEachCountAndDeletes() {
        // Uses the archives tab, whose first row is archList[0].
        val arch = tab(1)
        val first = db.archList[0]
        // Tapping the header expands it and shows the codes in rvSubList.
        row(rows(arch), 0).performClick(); settle()
        val header = row(rows(arch), 0)
        assertEquals(first.name, header.text(R.id.tvFileName))
        // The count label is the string resource followed directly by total, with no separator.
        assertEquals(app.getString(R.string.label_barcode_count) + first.total, header.text(R.id.tvCount))
        val sub = header.findViewById<RecyclerView>(R.id.rvSubList)
        assertEquals(View.VISIBLE, sub.visibility)
        // Demo "Archive-1": EAN ×5 and ISBN ×1; a count shows only above 1.
        assertEquals("Archive-1" to 2, first.name to sub.adapter!!.itemCount)
        // A cell shows its code and, when the same code was stored several times, its count.
        assertEquals(ean to "5", row(sub, 0).text(R.id.tvText) to row(sub, 0).text(R.id.tvCount))
        assertEquals(View.GONE, row(sub, 1).findViewById<View>(R.id.tvCount).visibility)

        action(arch, 1)
        // The export writes each code once per count: five EAN lines, then the ISBN line, each
        // ending in CRLF under Windows.
        assertEquals("$ean\r\n".repeat(5) + "9781234567897\r\n", answerExport())

        // Action 3 deletes the expanded archive after confirmation, leaving one archive.
        action(arch, 3)
        press(DialogInterface.BUTTON_POSITIVE)
        waitFor { db.archList.size == 1 }
        assertFalse(db.archList.any { it.id == first.id })
        assertEquals(1, rows(arch).adapter!!.itemCount)
    }

    /** Opens the favourite whose text is [text] from the favourites tab. */
    private fun openFavourite(text: String): FavoriteFragment {
        // The row position is the index in favList, so the tab is assumed to list favourites in
        // favList order.
        row(rows(tab(2)), db.favList.indexOfFirst { it.codeData.text == text }).performClick(); settle()
        return top() as FavoriteFragment
    }

    /**
     * popBackStack only schedules the pop, and settle carries it out.
     */
    private fun back() { activity.supportFragmentManager.popBackStack(); settle() }
    /**
     * Looked up fresh on each call, because edits replace the objects in scanList.
     */
    private fun webScan() = db.scanList.first { it.codeData.text == web }

    @Test
    fun renameAndPrefixTextDecideWhatScansShow() {
        val fav = openFavourite("http")
        val view = fav.requireView()
        view.findViewById<View>(R.id.ivEditName).performClick(); settle()
        // The new name shows up on the website scan's history row, since that scan is linked to
        // this favourite.
        press(DialogInterface.BUTTON_POSITIVE, "Vendor")
        waitFor { view.text(R.id.tvName) == "Vendor" }
        back()
        assertEquals("Vendor", row(history(), db.scanList.indexOf(webScan())).text(R.id.tvName))

        // Prefix ("****"): the website scan still matches; exact: it no longer does.
        val again = openFavourite("http").requireView()
        again.findViewById<View>(R.id.ivEditText).performClick(); settle()
        // The pressed button sets the kind of match: the negative button keeps the text as a
        // prefix, which is shown with " ****".
        press(DialogInterface.BUTTON_NEGATIVE, "https://www.demo")
        waitFor { again.text(R.id.tvText) == "https://www.demo ****" }
        val id = db.favList.first { it.name == "Vendor" }.id
        assertEquals(id, webScan().fav)
        again.findViewById<View>(R.id.ivEditText).performClick(); settle()
        // The neutral button saves the same text as an exact match.
        press(DialogInterface.BUTTON_NEUTRAL, "https://www.demo")
        waitFor { again.text(R.id.tvText) == "https://www.demo" }
        // The exact text differs from the full website, so the scan is unlinked and fav goes back
        // to -1.
        assertEquals(-1L, webScan().fav)
        back()
        // The row is found by id, because editing may change the favourite's position.
        val favRow = row(rows(tab(2)), db.favList.indexOfFirst { it.id == id })
        assertEquals("https://www.demo", favRow.text(R.id.tvText))
    }

    @Test
    fun removeThenLeaveMidwayDoesNotCrash() = noCrash {
        // Action 3 on the favourite screen removes the favourite after confirmation.
        action(openFavourite("http"), 3)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // runOneTask runs only the next task, so the removal starts, but its completion arrives
        // after the screen has been popped.
        shadowOf(Looper.getMainLooper()).runOneTask()   // the dialog hands the click on through its handler
        activity.supportFragmentManager.popBackStackImmediate()
        // The "http" favourite is gone and the website scan, which it matched, is unlinked.
        waitFor { db.favList.size == 2 && webScan().fav == -1L }
        assertTrue(top() is PortraitFragment)
    }

    @Test
    fun favouriteListRefilledFromItsOwnListKeepsIt() {
        @Suppress("UNCHECKED_CAST")
        val adapter = rows(tab(2)).adapter as BaseRecyclerAdapter<bcFav>
        // Feeds the adapter the very list it shows; the count has to stay at three, so refilling
        // must not empty the source it reads from.
        adapter.setData(db.favList)
        assertEquals(3, db.favList.size)
        assertEquals(3, adapter.itemCount)
    }

    @Test
    fun removeEveryFavouriteThenAddToFavouritesOpensDialog() {
        // While the "http" favourite exists, the website scan's row shows label_info_http as its
        // name.
        assertEquals(app.getString(R.string.label_info_http), row(history(), db.scanList.indexOf(webScan())).text(R.id.tvName))
        // Removes the three demo favourites one by one through their own screens.
        for (text in listOf("WIFI", "http", "smsto")) {
            action(openFavourite(text), 3)
            press(DialogInterface.BUTTON_POSITIVE)
            waitFor { top() is PortraitFragment }
        }
        assertTrue(db.favList.isEmpty())
        // Removing its favourite unlinks the website scan.
        assertEquals(-1L, webScan().fav)
        val pos = db.scanList.indexOf(webScan())
        row(history(), pos).performClick(); settle()
        // Even with no favourites left, action 3 in the pager still opens the add-favourite
        // dialog.
        action(top() as ViewFragment, 3)
        assertEquals(app.getString(R.string.dialog_title_addfavorite), dialog().findViewById<TextView>(R.id.tvTitle)!!.text.toString())
    }
}
