/*
 * Builds the settings drawer: it inflates the layout, sizes the status-bar spacer, shows the app
 * name and version, sets up the option rows (PC type, barcode types, scan sound) and hides the
 * policy section. The connected device's rows (alias, serial, LED switch, shop link) are rebuilt
 * on every resume, and whenever a "velvilio.ui.notify_device_emulate" broadcast arrives between
 * onStart and onStop. PC type and sound choices are only staged in mainActivity.newPcType and
 * newSoundEnable. Alias, barcode toggles and the LED switch take effect at once through Prefiles,
 * GlobalSetting or bleService. onCreateView must run before any other method, because it assigns
 * both lateinit fields.
 */
package com.velvilio.emulscanner.ui

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.velvilio.emulscanner.BarcodeScanValid
import com.velvilio.emulscanner.GlobalSetting
import com.velvilio.emulscanner.MainActivity
import com.velvilio.emulscanner.R
import com.velvilio.emulscanner.ble.GattInfo
import com.velvilio.emulscanner.keyinfo.PcType
import com.velvilio.emulscanner.scanTypeName
import com.velvilio.emulscanner.utils.Prefiles

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Fragment for the drawer menu. Its host must be a MainActivity, because the activity is cast to
 * that type and its bleService, shoplink and staged settings are read and written directly.
 */
class SettingMenuFragment : Fragment() {
    /**
     * Root view inflated in onCreateView. Every lookup in this class searches under it, so
     * touching it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var layout: View
    /**
     * Host activity, cast in onCreateView. A host of any other type makes that cast throw
     * ClassCastException.
     */
    private lateinit var mainActivity: MainActivity

