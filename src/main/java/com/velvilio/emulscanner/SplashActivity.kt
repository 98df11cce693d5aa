/*
 * Immediately starts MainActivity and finishes itself, so pressing back from the main screen does
 * not return here.
 */
package com.velvilio.emulscanner

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

@SuppressLint("CustomSplashScreen")
//启动界面
class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val myIntent = Intent(this, MainActivity::class.java)
        this@SplashActivity.startActivity(myIntent)
        finish()
    }
}
