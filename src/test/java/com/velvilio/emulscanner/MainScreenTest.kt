/*
 * Robolectric tests of start-up and the main screen: splash to MainActivity, the toolbar and tabs,
 * Back handling, the settings drawer, the policy dialog and an AesCryptUtil round trip. setUp puts
 * GlobalSetting and the demo data back to a first start, and most tests then call start(), which
 * builds a visible activity and runs idle(). Robolectric draws no frames, so idle() steps the
 * drawer's slide by hand. restartSettings resets GlobalSetting in memory and reruns init, so a
 * value that survives it must have been read back from storage rather than kept in memory.
 */
package com.velvilio.emulscanner

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.huawei.hms.ml.scan.HmsScan
import com.velvilio.emulscanner.database.AppDataBaseManager
import com.velvilio.emulscanner.keyinfo.PcType
import com.velvilio.emulscanner.ui.PolicyDialogFragment
import com.velvilio.emulscanner.utils.AesCryptUtil
import com.velvilio.emulscanner.utils.Prefiles
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Start, main screen, settings drawer, Back, policy dialog, AesCryptUtil. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set by start() or by the splash test; idle() checks isInitialized before it touches it.
     */
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // GlobalSetting and AppDataBaseManager are objects that outlive a test in this sandbox:
        // bring them back to a first start (this test's settings file is new and empty).
        GlobalSetting.pcType = PcType.Windows; GlobalSetting.soundEnable = true
        // The list is cleared first so that init starts from an empty list rather than adding to
        // the previous test's entries.
        GlobalSetting.barcodeScanValid.clear(); GlobalSetting.init()
        TestHost.freshDemoData(app)
        TestHost.bindBleService(app)
    }

    /** Runs the main looper; Robolectric draws no frames, so the drawer's slide is stepped here. */
    private fun idle() {
        // Half a second lets delayed posts run, such as the drawer opening.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // Before any activity exists, only the looper is run.
        if (this::activity.isInitialized) repeat(30) {
            // Thirty 20 ms steps (600 ms). After each step, computeScroll moves the drawer one
            // step along its slide, as a drawn frame would.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); activity.activityMainLayout.computeScroll()
        }
    }

    private fun start(): MainActivity {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        idle()
        return activity
    }

    /**
     * The settings drawer is the one attached at the end edge.
     */
    private fun drawerOpen() = activity.activityMainLayout.isDrawerOpen(Gravity.END)

    /** The toolbar's menu item opens the settings drawer. */
    private fun openDrawer() {
        // performIdentifierAction runs the item's handler as a tap would.
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menuMain, 0)
        idle()
        assertTrue(drawerOpen())
    }

    @Suppress("DEPRECATION")
    private fun back() { activity.onBackPressed(); idle() }

    /**
     * Settings rows are found by id inside menuframe; each row has a tappable vgInformation and
     * shows its value in tvInfo or swOnOff.
     */
    private fun row(id: Int): View = activity.findViewById<ViewGroup>(R.id.menuframe).findViewById(id)

    private fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * Searches the view tree for a shown TextView whose text equals the given text exactly.
     * isShown also requires every ancestor to be visible.
     */
    private fun findText(view: View, text: String): Boolean = when {
        view is TextView && view.text.toString() == text && view.isShown -> true
        view is ViewGroup -> (0 until view.childCount).any { findText(view.getChildAt(it), text) }
        else -> false
    }

    @Test
    fun splashOpensMainScreenWithDemoData() {
        // Built with the launcher intent, just as a real start would be.
        val splash = Robolectric.buildActivity(SplashActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        // The splash screen starts MainActivity and finishes itself.
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertTrue(splash.isFinishing)
        // MainActivity is built from the intent the splash screen sent.
        activity = Robolectric.buildActivity(MainActivity::class.java, next).setup().visible().get()
        idle()
        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
        assertNotNull(menu.findItem(R.id.menuMain))
        // The Bluetooth item carries an action view of its own.
        assertNotNull(menu.findItem(R.id.menuBluetooth).actionView)
        val tabs = activity.findViewById<TabLayout>(R.id.tabPager)
        // Three tabs, in this order: history, archives, favourites.
        assertEquals(listOf(R.string.title_of_barcodelist, R.string.title_of_archive, R.string.title_of_favorite).map { app.getString(it) },
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val fab = activity.findViewById<FloatingActionButton>(R.id.floatingActionButton)
        assertTrue(fab.isShown)
        fab.performClick()
        // The scan button asks for the camera permission before anything else.
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.CAMERA))
        // Demo data: three different scans (newest first), two archives, three favourites with pictures.
        val m = AppDataBaseManager
        assertEquals(listOf("6901234567892", "0015000", "https://www.demo-vendor.example"), m.scanList.map { it.codeData.text })
        // The three scans have distinct ids.
        assertEquals(3, m.scanList.map { it.id }.toSet().size)
        assertEquals(listOf("Archive-1", "Archive-2"), m.archList.map { it.name }.sorted())
        assertEquals(3, m.favList.size)
        // Every favourite has a picture in imageMaps, keyed by its id.
        assertTrue(m.favList.all { m.imageMaps[it.id] != null })
        // The web demo scan matches the "http" favourite.
        assertEquals(m.favList.first { it.codeData.text == "http" }.id, m.scanList.last().fav)
    }

    @Test
    fun backClosesDrawerThenShowsExitHint() {
        start()
        openDrawer()
        back()
        // With the drawer open, the first Back only closes it and shows no exit hint.
        assertFalse(drawerOpen())
        val exit = app.getString(R.string.exit)
        assertFalse(findText(activity.window.decorView, exit))
        // Only one Back with the drawer closed: a second one within 1.5 s ends the process.
        back()
        // With the drawer closed, Back shows the exit hint and the activity keeps running.
        assertTrue(findText(activity.window.decorView, exit))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun policyYesAndNoAreStored() {
        start()
        // Shows a new dialog for each answer, since both buttons dismiss it.
        fun answer(button: Int) {
            PolicyDialogFragment().show(activity.supportFragmentManager, "policy"); idle()
            val dialog = latestDialog()
            dialog.findViewById<View>(button).performClick(); idle()
            assertFalse(dialog.isShowing)
        }
        answer(R.id.btPolicyNo)
        // No is stored as -1 and Yes as 1; the 0 default is what a missing key reads as.
        assertEquals(-1, Prefiles.getInt(Constants.PREFS_POLICY_ENABLE, 0))
        assertFalse(GlobalSetting.policy_enable)
        answer(R.id.btPolicyYes)
        assertEquals(1, Prefiles.getInt(Constants.PREFS_POLICY_ENABLE, 0))
        assertTrue(GlobalSetting.policy_enable)
    }

    @Test
    fun aesRoundTrip() {
        // The non-ASCII character checks that text is encoded and decoded the same way.
        val text = "Barcode 6901234567892 ✓"
        val sealed = AesCryptUtil.encrypt("pass-1", text)
        assertNotEquals(text, sealed)
        assertEquals(text, AesCryptUtil.decrypt("pass-1", sealed))
        val wrong = runCatching { AesCryptUtil.decrypt("pass-2", sealed) }
        // With the wrong password, either a thrown error or different text passes the test.
        assertTrue(wrong.isFailure || wrong.getOrNull() != text)
    }

    /** Reads the settings back the way a new start does. */
    private fun restartSettings() {
        // Defaults are restored first, so any value that differs after init must come from
        // storage.
        GlobalSetting.pcType = PcType.Windows; GlobalSetting.soundEnable = true
        GlobalSetting.barcodeScanValid.clear(); GlobalSetting.init()
    }

    @Test
    fun pcTypeAndSoundApplyAndSaveOnlyWhenDrawerCloses() {
        start()
        openDrawer()
        row(R.id.itemPctype).findViewById<View>(R.id.vgInformation).performClick(); idle()
        val dialog = latestDialog()
        val list = dialog.findViewById<ListView>(R.id.listLayout)
        // The position is the enum's ordinal, so the dialog lists the pc types in PcType order.
        list.performItemClick(null, PcType.Apple.ordinal, PcType.Apple.ordinal.toLong()); idle()
        assertFalse(dialog.isShowing)
        // The row shows the chosen nickname at once.
        assertEquals(PcType.Apple.nickname, row(R.id.itemPctype).findViewById<TextView>(R.id.tvInfo).text.toString())
        val sound = row(R.id.itemSoundSwitch).findViewById<Switch>(R.id.swOnOff)
        assertTrue(sound.isChecked)
        sound.performClick(); idle()
        // Not yet applied nor saved while the drawer is open.
        assertEquals(PcType.Windows, GlobalSetting.pcType)
        assertTrue(GlobalSetting.soundEnable)
        // Nothing is stored under PREFS_KB_PCTYPE yet.
        assertNull(Prefiles.getString(Constants.PREFS_KB_PCTYPE, null))
        // Closing the drawer with Back applies both choices and saves them.
        back()
        assertFalse(drawerOpen())
        assertEquals(PcType.Apple, GlobalSetting.pcType)
        assertFalse(GlobalSetting.soundEnable)
        // Both values are read back from storage after the reset.
        restartSettings()
        assertEquals(PcType.Apple, GlobalSetting.pcType)
        assertFalse(GlobalSetting.soundEnable)
    }

    @Test
    fun barcodeTypeToggleIsAppliedAndSaved() {
        start()
        openDrawer()
        row(R.id.itemBarcodeType).findViewById<View>(R.id.vgInformation).performClick(); idle()
        val list = latestDialog().findViewById<ListView>(R.id.listLayout)
        // There is one row per entry of scanTypeName.
        assertEquals(scanTypeName.size, list.adapter.count)
        // Finds the QR row by its scanType rather than by its position.
        val pos = (0 until list.adapter.count).first { (list.adapter.getItem(it) as BarcodeScanValid).scanType == HmsScan.QRCODE_SCAN_TYPE }
        // getView builds a row outside the list, but its ivCheck still changes the shared setting;
        // activated means the type is on.
        val rowView = list.adapter.getView(pos, null, list)
        assertEquals(scanTypeName[HmsScan.QRCODE_SCAN_TYPE], rowView.findViewById<TextView>(R.id.tvTitle).text.toString())
        val check = rowView.findViewById<ImageView>(R.id.ivCheck)
        assertTrue(check.isActivated)
        // Unlike the pc type, a scan type toggle applies at once while the drawer is still open.
        check.performClick()
        assertFalse(check.isActivated)
        assertFalse(GlobalSetting.barcodeScanValid.first { it.scanType == HmsScan.QRCODE_SCAN_TYPE }.valid)
        restartSettings()
        assertFalse(GlobalSetting.barcodeScanValid.first { it.scanType == HmsScan.QRCODE_SCAN_TYPE }.valid)
        // Only the QR type is off, and it is off in storage too.
        assertTrue(GlobalSetting.barcodeScanValid.filter { it.scanType != HmsScan.QRCODE_SCAN_TYPE }.all { it.valid })
        // and back on
        check.performClick()
        restartSettings()
        assertTrue(GlobalSetting.barcodeScanValid.all { it.valid })
    }

    @Test
    fun whereToBuyOpensShopLink() {
        start()
        openDrawer()
        // The buy-link dialog shows activity.shoplink as its message.
        row(R.id.itemBuyLink).findViewById<View>(R.id.vgInformation).performClick(); idle()
        val dialog = latestDialog() as AlertDialog
        assertEquals(activity.shoplink, dialog.findViewById<TextView>(R.id.tvMessage)!!.text.toString())
        // The positive button opens the link through ACTION_VIEW.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("https://shop.example/item.htm"), started.data)
    }
}
