/*
 * Hosts the main screen and its settings drawer, binds the Bluetooth LE service, and drives the
 * whole connection flow from the toolbar status icon. A tap on the icon leads to
 * bleStartWithDefaultAddress or bleStartWithScan, then a runtime permission request.
 * onRequestPermissionsResult then either launches the enable-Bluetooth prompt or starts a scan.
 * The enable prompt's result either connects directly or asks for scan permissions. Status changes
 * come back as STATUS_UPDATE broadcasts into broadcastReceiver, which updates appBleStatus and the
 * icon, rescans after CONNECTFAIL and picks a device after SCANSTOP. appBleStatus, scanAddress and
 * devScanList are shared across these steps, and the receiver only listens between onStart and
 * onStop.
 */
package com.velvilio.emulscanner

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.velvilio.emulscanner.ble.BleScan
import com.velvilio.emulscanner.ble.BleStatus
import com.velvilio.emulscanner.ble.BleStatusView
import com.velvilio.emulscanner.ble.BluetoothLeService
import com.velvilio.emulscanner.ble.GattInfo
import com.velvilio.emulscanner.dev.BleDevInfo
import com.velvilio.emulscanner.dev.EmulDevice
import com.velvilio.emulscanner.dev.HidReport
import com.velvilio.emulscanner.hid.getReportProcessInstance
import com.velvilio.emulscanner.keyinfo.PcType
import com.velvilio.emulscanner.ui.BarcodeFragment
import com.velvilio.emulscanner.ui.PortraitFragment
import com.velvilio.emulscanner.ui.SettingMenuFragment
import com.velvilio.emulscanner.ui.isMultipleChoice
import com.velvilio.emulscanner.utils.Prefiles
import com.google.android.material.snackbar.Snackbar
import java.util.UUID
import kotlin.system.exitProcess

class MainActivity : AppCompatActivity() {
    //-----------------------------------------  數值 -------------------------------------------//
    val TAG = "MainActivity"
    /**
     * Time in ms of the back press that last showed the exit snackbar; 0 means none yet. A second
     * press within 1500 ms of it ends the process.
     */
    private var mExitTime : Long = 0              // 退出 baseapk 時間
    /**
     * Set to 1 by the barcode_multiple_into broadcast and back to 0 by barcode_multiple_exit;
     * while above 0, back leaves multiple-choice mode instead of navigating.
     */
    private var backKeyUseFor: Int = 0            // 使用 back key 的地方 (BarcodeFragmemt)
    private var webver = ""
    var shoplink = ""
    /**
     * Pending drawer settings: edited while the drawer is open and copied into GlobalSetting and
     * preferences only when it closes, and only if they differ.
     */
    var newPcType = PcType.Windows
    var newSoundEnable = true
    /**
     * Last status received through STATUS_UPDATE; the icon click listener, checkBleConnect and
     * barcode forwarding all branch on it.
     */
    var appBleStatus = BleStatus.STOP
    //-----------------------------------------  物件 -------------------------------------------//
    lateinit var activityMainLayout: DrawerLayout
    /**
     * Null until onServiceConnected runs and again after a disconnect, so every use goes through a
     * safe call.
     */
    var bleService: BluetoothLeService? = null
    private var blescan: BleScan? = null
    /**
     * Assigned only in onCreateOptionsMenu, so status updates that arrive before the menu exists
     * just skip the icon.
     */
    private var ivBleStatusView: BleStatusView? = null   //位於 topbar 的 VelviLio Logo image view