    /**
     * Refreshes the device rows when the emulation-notify action arrives. The action is checked
     * again even though the filter in onStart registers only that one action.
     */
    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("velvilio.ui.notify_device_emulate" == intent.action) updateDeviceInfo()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mainActivity = (activity as MainActivity)
        layout = inflater.inflate(R.layout.activity_drawermenu, container, false)
        // SET STATUS BAR HEIGHT TO SPACE
        layout.findViewById<View>(R.id.spaceStatusBar).apply {
            // The whole layoutParams object is reassigned, not just its height field, so that the
            // view picks up the new height.
            layoutParams = layoutParams.apply {
                height = mainActivity.getStatusBarHeight()
            }
        }
        // VERSION SETTING
        layout.findViewById<TextView>(R.id.tvAppVer).apply {
            // On Android P and above the text reads app name, a space, the appversion string, then
            // the package versionName from getPackageInfo with no flags. Below P it shows only the
            // app name.
            text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val version = requireActivity().let {
                    it.packageManager.getPackageInfo(it.packageName, 0).versionName
                }
                getString(R.string.app_name) + " " +
                        getString(R.string.appversion) + version
            } else {
                getString(R.string.app_name)
            }
        }
        // OPTION CONFIG LAYOUT INIT
        initOptionConfig()
        // POLICY LAYOUT INIT
        initPolicyLayout()
        return layout
    }

    override fun onStart() {
        super.onStart()
        val broadIntentFilter = IntentFilter()
        broadIntentFilter.addAction("velvilio.ui.notify_device_emulate")
        // From Android 13 a receiver registered at runtime must declare an export flag.
        // RECEIVER_EXPORTED allows the broadcast to be delivered from outside the app as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity?.registerReceiver(
                broadcastReceiver,
                broadIntentFilter,
                Context.RECEIVER_EXPORTED
            )
        } else {
            activity?.registerReceiver(broadcastReceiver, broadIntentFilter)
        }
    }

    /**
     * The receiver is not registered while the fragment is stopped, so a device change during that
     * time is only picked up by this refresh.
     */
    override fun onResume() {
        super.onResume()
        updateDeviceInfo()
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the registration in onStart, so the receiver is registered for exactly one
        // start-to-stop span.
        activity?.unregisterReceiver(broadcastReceiver)
    }

    /**
     * Public refresh entry point, called by the receiver and by onResume.
     */
    fun updateDeviceInfo() {
        initInfo()
    }

    /**
     * Rebuilds every dongle row from the current bleService device. It can run many times, and
     * each run sets texts, visibility and click listeners again.
     */
    private fun initInfo() {
        val bledevinfo = mainActivity.bleService?.currentDevice()
        // INIT DONGLE INFO LAYOUT
        val vgDongleInfo = layout.findViewById<ViewGroup>(R.id.groupDongleInfo)
        val vgItem1 = vgDongleInfo.findViewById<ViewGroup>(R.id.itemDongleInfo1)
        val vgItem2 = vgDongleInfo.findViewById<ViewGroup>(R.id.itemDongleInfo2)
        val vgItem3 = vgDongleInfo.findViewById<ViewGroup>(R.id.itemDongleInfo3)
        val vgItem4 = vgDongleInfo.findViewById<ViewGroup>(R.id.itemDongleInfo4)
        val vgItem5 = vgDongleInfo.findViewById<ViewGroup>(R.id.itemLedSwitch)
        val vgItem6 = vgDongleInfo.findViewById<ViewGroup>(R.id.itemBuyLink)
        val vgItem7 = vgDongleInfo.findViewById<ViewGroup>(R.id.itemWebLink)
        // emulmac is non-null only when a device exists and reports a systemid. This one value
        // decides whether the alias, serial and LED rows show data or "--".
        val emulmac = if (bledevinfo == null || bledevinfo.systemid == null) null
                       else bledevinfo.device.address
        // ALIAS NAME
        vgItem1.findViewById<TextView>(R.id.tvTitle).apply {
            text = getString(R.string.emulstickalias)
        }
        val tvInfo = vgItem1.findViewById<TextView>(R.id.tvInfo)
        val ivEdit = vgItem1.findViewById<ImageView>(R.id.ivEdit)
        if (emulmac == null) {
            ivEdit.visibility = View.GONE
            tvInfo.text = "--"
        } else {
            ivEdit.visibility = View.VISIBLE
            var keystr = emulmac
            // Aliases are stored under the device MAC, and the MAC is also the default, so a
            // device that was never renamed shows its own address.
            var aliasstr = Prefiles.getString(keystr, keystr)
            tvInfo.text = aliasstr
            // alias named
            vgItem1.findViewById<ViewGroup>(R.id.vgInformation).setOnClickListener {
                val view = layoutInflater.inflate(R.layout.dialog_rename, null)
                view?.findViewById<ImageView>(R.id.ivTitle)?.let {
                    it.setImageResource(R.drawable.btn_device)
                }
                view?.findViewById<TextView>(R.id.tvTitle)?.let {
                    it.text = getString(R.string.dialog_rename)
                }
                view?.findViewById<TextView>(R.id.tvNamed)?.let {
                    it.text = getString(R.string.emulstickmac) + ":  " + emulmac
                }
                val etInput = view.findViewById<EditText>(R.id.etInput)
                // The current alias appears only as a hint, so the input starts empty.
                etInput.hint = aliasstr
                val mDialog = AlertDialog.Builder(requireActivity(),
                            R.style.CustomAlertDialog
                        )
                        .setView(view)
                        .setNegativeButton(android.R.string.cancel) {
                                dialog, _ ->
                            dialog.dismiss()
                        }
                        .setPositiveButton(android.R.string.ok) {
                                dialog, _ ->
                            val alias: String = etInput.text.toString()
                            // Example with "Desk" stored: OK on an empty field shows the MAC and
                            // stores null; entering "Desk" changes nothing; entering "Shelf" shows
                            // and stores "Shelf". aliasstr is updated too, so the next dialog
                            // opened from this run hints the new value.
                            if (alias.isEmpty()) {
                                aliasstr = keystr.also {
                                    tvInfo.text = it
                                }
                                Prefiles.putString( keystr, null)
                            } else if (alias != aliasstr) {
                                aliasstr = alias.also {
                                    tvInfo.text = it
                                }
                                Prefiles.putString( keystr, aliasstr)
                            }
                            dialog.dismiss()
                        }
                        .create()
                // On any dismiss, whether OK, cancel or touching outside, a main-dispatcher
                // coroutine hides the soft keyboard using the window token of the activity's
                // current focus.
                mDialog.setOnDismissListener {
                    CoroutineScope(Dispatchers.Main).launch {
                        // HIDE KEYBOARD
                        val inputMethod: InputMethodManager =
                            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        inputMethod.hideSoftInputFromWindow(
                            activity?.currentFocus?.windowToken,
                            InputMethodManager.HIDE_NOT_ALWAYS
                        )
                    }
                }
                mDialog.show()
            }
        }
        // SERIAL NUMBER
        vgItem2.findViewById<TextView>(R.id.tvTitle).apply {
            text = getString(R.string.emulsticksn)
        }
        vgItem2.findViewById<ImageView>(R.id.ivEdit).apply {
            visibility = View.GONE
        }
        val tvInfo2 = vgItem2.findViewById<TextView>(R.id.tvInfo)
        if (emulmac == null) {
            tvInfo2.text = "--"
        } else {
            // The non-null assertion relies on emulmac: it is only non-null when bledevinfo is
            // non-null.
            tvInfo2.text = bledevinfo!!.serialnumber
        }
        // Rows 3 and 4 are always hidden here, whatever the device state.
        vgItem3.visibility = View.GONE
        vgItem4.visibility = View.GONE

        // Led On/Off switch
        vgItem5.findViewById<TextView>(R.id.tvTitle).apply {
            text = getString(R.string.switchled)
        }
        val swOnOff = vgItem5.findViewById<Switch>(R.id.swOnOff)
        // The LED row appears only when a device with a systemid is present and
        // ledSwitchOnOffSupport returns true.
        if (emulmac == null || bledevinfo == null ||
            !bledevinfo.ledSwitchOnOffSupport()) {
            vgItem5.visibility = View.GONE
        } else {
            vgItem5.visibility = View.VISIBLE
            swOnOff.isEnabled = true
            // The initial state comes from the STATUS_LED_BIT of the cached
            // GlobalSetting.emulDeviceStatus, not from a fresh read of the device.
            swOnOff.isChecked = (GlobalSetting.emulDeviceStatus and GattInfo.STATUS_LED_BIT) != 0
            // Each toggle sends the command through bleService, if it is present. It then updates
            // the cached status straight away, without waiting for the device to reply.
            swOnOff.setOnCheckedChangeListener { _, checked ->
                mainActivity.bleService?.bleSetDeviceLedSwitch(checked)
                if (checked) {
                    GlobalSetting.emulDeviceStatus = GlobalSetting.emulDeviceStatus or GattInfo.STATUS_LED_BIT
                } else {
                    // Masking with 0xfe clears bit 0 and every bit above bit 7, and keeps bits 1
                    // to 7.
                    GlobalSetting.emulDeviceStatus = GlobalSetting.emulDeviceStatus and 0xfe
                }
            }
        }

        // WHERE TO BUY DEVICE
        vgItem6.findViewById<TextView>(R.id.tvTitle).apply {
            text = getString(R.string.wheretobuy)
        }
        vgItem6.findViewById<ImageView>(R.id.ivEdit).apply {
            visibility = View.VISIBLE
        }
        val tvInfo6 = vgItem6.findViewById<TextView>(R.id.tvInfo)
        // The auto-link mask turns web URLs in the label text into clickable links.
        tvInfo6.apply{
            gravity = Gravity.CENTER
            text = getString(R.string.shoplinkname)
            // SETTING WEB LINK FORMAT
            setAutoLinkMask(android.text.util.Linkify.WEB_URLS)
        }
        // SETTING DIALOG SHOW OPEN WEB BROWSER
        vgItem6.findViewById<ViewGroup>(R.id.vgInformation).setOnClickListener {
            val view = layoutInflater.inflate(R.layout.dialog_confirm, null)
            val ivTitle = view.findViewById<ImageView>(R.id.ivTitleImage)
            ivTitle.setImageResource(R.drawable.ico_usbdev)
            val tvTitle = view.findViewById<TextView>(R.id.tvTitleText)
            tvTitle.text = getString(R.string.setting_dongle)
            val tvMessage = view.findViewById<TextView>(R.id.tvMessage)
            tvMessage.text = mainActivity.shoplink
            val mDialog = AlertDialog.Builder(
                requireActivity(), R.style.CustomAlertDialog)
                .setView(view)
                .setNegativeButton(android.R.string.cancel) {
                        dialog, _ ->
                    dialog.dismiss()
                }
                .setPositiveButton(android.R.string.ok) {
                        dialog, _ ->
                    dialog.dismiss()
                    openWebPage(mainActivity.shoplink)
                }
                .create()
            mDialog.show()
        }

        // The web-link row is always hidden.
        vgItem7.visibility = View.GONE
    }

    /**
     * Opens the URL with an ACTION_VIEW intent. If no installed app handles the intent,
     * startActivity throws ActivityNotFoundException.
     */
    private fun openWebPage(url: String) {
        val webpage: Uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, webpage)
        startActivity(intent)
    }

    private fun initOptionConfig() {
        // INIT OPTIONS LAYOUT
        val vgOptconfig = layout.findViewById<View>(R.id.groupOptionConfig)
        // 1. Set PC Type
        mainActivity.newPcType = GlobalSetting.pcType
        vgOptconfig.findViewById<ViewGroup>(R.id.itemPctype).apply {
            findViewById<TextView>(R.id.tvTitle)?.let {
                it.text = getString(R.string.setting_pctype)
            }
            val tvInfo = findViewById<TextView>(R.id.tvInfo).apply {
                // SET INFO TEXT
                gravity = Gravity.CENTER
                text = GlobalSetting.pcType.nickname
            }
            findViewById<ImageView>(R.id.ivEdit)?.let { editView ->
                editView.visibility = View.VISIBLE
            }
            // Nicknames are listed in enum declaration order and shown through the ArrayAdapter in
            // that same order.
            val typeList: ArrayList<String> = ArrayList<String>()
            for (type in PcType.entries) {
                typeList.add(type.nickname)
            }
            findViewById<ViewGroup>(R.id.vgInformation).setOnClickListener {
                val view = layoutInflater.inflate(R.layout.dialog_layout, null)
                view.findViewById<ImageView>(R.id.ivTitleImage).let {
                    it.setImageResource(R.drawable.ico_arrowtopc_black)
                }
                view.findViewById<TextView>(R.id.tvTitleText).let {
                    it.text = getString(R.string.setting_pctype)
                }
                val listLayout = view.findViewById<ListView>(R.id.listLayout)
                listLayout.let { slist ->
                    slist.adapter = ArrayAdapter(
                        requireActivity(),
                        R.layout.item_listtext,
                        R.id.tvInfo,
                        typeList
                    )
                    val mDialog = AlertDialog.Builder(requireActivity(), R.style.CustomAlertDialog)
                        .setView(view)
                        .create()
                    // The tapped position indexes typeList, and the type is then found again by
                    // nickname. If two entries share a nickname, the first one in entries wins.
                    slist.onItemClickListener =
                        AdapterView.OnItemClickListener { _, _, p2, _ ->
                            for (type in PcType.entries) {
                                if (type.nickname != typeList[p2])
                                    continue
                                mainActivity.newPcType = type
                                tvInfo.text = type.nickname
                                break
                            }
                            mDialog.dismiss()
                        }
                    mDialog.show()
                }
            }
        }
        // 2. Setting Barcode Type
        vgOptconfig.findViewById<ViewGroup>(R.id.itemBarcodeType).apply {
            findViewById<TextView>(R.id.tvTitle).apply {
                text = getString(R.string.setting_barcode)
            }
            findViewById<TextView>(R.id.tvInfo).apply {
                visibility = View.GONE
            }
            findViewById<ImageView>(R.id.ivEdit).let { editView ->
                editView.visibility = View.VISIBLE
            }
            findViewById<ViewGroup>(R.id.vgInformation).setOnClickListener {
                val view = layoutInflater.inflate(R.layout.dialog_layout, null)
                view.findViewById<ImageView>(R.id.ivTitleImage).let {
                    it.setImageResource(R.drawable.ico_barcode_black)
                }
                view.findViewById<TextView>(R.id.tvTitleText).let {
                    it.text = getString(R.string.dialog_info_barcode)
                }
                val listLayout = view.findViewById<ListView>(R.id.listLayout)
                // The adapter works on the GlobalSetting.barcodeScanValid objects themselves, so
                // each toggle changes the in-memory setting as well as saving it.
                listLayout.adapter = MultiSwitchAdapter(GlobalSetting.barcodeScanValid)
                val mDialog = AlertDialog.Builder(requireActivity(), R.style.CustomAlertDialog)
                    .setView(view)
                    .create()
                mDialog.show()
            }
        }
        // 3. Setting Voice
        mainActivity.newSoundEnable = GlobalSetting.soundEnable
        vgOptconfig.findViewById<ViewGroup>(R.id.itemSoundSwitch).apply {
            findViewById<TextView>(
                R.id.tvTitle
            ).apply {
                text = getString(R.string.setting_scansound)
            }
            findViewById<Switch>(R.id.swOnOff).apply {
                isEnabled = true
                isChecked = GlobalSetting.soundEnable
                setOnCheckedChangeListener { _, checked ->
                    mainActivity.newSoundEnable = checked
                }
            }
        }
    }

    /**
     * Hides both the ICP text and the whole policy group, so nothing from that section is visible.
     */
    private fun initPolicyLayout() {
        val vgPolicy = layout.findViewById<View>(R.id.groupPolicy)
        layout.findViewById<TextView>(R.id.tvICP).apply {
            visibility = View.GONE
        }
        vgPolicy.let { view ->
            view.visibility = View.GONE
        }
    }

    /**
     * List adapter for the barcode dialog. Each row shows one BarcodeScanValid entry with a check
     * image whose activated state mirrors its valid flag.
     */
    inner class MultiSwitchAdapter(var list: List<BarcodeScanValid>) : BaseAdapter() {
        inner class ViewHolder(v: View) {
            val title: TextView = v.findViewById(R.id.tvTitle)
            val ivCheck: ImageView = v.findViewById(R.id.ivCheck)
        }

        override fun getCount(): Int {
            return list.size
        }

        override fun getItem(position: Int): Any {
            return list[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * A convertView is reused when one is passed in. Only newly inflated rows create a
         * ViewHolder, which is kept in the view's tag.
         */
        @SuppressLint("ViewHolder")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?) =
            (if (convertView == null) {
                val v = View.inflate(this@SettingMenuFragment.requireActivity(), R.layout.item_check, null)
                v.tag = ViewHolder(v)
                v
            } else {
                convertView
            }).apply {
                // getItem returns Any, so the row is cast back to BarcodeScanValid. The ViewHolder
                // is taken from the tag set when the row was inflated.
                val switch = getItem(position) as BarcodeScanValid
                val holder = tag as ViewHolder
                holder.apply {
                    title.text = scanTypeName[switch.scanType]
                    ivCheck.isActivated = switch.valid
                    // The click listener is replaced on every bind, so a recycled row always
                    // toggles its current item. Each tap flips the activation, copies it into
                    // valid, and saves it under "SCAN_VALID_" plus the scanType.
                    ivCheck.setOnClickListener {
                        it.isActivated = !it.isActivated
                        switch.valid = it.isActivated
                        Prefiles.putBoolean(
                            "SCAN_VALID_${switch.scanType}",
                            switch.valid
                        )
                    }
                }
            }
    }
}
