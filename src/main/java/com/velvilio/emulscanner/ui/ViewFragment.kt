/*
 * Shows the records of AppDataBaseManager.scanList as swipeable pages in a ViewPager2, starting at
 * the position passed through newInstance, under a bar of four buttons that act on the page
 * currently shown. Every button shares one click listener, and the ActionButton stored in the
 * view's tag picks the action: copy the text, broadcast it over BLE, save it as a favorite, or
 * delete it. Database writes run on Dispatchers.IO inside lifecycleScope, and the adapter is then
 * refreshed on the main thread. The adapter reads scanList and favList directly on each bind, so
 * pages show whatever those lists hold when notifyDataSetChanged runs.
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
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.velvilio.emulscanner.MainActivity
import com.velvilio.emulscanner.R
import com.velvilio.emulscanner.database.AppDataBaseManager
import com.velvilio.emulscanner.database.bcFav
import com.velvilio.emulscanner.utils.Utils
import com.google.android.material.snackbar.Snackbar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ViewFragment : Fragment() {

    /**
     * Position of the record the actions work on. It starts from the argument, or 0 without one,
     * is reset from viewPager.currentItem on every click, and is lowered by one after deleting the
     * last page.
     */
    private var index = 0

    lateinit var layout: View
    lateinit var viewPager: ViewPager2

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The value is read only when the key is present, so a fragment built without newInstance
        // opens at page 0.
        arguments?.let { if (it.containsKey(ARG_INDEX_NUMBER)) index = it.getInt(ARG_INDEX_NUMBER) }

        layout = inflater.inflate(R.layout.fragment_viewpage, container, false)

        val actionBar = layout.findViewById<ViewGroup>(R.id.groupActionBar)
        val action1 = actionBar.findViewById<View>(R.id.action1)
        val action2 = actionBar.findViewById<View>(R.id.action2)
        val action3 = actionBar.findViewById<View>(R.id.action3)
        val action4 = actionBar.findViewById<View>(R.id.action4)
        val action5 = actionBar.findViewById<View>(R.id.action5)

        actionInit(action1, ActionButton.Clipboard)
        actionInit(action2, ActionButton.Send)
        actionInit(action3, ActionButton.Collection)
        actionInit(action4, ActionButton.Delete)
        // Only four actions are wired, so the fifth slot is hidden.
        action5.visibility = View.GONE

        viewPager = layout.findViewById(R.id.vpInfo)
        // With a limit of 1, the pages on each side of the current one are also kept bound, so
        // their code bitmaps are built in advance.
        viewPager.offscreenPageLimit = 1

        viewPager.adapter = BcInfoAdapter()
        // The jump needs the adapter's item count, so it comes after the adapter is set; passing
        // false skips the scroll animation.
        viewPager.setCurrentItem(index, false)

        return layout
    }

    /**
     * Fills the button's label and icon from the enum's textRes and imageRes and stores the enum
     * in the tag. The listener reads the tag back, so one listener body serves every button.
     */
    private fun actionInit(btn : View, res : ActionButton) {
        val tv = btn.findViewById<TextView>(R.id.tvBtn)
        val iv = btn.findViewById<ImageView>(R.id.ivBtn)
        tv.text = context?.getString(res.textRes)
        iv.setImageResource(res.imageRes)
        btn.tag = res
        btn.setOnClickListener {
            // Reading the current page at click time keeps the action on the record the user is
            // looking at, even after swiping.
            index = viewPager.currentItem
            when(it.tag as? ActionButton) {
                ActionButton.Clipboard -> {
                    val data = AppDataBaseManager.scanList[index]
                    val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // Only the code's text is copied, not its type or date.
                    val clip = ClipData.newPlainText("Label", data.codeData.text)
                    clipboard.setPrimaryClip(clip)
                    Snackbar.make(layout,getString(R.string.dialog_title_clipboard), Snackbar.LENGTH_SHORT).show()
                }
                ActionButton.Send-> {
                    val data = AppDataBaseManager.scanList[index]
                    val activity = activity as MainActivity
                    // The broadcast is sent only when checkBleConnect returns true; otherwise the
                    // click does nothing here. Its action string and extra key must match those of
                    // whatever receives it.
                    if(activity.checkBleConnect()) {
                        val intent = Intent("velvilio.ui.notify_barcode_text")
                        intent.putExtra("velvilio.ble.config_value_para", data.codeData.text)
                        this.activity?.sendBroadcast(intent)
                    }
                }
                ActionButton.Collection -> {
                    val data = AppDataBaseManager.scanList[index]
                    // A non-negative fav links the record to a favorite. If that favorite's suf is
                    // false, the user is told it is already a favorite and no dialog opens; if suf
                    // is true, the dialog opens anyway.
                    if(data.fav >= 0L) {
                        val fav = AppDataBaseManager.favList.first { it.id == data.fav }
                        if(!fav.suf) {
                            Snackbar.make(layout, activity?.getString(R.string.dialog_title_favorited).toString(), Snackbar.LENGTH_SHORT).show()
                            return@setOnClickListener
                        }
                    }

                    val dlgView = layoutInflater.inflate(R.layout.dialog_rename, null)
                    dlgView.findViewById<ImageView>(R.id.ivTitle)?.setImageResource(R.drawable.ico_star_black)
                    dlgView.findViewById<TextView>(R.id.tvTitle)?.text = getString(R.string.dialog_title_addfavorite)
                    dlgView.findViewById<TextView>(R.id.tvNamed)?.text = getString(R.string.dialog_info_addfavorite)

                    val et = dlgView.findViewById<EditText>(R.id.etInput)
                    val codeData = data.codeData
                    // The hint shows the type name, which suggests what a blank entry falls back
                    // to.
                    et.hint = codeData.typeName(requireActivity(),false)
                    val dlg = AlertDialog.Builder(requireActivity(), R.style.CustomAlertDialog)
                        .setView(dlgView)
                        .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
                        .setPositiveButton(android.R.string.ok) { dialog, _ ->
                            val str = et.text.toString()
                            // Empty input builds bcFav with only the code data. Input of just
                            // spaces is not empty and is saved as the name, but the pager's name
                            // check uses isNotBlank, so such a page still shows the type name.
                            val fav = if(str.isEmpty()) bcFav(codeData = data.codeData) else bcFav(codeData = data.codeData, name = str)
                            dialog.dismiss()
                            // The insert comes first, then updateScanFavorite, then both change
                            // flags, all on IO. Only after that does the main-thread rebind run,
                            // so the new favorite name appears on the page.
                            lifecycleScope.launch {
                                withContext(Dispatchers.IO) {
                                    AppDataBaseManager.apply {
                                        favInsert(fav)
                                        updateScanFavorite()
                                        favListChange = true
                                        scanListChange = true
                                    }
                                }
                                withContext(Dispatchers.Main) {
                                    viewPager.adapter?.notifyDataSetChanged()
                                    Snackbar.make(layout, getString(R.string.dialog_title_successedfavorite), Snackbar.LENGTH_SHORT).show()
                                }
                            }
                        }.create()
                    // Runs on OK, cancel, or any other dismissal, and hides the soft keyboard the
                    // name field may have opened.
                    dlg.setOnDismissListener {
                        CoroutineScope(Dispatchers.Main).launch {
                            val imm : InputMethodManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(activity?.currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                        }
                    }
                    dlg.show()
                }
                ActionButton.Delete -> {
                    val dlgView = layoutInflater.inflate(R.layout.dialog_confirm, null)
                    dlgView.findViewById<ImageView>(R.id.ivTitleImage).setImageResource(R.drawable.ico_exclamationmark)
                    dlgView.findViewById<TextView>(R.id.tvTitleText).text = activity?.getString(R.string.dialog_title_codedelete)
                    dlgView.findViewById<TextView>(R.id.tvMessage).text = activity?.getString(R.string.dialog_info_codedelete)
                    AlertDialog.Builder(requireActivity(), R.style.CustomAlertDialog)
                        .setView(dlgView)
                        .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
                        .setPositiveButton(android.R.string.ok) { dialog, _ ->
                        dialog.dismiss()
                        lifecycleScope.launch {
                            withContext(Dispatchers.IO) {
                                // The id is read from the index saved at click time before
                                // scanDelete removes the record.
                                val id = AppDataBaseManager.scanList[index].id
                                AppDataBaseManager.apply {
                                    scanDelete(id)
                                    scanListChange = true
                                }
                            }
                            withContext(Dispatchers.Main) {
                                // When the last record is deleted, the fragment leaves the viewer
                                // by popping the back stack. Otherwise the pager stays near the
                                // same spot: with 3 records, deleting index 2 leaves size 2, so
                                // index drops to 1; deleting index 1 keeps index 1, which now
                                // shows the record that came after.
                                if(AppDataBaseManager.scanList.size == 0) {
                                    requireActivity().supportFragmentManager.popBackStack()
                                } else {
                                    viewPager.adapter?.notifyDataSetChanged()
                                    if(index >= AppDataBaseManager.scanList.size)
                                        index -= 1
                                    viewPager.setCurrentItem(index)
                                }
                            }
                        }
                    }.create().show()
                }
                else -> {}
            }
        }
    }

    companion object {
        const val ARG_INDEX_NUMBER = "index_number"

        /**
         * Stores the start page in the arguments bundle, which onCreateView reads back under
         * ARG_INDEX_NUMBER.
         */
        fun newInstance(index: Int) = ViewFragment().apply { arguments = Bundle().apply { putInt(ARG_INDEX_NUMBER, index) } }
    }

    /**
     * Pages bind straight from the shared lists in AppDataBaseManager, so any change to them shows
     * only after notifyDataSetChanged.
     */
    inner class BcInfoAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
            val ivType : ImageView = itemView.findViewById(R.id.ivType)
            val tvName : TextView = itemView.findViewById(R.id.tvName)
            val ivPicture : ImageView = itemView.findViewById(R.id.ivPicture)
            val tvText : TextView = itemView.findViewById(R.id.tvText)
            val tvScene : TextView = itemView.findViewById(R.id.tvScene)
            val tvDate : TextView = itemView.findViewById(R.id.tvDate)
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ItemHolder(LayoutInflater.from(activity).inflate(R.layout.fragment_info, parent, false))
        }
        /**
         * The page count follows scanList's current size on every query.
         */
        override fun getItemCount() = AppDataBaseManager.scanList.size
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = holder as ItemHolder
            val data = AppDataBaseManager.scanList[position]
            // Any exception while binding is printed, and the page can stay partly filled.
            try {
                item.ivType.setImageResource(data.codeData.typeImageRes())
                item.tvText.text = data.codeData.text
                item.tvScene.text = data.codeData.sceneStr()
                item.tvDate.text = Utils.dateTimeFormat().format(data.datetime)

                var isname = true
                var fav : bcFav? = null
                // The name comes from the linked favorite when its name is not blank; otherwise,
                // or with no link, the type name is used with the flag true.
                if(data.fav >= 0L) {
                    fav = AppDataBaseManager.favList.find{ it.id == data.fav }
                    if(fav?.name?.isNotBlank() == true) {
                        isname = false
                        item.tvName.text = fav.name
                    }
                }
                if(isname) item.tvName.text = data.codeData.typeName(requireActivity(),true)

                // The code image is drawn from the code data. If that returns null, the cached
                // bitmap in imageMaps under the favorite's id is used, but only when the favorite
                // has a non-blank file; otherwise ivPicture is not set here.
                val bitmap = data.codeData.createCodeBitmap()
                if(bitmap != null) {
                    item.ivPicture.setImageBitmap(bitmap)
                } else if(fav?.file?.isNotBlank() == true) {
                    AppDataBaseManager.imageMaps[fav.id]?.let{ bitmap ->
                        item.ivPicture.setImageBitmap(bitmap)
                    }
                }
            } catch (e: Exception) { e.printStackTrace() }
        }
    }
}