    /**
     * Looks the system dimen up by name; an identifier of 0 means it was not found, and the height
     * is then 0.
     */
    fun getStatusBarHeight(): Int = resources.getIdentifier("status_bar_height", "dimen", "android").let{ if(it>0) resources.getDimensionPixelSize(it) else 0 }
    //======================================= activity lifetime =================================//
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //---------- bind ble service -----------------
        bindService(Intent(this, BluetoothLeService::class.java), bleServiceConnection, Context.BIND_AUTO_CREATE)
        blescan = BleScan(this)
        //---------- set ui interface -----------------
        setContentView(R.layout.activity_main)
        // Only on a fresh start; after recreation the fragment manager restores the existing
        // fragments. commitNow runs synchronously, so both fragments are attached before the
        // drawer setup below.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.container, PortraitFragment()).commitNow()
            supportFragmentManager.beginTransaction().replace(R.id.menuframe, SettingMenuFragment()).commitNow()
        }
        //----------- re-define activity layout --------------
        activityMainLayout = findViewById(R.id.activityMainLayout)
        // The spacer view is resized to the status bar height so the content below starts under
        // the bar.
        val flStatusBar = findViewById<View>(R.id.spaceStatusBar)
        val layoutParams = flStatusBar?.layoutParams
        layoutParams?.height = getStatusBarHeight()
        flStatusBar?.layoutParams = layoutParams
        //-----------------------------------------
        activityMainLayout.closeDrawers()
        // The drawer stays locked closed against swipe gestures; onDrawerOpened unlocks it so it
        // can be swiped shut, and onDrawerClosed locks it again.
        activityMainLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        activityMainLayout.addDrawerListener( object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) { }
            override fun onDrawerOpened(drawerView: View) {
                activityMainLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                bleService?.bleClearReport()
            }
            override fun onDrawerClosed(drawerView: View) {
                // Pending choices are committed here: the PC type is stored by enum name under
                // KB_PCTYPE and sound under SCAN_SOUND, each only when it changed.
                if (GlobalSetting.pcType != newPcType) {GlobalSetting.pcType = newPcType; Prefiles.putString("KB_PCTYPE",GlobalSetting.pcType.name)}
                if (GlobalSetting.soundEnable != newSoundEnable) {GlobalSetting.soundEnable = newSoundEnable; Prefiles.putBoolean("SCAN_SOUND",GlobalSetting.soundEnable)}
                activityMainLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            }
            override fun onDrawerStateChanged(newState: Int) { }
        } )
        //--------------------------------------------------
        setSupportActionBar( activityMainLayout.findViewById<Toolbar>(R.id.toolbar) )  //(@+id/toolbar)
        //----------- VERSION_NAME -------------
        webver = Prefiles.getString("NEWAPP_VERSION", packageManager.getPackageInfo( packageName, 0 ).versionName)!!
        //----------- shop link -------------------
        shoplink = Prefiles.getString("SHOP_LINK","https://shop.example/item.htm")!!
        //-------------------------------------
        if(Prefiles.getInt("POLICY_ENABLE",0)!=1) { GlobalSetting.policy_enable = true; Prefiles.putInt("POLICY_ENABLE", 1) }
        else GlobalSetting.policy_enable = true
        //-------------------------------------
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The title is hidden, and menuMain opens the settings drawer from the END side.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        menuInflater.inflate(R.menu.topbar_mainmenu, menu)
//--------------------------------------------------------------
        menu?.findItem(R.id.menuMain)?.setOnMenuItemClickListener {
            activityMainLayout.openDrawer(Gravity.END)
            true
        }
//--------------------------------------------------------------
        menu?.findItem(R.id.menuBluetooth)?.let{ item ->
            layoutInflater.inflate( R.layout.item_blestatusview, null).let{ view ->
                ivBleStatusView = view as BleStatusView
                // The menuBluetooth item shows the inflated BleStatusView as its action view; the
                // cast requires the layout root to be a BleStatusView.
                item.actionView = ivBleStatusView
                (ivBleStatusView as View).setOnClickListener(bleStatusClickListener)
            }
        }
