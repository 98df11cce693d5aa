/*
 * Does the host-side steps the Robolectric tests need. One step binds the real BLE service's
 * binder. The other resets the shared database state to a fresh first start: it waits out
 * MainApplication's dbInit, drops the Room singleton by reflection, empties AppDataBaseManager's
 * lists, runs dbInit again and polls until the demo data's exact counts appear.
 */
package com.velvilio.emulscanner

import android.app.Application
import android.content.ComponentName
import com.velvilio.emulscanner.ble.BluetoothLeService
import com.velvilio.emulscanner.database.AppDataBaseManager
import com.velvilio.emulscanner.database.AppDatabase
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The host's part that Robolectric leaves to the tests. */
object TestHost {
    /** Robolectric binds nothing itself: hand bindService the service's real binder. */
    fun bindBleService(app: Application) {
        val service = Robolectric.buildService(BluetoothLeService::class.java).create().get()
        // Only this component name is answered, and onBind runs once here, so every bind in the
        // test shares this one service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BluetoothLeService::class.java), service.onBind(null))
    }

    /**
     * AppDataBaseManager and the Room singleton outlive a test in this sandbox: waits out
     * MainApplication's dbInit, then loads a first start's demo data into this test's new database.
     */
    fun freshDemoData(app: Application) {
        val m = AppDataBaseManager
        // dbInit's coroutine never suspends: it is done when no thread runs AppDataBaseManager's code
        fun busy() = Thread.getAllStackTraces().values.any { st -> st.any { it.className.startsWith(m.javaClass.name) } }
        fun ready() = try {
            // A list read while dbInit is still filling it may throw; that is caught and counted
            // as not ready.
            m.scanList.size == 3 && m.archList.size == 2 && m.favList.size == 3 && m.imageMaps.size == 3 && m.scanList.all { it.fav != 0L }
        } catch (_: Exception) { false }
        Thread.sleep(200)   // MainApplication launched it just before
        waitUntil { !busy() }
        val field = AppDatabase::class.java.getDeclaredField("database").apply { isAccessible = true }
        (field.get(null) as AppDatabase?)?.close()
        field.set(null, null)
        m.scanList.clear(); m.archList.clear(); m.cellList.clear(); m.favList.clear(); m.imageMaps.clear()
        m.dbInit(app)
        assertTrue("demo data", waitUntil { ready() && !busy() })
    }

    private fun waitUntil(cond: () -> Boolean): Boolean {
        // Polls every 50 ms against a ten-second deadline, and returns false once the deadline has
        // passed without the condition holding.
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) { if (System.currentTimeMillis() > end) return false; Thread.sleep(50) }
        return true
    }
}
