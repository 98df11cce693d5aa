/*
 * Shows one scanned code in detail (type icon, name, text, scene and picture) and offers four
 * actions on it: copy, send, delete and continuous scan. The entry shown and acted on is always
 * whatever sits at index 0 of AppDataBaseManager.scanList, read again on each click. onCreateView
 * fills the views, then actionInit wires each button. Each button stores its ActionButton in its
 * tag, and one click listener switches on that tag. Text is sent by a broadcast carrying it as an
 * extra, and hasSendText stops the continuous-scan dialog from sending the same text twice. Delete
 * and continuous scan both pop this screen off the back stack and then ask MainActivity to decode
 * again, each with a different request constant.
 */
package com.velvilio.emulscanner.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.velvilio.emulscanner.Constants
import com.velvilio.emulscanner.GlobalSetting
import com.velvilio.emulscanner.MainActivity
import com.velvilio.emulscanner.R
import com.velvilio.emulscanner.ble.BleStatus
import com.velvilio.emulscanner.database.AppDataBaseManager
import com.google.android.material.snackbar.Snackbar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BarcodeFragment : Fragment() {
    private lateinit var layout: View
    private lateinit var ivType: ImageView
    private lateinit var tvName: TextView
    private lateinit var ivPicture: ImageView
    private lateinit var tvText: TextView
    private lateinit var tvScene: TextView
    /**
     * Set once the Send button has broadcast the text; the Continuous dialog's OK handler reads it
     * to skip a second broadcast of the same text.
     */
    private var hasSendText: Boolean = false
    /**
     * Guard for the Delete action so only one delete coroutine is ever launched; it is never
     * reset, because the screen closes once the delete finishes.
     */
    private var deleting: Boolean = false

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        layout = inflater.inflate(R.layout.fragment_barcode_info, container, false)
        ivType = layout.findViewById(R.id.ivType)
        tvName = layout.findViewById(R.id.tvName)
        ivPicture = layout.findViewById(R.id.ivPicture)
        tvText = layout.findViewById(R.id.tvText)
        tvScene = layout.findViewById(R.id.tvScene)
        // The shared info layout's three edit icons are hidden, so this screen shows the entry
        // read-only.
        layout.findViewById<ImageView>(R.id.ivEditName).visibility = View.GONE
        layout.findViewById<ImageView>(R.id.ivEditText).visibility = View.GONE
        layout.findViewById<ImageView>(R.id.ivEditPicture).visibility = View.GONE

        // With an empty scanList, index 0 throws, and so can any other step here; the catch leaves
        // the views unfilled instead of crashing, and the buttons below are still wired.
        try {
            val scan = AppDataBaseManager.scanList[0]
            ivType.setImageResource(scan.codeData.typeImageRes())
            tvText.text = scan.codeData.text
            tvScene.text = scan.codeData.sceneStr()

            // A negative fav means no favourite is linked; otherwise the favourite with that id is
            // looked up, and fav stays null if none matches.
            val fav = if (scan.fav >= 0) AppDataBaseManager.favList.firstOrNull { it.id == scan.fav } else null
            // The favourite's name is used only when it is non-blank; with no favourite or a blank
            // name, the code type's name is shown (passing true here, while the list cells pass
            // false).
            if (fav?.name.isNullOrBlank())
                tvName.text = scan.codeData.typeName(requireActivity(), true)
            else
                tvName.text = fav?.name

            // Picture order: a bitmap generated from the code comes first. Only when that is null
            // and the favourite has a file is the cached image from imageMaps used, keyed by the
            // favourite's id. With neither, the view keeps its layout default.
            val img = scan.codeData.createCodeBitmap()
            if (img != null)
                ivPicture.setImageBitmap(img)
            else if (!fav?.file.isNullOrBlank()) {
                val bitmap = AppDataBaseManager.imageMaps[fav?.id ?: 0]
                if (bitmap != null)
                    ivPicture.setImageBitmap(bitmap)
            }
        } catch (_: Exception) {

        }

        val groupActionBar = layout.findViewById<ViewGroup>(R.id.groupActionBar)
        val action1 = groupActionBar.findViewById<View>(R.id.action1)
        val action2 = groupActionBar.findViewById<View>(R.id.action2)
        val action3 = groupActionBar.findViewById<View>(R.id.action3)
        val action4 = groupActionBar.findViewById<View>(R.id.action4)
        val action5 = groupActionBar.findViewById<View>(R.id.action5)
        actionInit(action1, ActionButton.Clipboard)
        actionInit(action2, ActionButton.Send)
        actionInit(action3, ActionButton.Delete)
        actionInit(action4, ActionButton.Continuous)
        // Only four actions apply to a single entry, so the fifth slot is hidden.
        action5.visibility = View.GONE

        return layout
    }

    /**
     * Sets the button's label and icon from the ActionButton and stores it in the view's tag; the
     * click listener dispatches on that tag, so one listener body serves every button.
     */
    private fun actionInit(btn: View, res: ActionButton) {
        val tvBtn = btn.findViewById<TextView>(R.id.tvBtn)
        val ivBtn = btn.findViewById<ImageView>(R.id.ivBtn)
        tvBtn.text = context?.getString(res.textRes)
        ivBtn.setImageResource(res.imageRes)
        btn.tag = res
        btn.setOnClickListener {
            when (it.tag as? ActionButton) {
                ActionButton.Clipboard -> {
                    val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val text = AppDataBaseManager.scanList[0].codeData.text
                    val clip: ClipData = ClipData.newPlainText("Label", text)
                    clipboard.setPrimaryClip(clip)
                    Snackbar.make(layout, getString(R.string.dialog_title_clipboard), Snackbar.LENGTH_SHORT).show()
                }
                ActionButton.Send -> {
                    val mainActivity = activity as MainActivity
                    // The text is sent only when MainActivity.checkBleConnect() returns true;
                    // hasSendText is set just in that case.
                    if (mainActivity.checkBleConnect()) {
                        hasSendText = true
                        val intent = Intent("velvilio.ui.notify_barcode_text")
                        intent.putExtra("velvilio.ble.config_value_para", AppDataBaseManager.scanList[0].codeData.text)
                        activity?.sendBroadcast(intent)
                    }
                }
                ActionButton.Delete -> {
                    // The delete runs on IO; the screen is closed on Main only after the delete
                    // and the reload flag are done. It runs once, and the closing is dropped when
                    // the screen has gone first.
                    if (deleting) return@setOnClickListener
                    deleting = true
                    lifecycleScope.launch {
                        withContext(Dispatchers.IO) {
                            val id = AppDataBaseManager.scanList[0].id
                            AppDataBaseManager.scanDelete(id)
                            AppDataBaseManager.scanListChange = true // 已刪除項目，通知重抓
                        }
                        withContext(Dispatchers.Main) {
                            requireActivity().supportFragmentManager.popBackStack()
                            val mainActivity = activity as MainActivity
                            mainActivity.decodePermission(Constants.REQ_DEFINED_ONCE)
                        }
                    }
                }
                ActionButton.Continuous -> {
                    val mainActivity = activity as? MainActivity
                    // When BLE is connected, the user chooses whether later scans are sent
                    // automatically, and the choice goes into GlobalSetting.autoSendText. Without
                    // a connection, auto-send is switched off and continuous scanning starts at
                    // once.
                    if (mainActivity?.appBleStatus == BleStatus.CONNECTED) {
                        val rootDialog = layoutInflater.inflate(R.layout.dialog_confirm, null)
                        rootDialog.findViewById<ImageView>(R.id.ivTitleImage).setImageResource(R.drawable.ico_continous_black)
                        rootDialog.findViewById<TextView>(R.id.tvTitleText).text = getString(R.string.dialog_title_syncsendtext)
                        rootDialog.findViewById<TextView>(R.id.tvMessage).text = getString(R.string.dialog_info_syncsendtext)
                        AlertDialog.Builder(requireActivity(), R.style.CustomAlertDialog)
                            .setView(rootDialog)
                            .setNegativeButton(android.R.string.cancel) { di, _ ->
                                GlobalSetting.autoSendText = false
                                di.dismiss()
                                startContinueScan()
                            }
                            .setPositiveButton(android.R.string.ok) { di, _ ->
                                GlobalSetting.autoSendText = true
                                // OK also sends the current text now, but only if Send was not
                                // already pressed on this screen, so the same text is never
                                // broadcast twice from here.
                                if (!hasSendText) {
                                    val mainActivity = activity as MainActivity
                                    if (mainActivity.checkBleConnect()) {
                                        val intent = Intent("velvilio.ui.notify_barcode_text")
                                        intent.putExtra("velvilio.ble.config_value_para", AppDataBaseManager.scanList[0].codeData.text)
                                        activity?.sendBroadcast(intent)
                                    }
                                }
                                di.dismiss()
                                startContinueScan()
                            }
                            .create().show()
                    } else {
                        GlobalSetting.autoSendText = false
                        startContinueScan()
                    }
                }
                else -> {}
            }
        }
    }
    /**
     * Every branch of the Continuous action ends here. It closes this screen first, then asks
     * MainActivity to decode with REQ_DEFINED_CONTINUOUS, where Delete uses REQ_DEFINED_ONCE.
     */
    private fun startContinueScan() {
        requireActivity().supportFragmentManager.popBackStack()
        val mainActivity = activity as MainActivity
        mainActivity.decodePermission(Constants.REQ_DEFINED_CONTINUOUS)
    }
}