//---------------------------------------------------------------
        return super.onCreateOptionsMenu(menu)
    }

    override fun onStart() {
        super.onStart()
        // Registered here and unregistered in onStop, so broadcasts sent while the activity is
        // stopped are never seen and appBleStatus can lag behind. RECEIVER_NOT_EXPORTED keeps
        // other apps from delivering to it.
        IntentFilter("app.velvilio.ble.STATUS_UPDATE").let {
            it.addAction("app.velvilio.ble.GATT_GETDATA")
            it.addAction("velvilio.ui.notify_device_emulate")
            it.addAction("velvilio.ui.barcode_multiple_into")
            it.addAction("velvilio.ui.barcode_multiple_exit")
            it.addAction("velvilio.ui.notify_barcode_text")
            ContextCompat.registerReceiver(this, broadcastReceiver, it, ContextCompat.RECEIVER_NOT_EXPORTED)
        }
    }

    override fun onStop() {
        unregisterReceiver(broadcastReceiver)
        // Any running scan is stopped with STOP when the activity leaves the foreground.
        blescan?.stop(BleStatus.STOP)
        super.onStop()
    }

    override fun onDestroy() {
        bleService?.bleClearReport()
        // Releases the binding made in onCreate with BIND_AUTO_CREATE.
        unbindService(bleServiceConnection)
        super.onDestroy()
    }

    @SuppressLint("MissingSuperCall")
    @Suppress("DEPRECATION")
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back is handled in this order: leave multiple-choice mode, close the drawer, then
        // double-press-to-exit at the root, else the default pop. backKeyUseFor is reset only when
        // this broadcast reaches the receiver.
        if(backKeyUseFor>0) { isMultipleChoice = false; sendBroadcast(Intent("velvilio.ui.barcode_multiple_exit")); return }
        if( activityMainLayout.isDrawerOpen(Gravity.END) ) { activityMainLayout.closeDrawers(); return }
        else if( supportFragmentManager.backStackEntryCount == 0) {
            // Example: a press at 10000 ms shows the snackbar and stores 10000; a press at 11200
            // (1200 ms later) exits; a press at 11600 instead would show the snackbar again and
            // restart the window.
            if(mExitTime == 0L || (System.currentTimeMillis()-mExitTime)>=1500L ) {
                Snackbar.make(findViewById<ViewGroup>(R.id.container), getString(R.string.exit), Snackbar.LENGTH_SHORT).show()
                mExitTime = System.currentTimeMillis()
            }
            else exitProcess(0)
        }
        else super.onBackPressed()
    }
    //======================================= Broadcast receiver ================================//
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) { when(intent.action) {
            "velvilio.ui.barcode_multiple_into" -> { backKeyUseFor = 1 }
            "velvilio.ui.barcode_multiple_exit" -> { backKeyUseFor = 0 }
            "app.velvilio.ble.GATT_GETDATA" -> {
                // The UUID string is mapped to report info by HidReport and then to a decoder from
                // getReportProcessInstance. A missing extra, no service, an unmapped UUID, no
                // decoder or a false decode result are all only logged. UUID.fromString throws on
                // a malformed string.
                val uuidstr = intent.getStringExtra("app.velvilio.ble.EXTRA_UUID")
                val value = intent.getByteArrayExtra("app.velvilio.ble.EXTRA_DATA")
                if (uuidstr == null || value == null || bleService == null) {Log.i(TAG, "Get Unknown Data !!"); return }
                val reportinfo = HidReport.getReportInfo(UUID.fromString(uuidstr), false)
                val process = reportinfo?.let { getReportProcessInstance()[it] }
                if (process == null || !process.decode(this@MainActivity, value))  Log.i(TAG, "Get Unknown Data !!")
            }
            "velvilio.ui.notify_device_emulate" -> {
                // The array holds vid at index 0, pid at 1 and version at 2; nothing is done
                // unless one of them differs from the current GlobalSetting values.
                val deviceemul = intent.getIntArrayExtra("velvilio.ble.config_value_para") ?: return
                if( GlobalSetting.emulDevice?.vid!=deviceemul[0] || GlobalSetting.emulDevice?.pid!=deviceemul[1] || GlobalSetting.emulDeviceVer!=deviceemul[2]) {
                    // Every EmulDevice entry is checked, and each match with the same vid and pid
                    // sets the device and version and shows a snackbar. With no match,
                    // GlobalSetting keeps its previous device and version.
                    EmulDevice.entries.forEach {
                        if(it.vid==deviceemul[0] && it.pid==deviceemul[1] ) {
                            GlobalSetting.emulDevice = it; GlobalSetting.emulDeviceVer = deviceemul[2]
                            Snackbar.make(findViewById<ViewGroup>(R.id.container),getString(R.string.dialog_title_connected),Snackbar.LENGTH_SHORT).show()
                        }
                    }
                    //---------- 如果裝置是無線鍵盤，則不需檢查 -------------
                    if(GlobalSetting.emulDevice?.includeKeyboard()==false) {
                        // Returns quietly if there is no service, no current device or no
                        // systemid; otherwise the command byte is followed by systemid bytes 6 and
                        // 7.
                        val systemid = this@MainActivity.bleService?.currentDevice()?.systemid?:return
                        bleService?.bleWriteDataReq( GattInfo.CLIENT_CHARACTERISTIC_COMMAND, byteArrayOf(GattInfo.CMD_SYSTEM_ID,systemid[6],systemid[7]) )
                    }
                }
            }
            "app.velvilio.ble.STATUS_UPDATE" -> {
                // The status travels as an enum name; BleStatus.valueOf throws on a name it does
                // not know, and a missing extra returns.
                val status = intent.getStringExtra("app.velvilio.ble.EXTRA_STATUS")?.let{BleStatus.valueOf(it)}?:return
                // STOP is always applied, even when repeated, and never starts a follow-up scan or
                // connect.
                if(status==BleStatus.STOP) { appBleStatus = status; ivBleStatusView?.update(status); return }
                // Repeated broadcasts of the same status are ignored, so a duplicate CONNECTFAIL
                // or SCANSTOP cannot start a second scan or connect.
                if( appBleStatus != status) {
                    appBleStatus = status
                    ivBleStatusView?.update(status)
                    when(status) {
                        // After CONNECTFAIL a new scan starts with no preferred address; after
                        // SCANSTOP doBleConnect picks a device from the results.
                        BleStatus.CONNECTFAIL -> bleStartWithScan()
                        BleStatus.SCANSTOP -> doBleConnect()
                        else -> { }
                    }
                }
            }
            "velvilio.ui.notify_barcode_text" -> {
                // Barcode text is forwarded only while connected; otherwise it is dropped.
                if(appBleStatus==BleStatus.CONNECTED) {
                    val btext = intent.getStringExtra("velvilio.ble.config_value_para")?:return
                    bleService?.bleSendBarcodeText(btext)
                }
            }
        }
        }
    }
    //======================================= Service connection ===============================//
    private val bleServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The service returns its LocalBinder, which gives direct access to the service object
            // in this process.
            bleService = (service as BluetoothLeService.LocalBinder).getService()
        }
        override fun onServiceDisconnected(arg0: ComponentName) { bleService = null }
    }
    private val bleStatusClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            when(appBleStatus) {
                // Idle or failed states start a connection to the saved address, and a tap during
                // scanning stops it with INVALID. When disconnected, an empty devScanList starts a
                // connection; otherwise the known devices are listed with a rescan entry. Busy or
                // connected states list them with a disconnect entry.
                BleStatus.STOP, BleStatus.INVALID, BleStatus.CONNECTFAIL, BleStatus.SCANSTOP -> bleStartWithDefaultAddress()
                BleStatus.SCANNING -> blescan?.stop(BleStatus.INVALID)
                BleStatus.DISCONNECT -> { if(devScanList.size == 0) bleStartWithDefaultAddress() else showDialogBleDevice(getBleScanResultDeviceList(),false) }
                BleStatus.CONNECTING, BleStatus.DISCOVER, BleStatus.CONNECTED -> showDialogBleDevice(getBleScanResultDeviceList(),true)
            }
        }
    }
    //======================================= Ble Gatt function ===================================//
    var devScanList: ArrayList<String> = ArrayList()
    /**
     * The preferred device address, null when none. It is set by bleStartWithDefaultAddress and
     * cleared by bleStartWithScan, and read by the enable-Bluetooth result, the scan start and
     * doBleConnect.
     */
    private var scanAddress: String? = null
    /**
     * Resolved on first access with no synchronization; null when the device has no Bluetooth
     * adapter.
     */
    private val bleAdapter: BluetoothAdapter? by lazy(LazyThreadSafetyMode.NONE) {
        (getSystemService( Context.BLUETOOTH_SERVICE ) as BluetoothManager).adapter
    }
    //-------------------- 更新 app ble service status --------------------
    private fun bleStatusUpdate( status: BleStatus ) {
        // Local status changes go out as the same broadcast the receiver handles, so they update
        // appBleStatus and the icon through one path.
        Intent("app.velvilio.ble.STATUS_UPDATE").let { it.putExtra("app.velvilio.ble.EXTRA_STATUS", status.name); this.sendBroadcast(it) }
    }
    //-------------------- library : launch 註冊 --------------------
    private val requestBluetoothEnable: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // On RESULT_OK a known scanAddress is tried directly. If it is missing or gattConnect
            // fails, the address is cleared and scan permissions are requested, so the later
            // doBleConnect auto-connects only when exactly one device is found.
            when (it.resultCode) {
                RESULT_OK -> {
                    if( scanAddress!=null && bleService?.gattConnect(scanAddress!!) == true ) return@registerForActivityResult
                    scanAddress = null
                    startWithPermissionRequest(Constants.REQ_DEFINED_BLESCAN)  //重新請求 可用裝置的掃描
                }
                else -> {
                    // Bluetooth was not enabled, so the status becomes INVALID and the user is
                    // told.
                    bleStatusUpdate(BleStatus.INVALID)
                    Snackbar.make(findViewById<ViewGroup>(R.id.container), getString(R.string.bluetoothinvalid), Snackbar.LENGTH_SHORT).show()
                }
            }
        }
    //----------------checkBleConnect return false execute------------
    fun checkBleConnect(): Boolean {
        // Returns true only when connected, so callers treat false as "not ready to send". Idle or
        // failed states also show a dialog whose OK starts a connection to the saved address.
        // SCANNING, CONNECTING and DISCOVER return false with no dialog.
        if(appBleStatus == BleStatus.CONNECTED) return true
        if( listOf(BleStatus.STOP,BleStatus.SCANSTOP,BleStatus.INVALID,BleStatus.DISCONNECT,BleStatus.CONNECTFAIL).contains(appBleStatus) ) {
            layoutInflater.inflate(R.layout.dialog_confirm, null).let { view ->
                view.findViewById<ImageView>(R.id.ivTitleImage).setImageResource(R.drawable.ico_radiowaves)
                view.findViewById<TextView>(R.id.tvTitleText).text = getString(R.string.dialog_action_startconnect)
                view.findViewById<TextView>(R.id.tvMessage).text = getString(R.string.dialog_info_readyforsend)
                AlertDialog.Builder(this,R.style.CustomAlertDialog).setView(view).setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }.setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss(); bleStartWithDefaultAddress() }.create().show()
            }
        }
        return false
    }
    //-------------------- permission for ble scan or Blutooth Connect --------------------
    private fun checkBleConnectPermission(): Boolean {
        // BLUETOOTH_CONNECT is a runtime permission only from Android 12 (S) on; older versions
        // are treated as granted.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            if(ActivityCompat.checkSelfPermission( this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) return false
        }
        return true
    }
    //-------------------- ble connected device list (including bond devices) --------------------
    fun getBleScanResultDeviceList(): ArrayList<String> {
        // Connected and bonded devices come first, then scan results, without duplicates. Example:
        // bonded A and B plus scan results A and C give [A, B, C].
        val list = devScanList
        list.clear()
        getConnectedDeviceList().forEach { if(!list.contains(it)) list.add(it) }  // first (connected and bound)
        bleScanResult()?.forEach{ if(!list.contains(it.device.address)) list.add(it.device.address) }    // second  (scan result)
        return list
    }
    private fun getConnectedDeviceList(): ArrayList<String> {
        val list = ArrayList<String>()
        // Without BLUETOOTH_CONNECT the list stays empty. Devices are kept only if their trimmed
        // name contains "velvilio" in any case, so unnamed devices are skipped.
        if(checkBleConnectPermission()) {
            (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).getConnectedDevices(BluetoothProfile.GATT)?.forEach{ beacon->
                if( beacon?.name?.trim()?.contains("velvilio",true) == true) {
                    if(!list.contains(beacon.address)) list.add(beacon.address)
                }
            }
            (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter?.bondedDevices?.forEach{ beacon->
                if( beacon?.name?.trim()?.contains("velvilio",true) == true) {
                    if(!list.contains(beacon.address)) list.add(beacon.address)
                }
            }
        }
        return list
    }
    //-------------- dialog show ble scan list --------------
    private fun showDialogBleDevice(devlist: List<String>?, forDisconnect: Boolean) {
        PopupMenu(this, ivBleStatusView, Gravity.END).let { popup ->
            val menuItems = popup.menu
            // Device items get id 1100 plus their index, which the click handler maps back into
            // devlist. The label is the preference stored under the address, falling back to the
            // address itself, with a check mark on the current device.
            devlist?.forEachIndexed { index, it -> menuItems.add(0, 1100 + index, 0, Prefiles.getString(it,it).plus(if (it == bleService?.currentAddress) " ✓" else "")) }
            // Fixed ids: 101 disconnects every GATT connection and 100 starts a new scan without a
            // preferred address.
            if( forDisconnect ) menuItems.add(0, 101, 0, getString(R.string.menudisconnect))  // disconnect
            else  menuItems.add(0, 100, 0, getString(R.string.menurescan))  // rescan
            popup.show()
            popup.setOnMenuItemClickListener { menu->
                when(menu.itemId) {
                    101 -> bleService?.gattDisconnectAll()
                    100 -> bleStartWithScan()
                    else -> {
                        // The id is turned back into a list index and bounds-checked; picking the
                        // device that is already current does nothing, and a failed gattConnect
                        // sets INVALID.
                        if(devlist!=null && (menu.itemId-1100)<devlist.size ) {
                            if( devlist[menu.itemId-1100] != bleService?.currentAddress ) {
                                if (bleService?.gattConnect(devlist[menu.itemId-1100]) != true) bleStatusUpdate(BleStatus.INVALID)
                            }
                        }
                    }
                }
                true
            }
        }
    }
    //-------------------- Ble 連線 功能執行 --------------------
    fun bleStartWithDefaultAddress() { scanAddress = Prefiles.getString(Constants.PREFS_VELVILIO_ADDRESS,null); startWithPermissionRequest(Constants.REQ_DEFINED_BLUETOOTH) }
    fun bleStartWithScan() { scanAddress = null; startWithPermissionRequest(Constants.REQ_DEFINED_BLUETOOTH) }
    //-------------------- 顯示連線 Ble 清單 --------------------
    private fun bleScanResult(): List<BleDevInfo>? = blescan?.deviceList()
    /**
     * Runs after SCANSTOP and when scan permissions are denied. It connects to scanAddress if it
     * is in the list, or to the only device when there is no scanAddress and exactly one device.
     * Otherwise it falls through to DISCONNECT and the device menu.
     */
    private fun doBleConnect() {
        val devlist = getBleScanResultDeviceList()
        if( devlist.isNotEmpty() ) {
            if( scanAddress != null ) {
                val select = devlist.firstOrNull{it==scanAddress}
                // A failed gattConnect turns into INVALID and no menu is shown. A scanAddress
                // missing from the list instead falls through to the menu below.
                if (select != null ) { if (bleService?.gattConnect(select) == true) return else { bleStatusUpdate(BleStatus.INVALID); return } }
            } else if(devlist.size==1) {
                if (bleService?.gattConnect(devlist[0]) == true) return else { bleStatusUpdate(BleStatus.INVALID); return }
            }
        }
        // Example: scanAddress null and devices [A, B] end here, reporting DISCONNECT and offering
        // A, B and rescan.
        bleStatusUpdate(BleStatus.DISCONNECT)
        showDialogBleDevice(devlist,false)
    }
    //======================================= Start Scan ============================//
    private fun startWithPermissionRequest(requestcode: Int) {
        // Without the BLE hardware feature the flow ends at INVALID before any permission is
        // requested.
        if(!packageManager.hasSystemFeature( PackageManager.FEATURE_BLUETOOTH_LE )) {
            bleStatusUpdate(BleStatus.INVALID)
            Snackbar.make(findViewById<ViewGroup>(R.id.container), getString(R.string.bleinvalid), Snackbar.LENGTH_LONG).show()
            return
        }
        // While policy_enable is false, every connection attempt stops here with a notice.
        if(!GlobalSetting.policy_enable) {
            Snackbar.make(findViewById<ViewGroup>(R.id.container), getString(R.string.policy_restrictions), Snackbar.LENGTH_SHORT).show()
            return
        }
        // Android 12+ asks for BLUETOOTH_CONNECT (plus BLUETOOTH_SCAN for scans); older versions
        // ask for BLUETOOTH/BLUETOOTH_ADMIN, or location permissions for scans.
        when (requestcode) {
            Constants.REQ_DEFINED_BLUETOOTH -> when {
                android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S  -> ActivityCompat.requestPermissions( this, arrayOf( Manifest.permission.BLUETOOTH_CONNECT  ), requestcode )
                else -> ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN), requestcode)
            }
            Constants.REQ_DEFINED_BLESCAN -> when {
                android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S  -> ActivityCompat.requestPermissions( this, arrayOf( Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT  ), requestcode )
                else -> ActivityCompat.requestPermissions( this, arrayOf( Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), requestcode )
            }
        }
    }
    @Suppress("SameParameterValue")
    fun decodePermission(requestcode: Int) { ActivityCompat.requestPermissions( this, arrayOf(Manifest.permission.CAMERA), requestcode ) }
    //------------------- permission result ---------------------
    override fun onRequestPermissionsResult( requestcode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestcode, permissions, grantResults)
        // granted ends up null only when every entry was granted. firstOrNull returns the first
        // non-granted value, and an empty result, as from a cancelled request, counts as denied.
        // Example: [0, -1] gives -1, the denied path.
        val granted = if( grantResults.isNotEmpty() ) grantResults.firstOrNull{ it!=PackageManager.PERMISSION_GRANTED } else PackageManager.PERMISSION_DENIED
        if( granted==null ) {
            when(requestcode) {
                Constants.REQ_DEFINED_ONCE -> {
                    // A single scan always turns off autoSendText before DefinedActivity starts;
                    // its result comes back to onActivityResult.
                    GlobalSetting.autoSendText = false
                    val intent = Intent(this,DefinedActivity::class.java).apply{putExtra("ScanIsContinuous", false) }
                    @Suppress("DEPRECATION")
                    startActivityForResult(intent, requestcode)
                }
                Constants.REQ_DEFINED_CONTINUOUS -> {
                    // A continuous scan passes the current autoSendText along as
                    // SyncSendBarcodeText.
                    val intent = Intent(this,DefinedActivity::class.java).apply{putExtra("ScanIsContinuous", true); putExtra("SyncSendBarcodeText", GlobalSetting.autoSendText) }
                    @Suppress("DEPRECATION")
                    startActivityForResult(intent, requestcode)
                }
                Constants.REQ_DEFINED_BLUETOOTH -> {
                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                        // On Android 12+ the system enable-Bluetooth prompt is launched only while
                        // BLUETOOTH_CONNECT is held.
                        if(!checkBleConnectPermission()) return
                    }
                    requestBluetoothEnable.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
                }
                Constants.REQ_DEFINED_BLESCAN -> {
                    // Old entries are cleared before a scan for the velvilio service UUID starts
                    // with scanAddress; bleAdapter!! throws when no adapter exists.
                    devScanList.clear()
                    blescan?.start( bleAdapter!!, GattInfo.CLIENT_SERVICE_VELVILIO, scanAddress)
                }
            }
            return
        }
//-----------  未取得允許權限 or 操作取消  -----------
        if( requestcode == Constants.REQ_DEFINED_BLUETOOTH ) Snackbar.make(findViewById<ViewGroup>(R.id.container), getString(R.string.bluetoothinvalid),Snackbar.LENGTH_SHORT).show()
        else if( requestcode == Constants.REQ_DEFINED_BLESCAN ) doBleConnect()
    }
    //------------------- activity result ---------------------
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results are used; a single scan shows BarcodeFragment on the back stack,
        // so back pops it instead of prompting to exit.
        if(resultCode != RESULT_OK) return
        if(Constants.REQ_DEFINED_ONCE == requestCode) {
            supportFragmentManager.beginTransaction().replace(R.id.container, BarcodeFragment()).addToBackStack(null).commit()
        }
    }
}
