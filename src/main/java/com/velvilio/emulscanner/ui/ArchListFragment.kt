/*
 * Shows the stored archives from AppDataBaseManager.archList as a list in which tapping a row
 * expands it to show its barcode cells and reveals an action bar for export, send and delete. The
 * expanded position archiveExpandIndex is the shared state: ArchiveAdapter.bindData reads it to
 * refill archCellList with that archive's cells from AppDataBaseManager.cellList, and the action
 * buttons then read archCellList. Export builds exportDataString and opens the system
 * create-document picker, and onActivityResult later writes the string to the chosen file. Send
 * broadcasts each cell's text once per its count, while delete removes the archive on an IO
 * coroutine before refreshing the list.
 */
package com.velvilio.emulscanner.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velvilio.emulscanner.Constants
import com.velvilio.emulscanner.GlobalSetting
import com.velvilio.emulscanner.MainActivity
import com.velvilio.emulscanner.R
import com.velvilio.emulscanner.database.AppDataBaseManager
import com.velvilio.emulscanner.database.bcArch
import com.velvilio.emulscanner.database.bcArchCell
import com.velvilio.emulscanner.keyinfo.PcType
import com.velvilio.emulscanner.utils.BaseRecyclerAdapter
import com.velvilio.emulscanner.utils.Utils
import com.google.android.material.snackbar.Snackbar
import com.sagessec.sages.base.RecyclerViewHolder

