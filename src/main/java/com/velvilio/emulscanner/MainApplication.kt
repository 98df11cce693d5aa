/*
 * Order matters here: Prefiles is set up first because GlobalSetting.init reads from it, then the
 * settings load and the database manager is initialised.
 */
package com.velvilio.emulscanner

import android.app.Application
import android.content.Context

import com.velvilio.emulscanner.database.AppDataBaseManager
import com.velvilio.emulscanner.utils.Prefiles

class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Prefiles.init(this, packageName + "_setting", Context.MODE_PRIVATE)

        //初始化全局设置
        GlobalSetting.init()

        //初始化业务数据库
        AppDataBaseManager.dbInit(this)
    }
}
