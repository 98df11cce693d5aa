/*
 * Runs the app's first start under Robolectric. The BLE service's binder is registered before any
 * activity runs. The launcher intent then opens SplashActivity, and the activity it starts is
 * built as MainActivity from that same intent. The main looper is drained while the first start's
 * data loads. Then the on-screen texts of the decor view are printed, and the whole window is
 * drawn into a bitmap and written out as a PNG.
 */
package com.velvilio.emulscanner

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velvilio.emulscanner.ble.BluetoothLeService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): `mvn -q test -Dtest=StartApp`. Not a test: surefire leaves it out
 * unless named. Robolectric stands in for Android; this does the host's part: the launcher intent to
 * SplashActivity, BluetoothLeService bound as the service manager would, then MainActivity; it prints
 * the texts of the first screen and saves it as app/target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Registered before either activity is built, so any bindService call they make during
        // setup already finds the service.
        TestHost.bindBleService(app)

        // Falls back to an explicit SplashActivity intent when the package manager yields no
        // launcher intent for the package.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: Intent(app, SplashActivity::class.java)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // The intent SplashActivity started while setup() ran its lifecycle is handed on unchanged
        // to build MainActivity.
        val next = shadowOf(splash).nextStartedActivity
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().visible().get()
        val root = main.window.decorView
        // let the first start's background work (demo data) land on screen
        repeat(30) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) }

        println("== ${main.javaClass.simpleName} (from ${splash.javaClass.simpleName})")
        printTexts(root)
        // The decor view has a size only because visible() attached and laid out the window at the
        // configured w360dp-h640dp screen.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The relative path resolves against the working directory the test runs in.
        val png = File("target/start-screen.png").absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: $png")
    }

    private fun printTexts(view: View) {
        // only what is on screen (the pager keeps its other pages laid out beside it)
        if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