import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class ArchListFragment : Fragment() {
    private lateinit var layout: View
    lateinit var ivEmpty: ImageView
    lateinit var recyclerView: RecyclerView
    lateinit var actionBar: ViewGroup

    /**
     * Position in archList of the expanded row, or -1 when none; at most one row is expanded, and
     * the action bar is shown while it is zero or more.
     */
    var archiveExpandIndex = -1
    /**
     * Refilled only when the expanded row is bound, so it holds the cells of the last expanded row
     * that was bound; export and send read it.
     */
    var archCellList = ArrayList<bcArchCell>()
    /**
     * Kept between the Export click and onActivityResult, because the picker returns its result
     * asynchronously.
     */
    var exportDataString = ""

    override fun onCreateView(inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?): View? {
        layout = inflater.inflate(R.layout.fragment_list, container, false)
        ivEmpty = layout.findViewById(R.id.ivEmpty)
        recyclerView = layout.findViewById(R.id.rvList)

        // Clearing the flag here means onResume won't refresh again for changes this fresh read of
        // archList already shows.
        AppDataBaseManager.archListChange = false
        ivEmpty.visibility = if (AppDataBaseManager.archList.isEmpty()) View.VISIBLE else View.GONE

        val adapter = ArchiveAdapter(requireContext(), AppDataBaseManager.archList)
        // 设置项点击事件
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            // Toggle, for example with row 2 expanded: a tap on 5 rebinds 2 collapsed and 5
            // expanded and shows the bar; a second tap on 5 rebinds 5 collapsed, sets -1 and hides
            // the bar.
            override fun onItemClick(itemView: View, pos: Int) {
                if (archiveExpandIndex >= 0)
                    // The rebind runs after this handler has updated archiveExpandIndex, so the
                    // old row is bound as collapsed.
                    adapter.notifyItemChanged(archiveExpandIndex)
                if (archiveExpandIndex == pos) {
                    archiveExpandIndex = -1
                    actionBar.visibility = View.GONE
                }else {
                    archiveExpandIndex = pos
                    adapter.notifyItemChanged(pos)
                    actionBar.visibility = View.VISIBLE
                }
            }
        })

        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

        // actionBar is assigned after the listener is registered, but the listener only runs on a
        // tap, after onCreateView has returned.
        actionBar = layout.findViewById(R.id.groupActionBar)
        val btn1 = actionBar.findViewById<ViewGroup>(R.id.action1)
        val btn2 = actionBar.findViewById<ViewGroup>(R.id.action2)
        val btn3 = actionBar.findViewById<ViewGroup>(R.id.action3)
        val btn4 = actionBar.findViewById<ViewGroup>(R.id.action4)
        val btn5 = actionBar.findViewById<ViewGroup>(R.id.action5)
        actionInit(btn1, ActionButton.Export)
        actionInit(btn2, ActionButton.Send)
        actionInit(btn3, ActionButton.Delete)
        btn4.visibility = View.GONE
        btn5.visibility = View.GONE
        // If the fragment instance keeps its archiveExpandIndex while its view is recreated, the
        // bar is shown again for the still-expanded row.
        actionBar.visibility = if (archiveExpandIndex < 0) View.GONE else View.VISIBLE

        return layout
    }
    /**
     * CRLF line endings for a Windows PC type and LF for any other, read from GlobalSetting.pcType
     * on each call.
     */
    private fun lineFeedStr(): String {
        return if (GlobalSetting.pcType == PcType.Windows) "\r\n" else "\n"
    }
    /**
     * The ActionButton is stored as the view's tag, and the click handler picks its action from
     * that tag.
     */
    fun actionInit(btn: View, res: ActionButton) {
        val tvBtn = btn.findViewById<TextView>(R.id.tvBtn)
        val ivBtn = btn.findViewById<ImageView>(R.id.ivBtn)

        tvBtn.text = context?.getString(res.textRes)
        ivBtn.setImageResource(res.imageRes)
        btn.tag = res
        btn.setOnClickListener { v ->
            when (v.tag as? ActionButton) {
                ActionButton.Export -> {
                    // Reset first so that when no row is expanded or no cells are loaded the
                    // string stays empty, which onActivityResult treats as nothing to write.
                    exportDataString = ""
                    if (archiveExpandIndex >= 0 && archCellList.isNotEmpty()) {
                        // Each cell is written count times; cells A with count 3 and B with count
                        // 1 give "A\nA\nA\nB\n" with LF endings, each line ending in a line feed.
                        archCellList.forEach { item ->
                            repeat(item.count) {
                                exportDataString += item.codeData.text + lineFeedStr()
                            }
                        }
                        // The expanded archive's name plus ".txt" is only the suggested title
                        // shown in the picker.
                        createExportFile(AppDataBaseManager.archList[archiveExpandIndex].name + ".txt")
                    }
                }
                ActionButton.Send -> {
                    if (archiveExpandIndex >= 0 && archCellList.isNotEmpty()) {
                        // Nothing is sent unless checkBleConnect returns true.
                        if ((activity as MainActivity).checkBleConnect()) {
                            archCellList.forEach { item ->
                                repeat(item.count) {
                                    // One broadcast per repetition, so a count of 3 sends the same
                                    // text three times, in list order.
                                    val intent = Intent("velvilio.ui.notify_barcode_text")
                                    intent.putExtra("velvilio.ble.config_value_para", item.codeData.text)
                                    activity?.sendBroadcast(intent)
                                }
                            }

                        }
                    }
                }
                ActionButton.Delete -> {
                    val diaView = layoutInflater.inflate(R.layout.dialog_confirm, null).apply {
                        findViewById<ImageView>(R.id.ivTitleImage).setImageResource(R.drawable.ico_exclamationmark)
                        findViewById<TextView>(R.id.tvTitleText).text = activity?.getString(R.string.dialog_title_deletearchive)
                        findViewById<TextView>(R.id.tvMessage).text = activity?.getString(R.string.dialog_info_deletearchive)
                    }
                    AlertDialog.Builder(requireActivity(), R.style.CustomAlertDialog)
                        .setView(diaView)
                        .setNegativeButton(android.R.string.cancel) { di: DialogInterface, _: Int -> di.dismiss() }
                        .setPositiveButton(android.R.string.ok) { dialog: DialogInterface, _: Int ->
                            dialog.dismiss()
                            // The delete runs on IO, and the UI is updated on Main only after it
                            // has finished; the id comes from the row expanded when OK is pressed.
                            CoroutineScope(Dispatchers.Main).launch {
                                withContext(Dispatchers.IO) {
                                    val id = AppDataBaseManager.archList[archiveExpandIndex].id
                                    AppDataBaseManager.archDelete(id)
                                    // Reset to -1 so that after notifyDataSetChanged every row
                                    // binds as collapsed.
                                    archiveExpandIndex = -1
                                }
                                withContext(Dispatchers.Main) {
                                    recyclerView.adapter?.notifyDataSetChanged()
                                    actionBar.visibility = View.GONE
                                    if (AppDataBaseManager.archList.isEmpty()) {
                                        ivEmpty.visibility = View.VISIBLE
                                        // The faded empty image appears only after the last
                                        // archive has been deleted.
                                        ivEmpty.alpha = 0.2f
                                    }else {
                                        ivEmpty.visibility = View.GONE
                                    }
                                }
                            }
                        }
                        .create().show()
                }
                else -> {

                }
            }
        }

    }
    /**
     * Declared inner so that bindData can read and fill the fragment's archiveExpandIndex and
     * archCellList.
     */
    inner class ArchiveAdapter(context: Context, list: ArrayList<bcArch>)
        : BaseRecyclerAdapter<bcArch>(context, list) {

        override fun getItemLayoutId(viewType: Int): Int {
            return R.layout.item_archive_header
        }

        /**
         * Every row uses the same header layout; only the row at archiveExpandIndex shows a nested
         * list of its cells.
         */
        override fun bindData(holder: RecyclerViewHolder, position: Int, item: bcArch) {
            holder.getTextView(R.id.tvFileName).text = item.name
            holder.getTextView(R.id.tvDate).text = Utils.dateTimeFormat().format(item.datetime)
            holder.getTextView(R.id.tvCount).text = context?.getString(R.string.label_barcode_count) + item.total
            val subView = holder.getView(R.id.rvSubList) as RecyclerView
            if (archiveExpandIndex == position) {
                // Cells are matched by archId, not by the id that archDelete takes.
                val archId = AppDataBaseManager.archList[archiveExpandIndex].archId
                archCellList.clear()
                AppDataBaseManager.cellList
                    .filter { it.archId == archId }
                    .forEach {
                        archCellList.add(it)
                    }
                subView.visibility = View.VISIBLE
                // A new sub-adapter is made each time the expanded row is bound, over the list it
                // has just refilled.
                subView.adapter = ArchiveInfoAdapter(requireContext(), archCellList)
                subView.layoutManager = LinearLayoutManager(context)
                // A rebound row keeps its divider, so it is added only once.
                if (subView.itemDecorationCount == 0)
                    subView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            }else {
                subView.visibility = View.GONE
                // Detaching the adapter stops a recycled row from keeping the sub-list it had
                // while expanded.
                subView.adapter = null
            }
        }

    }
    inner class ArchiveInfoAdapter(context: Context, list: ArrayList<bcArchCell>)
        : BaseRecyclerAdapter<bcArchCell>(context, list) {

        override fun getItemLayoutId(viewType: Int): Int {
            return R.layout.item_barcode_simple
        }

        override fun bindData(holder: RecyclerViewHolder, position: Int, item: bcArchCell) {
            holder.getTextView(R.id.tvText).text = item.codeData.text
            val tvSub = holder.getTextView(R.id.tvSub)
            val tvCount = holder.getTextView(R.id.tvCount)
            // The count label and value are shown only for a code stored more than once; a count
            // of 1 hides both.
            if (item.count > 1) {
                tvSub.text = context?.getString(R.string.label_archive_count)
                tvCount.text = item.count.toString()
                tvSub.visibility = View.VISIBLE
                tvCount.visibility = View.VISIBLE
            }else {
                tvSub.visibility = View.GONE
                tvCount.visibility = View.GONE
            }
        }
    }

    /**
     * Asks the system for a plain-text document to create; the chosen Uri comes back in
     * onActivityResult under REQ_FILE_EXPORT.
     */
    fun createExportFile(filename: String) {
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "text/plain"
            putExtra(Intent.EXTRA_TITLE, filename)
        }
        // request code for the export document picker
        startActivityForResult(intent, Constants.REQ_FILE_EXPORT)
    }
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker gives a result other than RESULT_OK, so nothing is written and
        // exportDataString stays as it was.
        if (resultCode == AppCompatActivity.RESULT_OK && data != null) {
            when (requestCode) {
                Constants.REQ_FILE_EXPORT -> {
                    if (exportDataString.isNotEmpty()) {
                        data.data?.let { pathUri ->
                            runBlocking {
                                val resolver = context?.contentResolver
                                val job = GlobalScope.async {
                                    try {
                                        // The Uri is opened in "w" mode, and use closes the
                                        // descriptor after the write.
                                        resolver?.openFileDescriptor(pathUri, "w")?.use {
                                            FileOutputStream(it.fileDescriptor).write(exportDataString.toByteArray())
                                        }
                                        true
                                    } catch (e: FileNotFoundException) {
                                        e.printStackTrace()
                                        // Either exception is logged and becomes false, so no
                                        // Snackbar is shown.
                                        false
                                    } catch (e: IOException) {
                                        e.printStackTrace()
                                        false
                                    }
                                }
                                // Shown once the write job has completed, and only when it did not fail.
                                if (job.await()) Snackbar.make(layout, activity?.getString(R.string.dialog_info_export).toString(),
                                    Snackbar.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            }
        }
    }
    override fun onResume() {
        super.onResume()
        // Refreshes the list and the empty image only when AppDataBaseManager.archListChange is
        // set, and clears the flag so the refresh happens once.
        if (AppDataBaseManager.archListChange) {
            AppDataBaseManager.archListChange = false
            recyclerView.adapter?.notifyDataSetChanged()
            ivEmpty.visibility = if (AppDataBaseManager.archList.isEmpty()) View.VISIBLE else View.GONE
        }
    }
}
