/*
 * Lists every entry of the shared AppDataBaseManager.scanList and adds a multiple-choice mode with
 * an action bar to export, send, archive or delete the chosen entries. The chosen entries are kept
 * in selectedIndexes as positions in scanList. The mode flags isMultipleChoice and
 * isMultipleSelectAll are top-level variables. Entering or leaving the mode and select-all all go
 * through broadcasts: setBarcodeListMultipleChoice and updateSelectAllImage send them, and the
 * receiver registered between onStart and onStop shows or hides the bar, rebuilds the selection
 * and redraws. Archive and delete run on an IO coroutine and redraw on Main. Export hands its text
 * to the system document picker and writes it in onActivityResult.
 */
package com.velvilio.emulscanner.ui

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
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
import com.velvilio.emulscanner.database.bcScan
import com.velvilio.emulscanner.keyinfo.PcType
import com.velvilio.emulscanner.utils.BaseRecyclerAdapter
import com.velvilio.emulscanner.utils.Utils
import com.google.android.material.snackbar.Snackbar
import com.sagessec.sages.base.RecyclerViewHolder

import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * True while the list is in multiple-choice mode; changed through setBarcodeListMultipleChoice and
 * set to false again each time the view is created.
 */
var isMultipleChoice = false
/**
 * The select broadcast fills selectedIndexes with every position only when this is false, and
 * otherwise leaves it empty. Item clicks set it false when every entry has been picked one by one,
 * and true when the last pick is removed.
 */
var isMultipleSelectAll = true

class BarcodeListFragment : Fragment() {
    /**
     * Shown only while scanList is empty; every place that changes the list's size recomputes it.
     */
    internal lateinit var ivEmpty: ImageView
    private lateinit var layout: View
    lateinit var actionBar: ViewGroup
    lateinit var recyclerView: RecyclerView
    /**
     * Positions in scanList, in the order they were picked; Export and Send sort them ascending,
     * Archive and Delete sort them descending.
     */
    var selectedIndexes = arrayListOf<Int>()
    /**
     * Handles the three mode broadcasts. "into" shows the bar and redraws so every cell shows its
     * marker; "exit" hides the bar and drops the selection; "select" rebuilds the selection from
     * isMultipleSelectAll.
     */
    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("velvilio.ui.barcode_multiple_into" == intent.action) {
                actionBar.visibility = View.VISIBLE

                recyclerView.adapter?.notifyDataSetChanged()
            } else if ("velvilio.ui.barcode_multiple_exit" == intent.action) {
                actionBar.visibility = View.GONE
                selectedIndexes.clear()
                recyclerView.adapter?.notifyDataSetChanged()
            } else if ("velvilio.ui.barcode_multiple_select" == intent.action) {
                selectedIndexes.clear()
                // Example: with 3 entries and isMultipleSelectAll false, selectedIndexes becomes
                // [0, 1, 2]; with it true, the selection stays empty.
                if (!isMultipleSelectAll) {
                    var i = 0
                    val size = AppDataBaseManager.scanList.size
                    while (i < size) {
                        selectedIndexes.add(i)
                        i++
                    }
                }
                recyclerView.adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        layout = inflater.inflate(R.layout.fragment_list, container, false)
        ivEmpty = layout.findViewById(R.id.ivEmpty)
        recyclerView = layout.findViewById(R.id.rvList)
        // The view is built from the current list here, so any earlier change flag is consumed;
        // onResume redraws only if the flag is set again later, as BarcodeFragment's delete does.
        AppDataBaseManager.scanListChange = false
        ivEmpty.visibility =
            if (AppDataBaseManager.scanList.isEmpty()) View.VISIBLE else View.GONE
        // The adapter wraps the shared scanList itself, so every pos and every entry in
        // selectedIndexes is an index into scanList. Any removal from that list must be followed by
        // a redraw.
        val adapter = BarcodeAdapter(requireContext(), AppDataBaseManager.scanList)
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(itemView: View, pos: Int) {
                // In the mode, a tap toggles that position. Example: with 3 entries and [0, 1]
                // chosen, tapping 2 makes the size 3, equal to the list size, so the flag turns
                // false and the select broadcast refills the selection with all three.
                if (isMultipleChoice) {
                    if (selectedIndexes.contains(pos)) {
                        selectedIndexes.remove(pos)
                        // Removing the last pick turns the flag back to true; the broadcast then
                        // clears the already empty selection and redraws.
                        if (selectedIndexes.isEmpty() && !isMultipleSelectAll) {
                            isMultipleSelectAll = true
                            updateSelectAllImage()
                        }
                    } else {
                        selectedIndexes.add(pos)
                        if (selectedIndexes.size == AppDataBaseManager.scanList.size && isMultipleSelectAll) {
                            isMultipleSelectAll = false
                            updateSelectAllImage()
                        }
                    }
                    // Only the tapped cell is redrawn here; a whole-list redraw comes from the
                    // receiver when updateSelectAllImage has been called.
                    adapter.notifyItemChanged(pos)
                } else {
                    // Outside the mode, a tap opens ViewFragment for that scanList position and
                    // adds the change to the back stack, so Back returns to this list.
                    val fragment = ViewFragment.newInstance(pos)
                    activity!!.supportFragmentManager.beginTransaction()
                        .replace(R.id.container, fragment).addToBackStack(null)
                        .commit()
                }
            }
        })
        adapter.setOnItemLongClickListener(object : BaseRecyclerAdapter.OnItemLongClickListener {
            override fun onItemLongClick(itemView: View, pos: Int) {
                // A long press acts only outside the mode: it starts the mode with just the
                // pressed entry chosen.
                if (!isMultipleChoice) {
                    selectedIndexes.clear()
                    selectedIndexes.add(pos)
                    isMultipleSelectAll = true
                    setBarcodeListMultipleChoice(true)
                    recyclerView.adapter?.notifyDataSetChanged()
                }
            }
        })

        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(getContext())
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                getContext(),
                DividerItemDecoration.VERTICAL
            )
        )

        actionBar = layout.findViewById(R.id.groupActionBar)
        val action1: ViewGroup = actionBar.findViewById(R.id.action1)
        val action2: ViewGroup = actionBar.findViewById(R.id.action2)
        val action3: ViewGroup = actionBar.findViewById(R.id.action3)
        val action4: ViewGroup = actionBar.findViewById(R.id.action4)
        val action5: ViewGroup = actionBar.findViewById(R.id.action5)

        actionInit(action1, ActionButton.Export)
        actionInit(action2, ActionButton.Send)
        actionInit(action3, ActionButton.Archive)
        actionInit(action4, ActionButton.Delete)
        actionInit(action5, ActionButton.Goback)

        // Each newly created view starts outside multiple-choice mode with the bar hidden,
        // whatever the shared flag held before.
        isMultipleChoice = false
        actionBar.visibility = View.GONE

        return layout
    }

    /**
     * The flag changes at once, but the bar and the selection change only when the broadcast
     * reaches the receiver, which listens only while the fragment is started.
     */
    fun setBarcodeListMultipleChoice(setOn: Boolean) {
        isMultipleChoice = setOn

        if (isMultipleChoice) {
            activity?.sendBroadcast(Intent("velvilio.ui.barcode_multiple_into"))
        } else {
            activity?.sendBroadcast(Intent("velvilio.ui.barcode_multiple_exit"))
        }
    }

    /**
     * Picks up a scanList change flagged elsewhere while this screen was hidden: the flag is
     * consumed, the list redrawn and the empty image updated.
     */
    override fun onResume() {
        super.onResume()
        if (AppDataBaseManager.scanListChange) {
            AppDataBaseManager.scanListChange = false
            recyclerView.adapter?.notifyDataSetChanged()

            ivEmpty.visibility =
                if (AppDataBaseManager.scanList.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    override fun onStart() {
        super.onStart()

        // Registered here and unregistered in onStop, so the two must stay paired; broadcasts sent
        // while stopped are not seen. From API 33, an exported/not-exported flag must be passed,
        // and this code passes RECEIVER_EXPORTED.
        val filter = IntentFilter("velvilio.ui.barcode_multiple_into")
        filter.addAction("velvilio.ui.barcode_multiple_exit")
        filter.addAction("velvilio.ui.barcode_multiple_select")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity?.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            activity?.registerReceiver(broadcastReceiver, filter)
        }
    }

    override fun onStop() {
        super.onStop()
        activity?.unregisterReceiver(broadcastReceiver)
    }

    /**
     * Line ending written after every exported text: CRLF when the PC type is Windows, LF
     * otherwise.
     */
    private fun lineFeedStr(): String {
        return if (GlobalSetting.pcType == PcType.Windows) "\r\n" else "\n"
    }

    /**
     * An inner class, so that bindData can read the fragment's selectedIndexes and call
     * requireActivity.
     */
    inner class BarcodeAdapter(context: Context, list: ArrayList<bcScan>) :
        BaseRecyclerAdapter<bcScan>(context, list) {

        override fun getItemLayoutId(viewType: Int): Int {
            return R.layout.item_barcode_cell
        }

        override fun bindData(holder: RecyclerViewHolder, position: Int, item: bcScan) {
            val ivType: ImageView = holder.getImageView(R.id.ivType)
            val ivPicture: ImageView = holder.getImageView(R.id.ivPicture)
            val ivSelect: ImageView = holder.getImageView(R.id.ivSelect)
            val tvName: TextView = holder.getTextView(R.id.tvName)
            val tvText: TextView = holder.getTextView(R.id.tvText)
            val tvDate: TextView = holder.getTextView(R.id.tvDate)
            val tvScene: TextView = holder.getTextView(R.id.tvScene)
            tvText.text = item.codeData.text
            ivType.setImageResource(item.codeData.typeImageRes())
            tvScene.text = item.codeData.sceneStr()
            tvDate.text = Utils.dateTimeFormat().format(item.datetime)
            var bitmap: Bitmap?
            if (item.fav >= 0) {
                val bcFav = AppDataBaseManager.favList.find { item.fav == it.id }
                if (bcFav != null) {
                    if (!bcFav.name.isNullOrBlank()) {
                        tvName.text = bcFav.name
                    } else {
                        tvName.text = item.codeData.typeName(requireActivity(), false)
                    }
                    if (bcFav.file.isNullOrBlank()) {
                        ivPicture.visibility = View.GONE
                    } else {
                        bitmap = AppDataBaseManager.imageMaps[bcFav.id]
                        if (bitmap != null) {
                            ivPicture.setImageBitmap(bitmap)
                            ivPicture.visibility = View.VISIBLE
                        } else {
                            ivPicture.visibility = View.GONE
                        }
                    }
                } else {
                    tvName.text = item.codeData.typeName(requireActivity(), false)
                    ivPicture.visibility = View.GONE
                }
            } else {
                tvName.text = item.codeData.typeName(requireActivity(), false)
                ivPicture.visibility = View.GONE
            }
            // The selection marker is shown only in the mode: a checkmark for chosen positions and
            // a circle for the rest.
            if (isMultipleChoice) {
                ivSelect.visibility = View.VISIBLE
                if (selectedIndexes.contains(position)) {
                    ivSelect.setImageResource(R.drawable.ico_checkmark_white)
                } else {
                    ivSelect.setImageResource(R.drawable.ico_circle_white)
                }
            } else {
                ivSelect.visibility = View.GONE
            }
        }
    }

    /**
     * Carries the export text from the Export click to onActivityResult; it is reset at each
     * Export click, and an empty value means nothing is written.
     */
    private var exportDataString = ""

    fun actionInit(btn: View, res: ActionButton) {
        val tvBtn: TextView = btn.findViewById(R.id.tvBtn)
        val ivBtn: ImageView = btn.findViewById(R.id.ivBtn)
        tvBtn.text = context?.getString(res.textRes)
        ivBtn.setImageResource(res.imageRes)
        btn.tag = res
        btn.setOnClickListener { view ->
            when (view.tag as? ActionButton) {
                // Example: texts A, B and C at positions 0 to 2, with [2, 0] chosen on Windows,
                // give the sorted order [0, 2] and the text "A\r\nC\r\n", so every line, the last
                // one too, ends with the line feed. The proposed file name is the current time as
                // yyyyMMddHHmmss plus ".txt".
                ActionButton.Export -> {
                    exportDataString = ""
                    if (selectedIndexes.isEmpty()) {
                        val title = activity?.getString(R.string.dialog_title_codeexport)
                        val note = activity?.getString(R.string.dialog_info_atleastone)
                        showDialogNotice(title, note)
                        return@setOnClickListener
                    }
                    selectedIndexes.sort()
                    for (i in selectedIndexes) {
                        val scan = AppDataBaseManager.scanList[i]
                        exportDataString += scan.codeData.text + lineFeedStr()
                    }
                    val filename = SimpleDateFormat(
                        "yyyyMMddHHmmss",
                        Locale.US
                    ).format(Date()) + ".txt"
                    createExportFile(filename)
                    return@setOnClickListener
                }
                ActionButton.Send -> {
                    if (selectedIndexes.isEmpty()) {
                        val title = activity?.getString(R.string.dialog_title_readyforsend)
                        val note = activity?.getString(R.string.dialog_info_atleastone)
                        showDialogNotice(title, note)
                        return@setOnClickListener
                    }
                    // One broadcast is sent per chosen entry, in ascending list order, only when
                    // checkBleConnect returns true; the selection and the mode stay as they are
                    // afterwards.
                    if ((activity as MainActivity).checkBleConnect()) {
                        selectedIndexes.sort()
                        for (i in selectedIndexes) {
                            val text = AppDataBaseManager.scanList[i].codeData.text
                            val sendIntent = Intent("velvilio.ui.notify_barcode_text")
                            sendIntent.putExtra("velvilio.ble.config_value_para", text)
                            activity?.sendBroadcast(sendIntent)
                        }
                    }
                    return@setOnClickListener
                }
                ActionButton.Archive -> {
                    if (selectedIndexes.isEmpty()) {
                        val title = activity?.getString(R.string.dialog_title_codedelete)
                        val note = activity?.getString(R.string.dialog_info_atleastone)
                        showDialogNotice(title, note)
                        return@setOnClickListener
                    }
                    val viewLayout = layoutInflater.inflate(R.layout.dialog_rename, null)
                    viewLayout.findViewById<ImageView>(R.id.ivTitle)
                        ?.setImageResource(R.drawable.ico_tray_arrow_black)
                    viewLayout.findViewById<TextView>(R.id.tvTitle)?.text =
                        getString(R.string.dialog_title_addarchive)
                    viewLayout.findViewById<TextView>(R.id.tvNamed)?.text =
                        getString(R.string.dialog_info_addarchivename)
                    val etInput = viewLayout.findViewById<EditText>(R.id.etInput)
                    // An empty name field falls back to this hint, the archive title plus "-" plus
                    // the current time, so every archive gets a name.
                    val hintName = getString(R.string.title_of_archive) + "-" +
                            SimpleDateFormat(
                                "yyyyMMddHHmmss",
                                Locale.US
                            ).format(Date())
                    etInput!!.hint = hintName
                    val dialog = AlertDialog.Builder(requireActivity(), R.style.CustomAlertDialog)
                        .setView(viewLayout)
                        .setNegativeButton(android.R.string.cancel) { di: DialogInterface, i: Int ->
                            di.dismiss()
                        }
                        .setPositiveButton(android.R.string.ok) { di: DialogInterface, i: Int ->
                            var filename = etInput.text.toString()
                            if (filename.isEmpty()) {
                                filename = hintName
                            }
                            di.dismiss()

                            CoroutineScope(Dispatchers.Main).launch {
                                withContext(Dispatchers.IO) {
                                    val time = System.currentTimeMillis()
                                    // archId is a random non-negative Long from Math.random()
                                    // scaled by Long.MAX_VALUE; total starts at 0 and grows by one
                                    // per archived entry.
                                    val archive = bcArch(0, (Math.random() * Long.MAX_VALUE).toLong(),
                                        time, filename, 0)
                                    val list = mutableListOf<bcArchCell>()
                                    // Example: three chosen entries, two of them with equal
                                    // codeData, give two cells with counts 2 and 1 and a total of
                                    // 3; equality depends on codeData's equals.
                                    selectedIndexes.sortDescending()
                                    for (i in selectedIndexes) {
                                        val scan = AppDataBaseManager.scanList[i]
                                        // Identical codes are merged into one archive cell with a count
                                        val index = list.indexOfFirst { it.codeData == scan.codeData }
                                        if (index >= 0) {
                                            list[index].count = list[index].count + 1
                                        } else {
                                            val cell = bcArchCell(0, archive.archId, scan.codeData, 1)
                                            list.add(cell)
                                        }
                                        archive.total += 1
                                        // Each archived entry is deleted from the scan list as it
                                        // is added, so archiving moves entries rather than copying
                                        // them.
                                        AppDataBaseManager.scanDelete(scan.id)
                                    }
                                    AppDataBaseManager.archInsert(archive, list)
                                    selectedIndexes.clear()
                                    // Flagged so that screens showing the archive list know to
                                    // reload it.
                                    AppDataBaseManager.archListChange = true
                                }
                                withContext(Dispatchers.Main){
                                    // Back on Main, the list is redrawn after the IO work, the
                                    // mode is left, and the empty image is shown faded when
                                    // nothing remains.
                                    recyclerView.adapter?.notifyDataSetChanged()
                                    setBarcodeListMultipleChoice(false)
                                    val empty = AppDataBaseManager.scanList.isEmpty()
                                    if (empty) {
                                        ivEmpty.visibility = View.VISIBLE
                                        ivEmpty.alpha = 0.2f
                                    } else {
                                        ivEmpty.visibility = View.GONE
                                    }
                                }
                            }
                        }.create()
                    // Whichever button closes the dialog, the soft keyboard opened for the name
                    // field is hidden.
                    dialog.setOnDismissListener {
                        CoroutineScope(Dispatchers.Main).launch {
                            val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(activity?.currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                        }
                    }
                    dialog.show()
                    return@setOnClickListener
                }
                ActionButton.Delete -> {
                    if (selectedIndexes.isEmpty()) {
                        val title = activity?.getString(R.string.dialog_title_codedelete)
                        val note = activity?.getString(R.string.dialog_info_atleastone)
                        showDialogNotice(title, note)
                        return@setOnClickListener
                    }
                    val viewLayout = layoutInflater.inflate(R.layout.dialog_confirm, null)
                    viewLayout.findViewById<ImageView>(R.id.ivTitleImage)
                        .setImageResource(R.drawable.ico_exclamationmark)
                    viewLayout.findViewById<TextView>(R.id.tvTitleText).text =
                        activity?.getString(R.string.dialog_title_codedelete)
                    viewLayout.findViewById<TextView>(R.id.tvMessage).text =
                        activity?.getString(R.string.dialog_info_codedelete)
                    AlertDialog.Builder(requireActivity(), R.style.CustomAlertDialog)
                        .setView(viewLayout)
                        .setNegativeButton(android.R.string.cancel) { dialog: DialogInterface, which: Int ->
                            dialog.dismiss()
                        }
                        .setPositiveButton(android.R.string.ok) { dialog: DialogInterface, which: Int ->
                            dialog.dismiss()
                            // The dialog is dismissed first; deleting and redrawing then follow
                            // the same IO-then-Main order as Archive, but nothing is added to an
                            // archive.
                            CoroutineScope(Dispatchers.Main).launch {
                                withContext(Dispatchers.IO) {
                                    // Delete from the highest index down so earlier indexes stay valid
                                    selectedIndexes.sortDescending()
                                    for (i in selectedIndexes) {
                                        val scan = AppDataBaseManager.scanList[i]
                                        AppDataBaseManager.scanDelete(scan.id)
                                    }
                                    selectedIndexes.clear()
                                }
                                withContext(Dispatchers.Main){
                                    recyclerView.adapter?.notifyDataSetChanged()
                                    setBarcodeListMultipleChoice(false)
                                    val empty = AppDataBaseManager.scanList.isEmpty()
                                    if (empty) {
                                        ivEmpty.visibility = View.VISIBLE
                                        ivEmpty.alpha = 0.2f
                                    } else {
                                        ivEmpty.visibility = View.GONE
                                    }
                                }
                            }
                        }.create().show()
                }
                ActionButton.Goback -> {
                    // Leaves the mode without acting on the selection; the exit broadcast clears
                    // it.
                    recyclerView.adapter?.notifyDataSetChanged()
                    setBarcodeListMultipleChoice(false)
                    return@setOnClickListener
                }
                else -> {}
            }
        }
    }

    /**
     * Only broadcasts; the receiver rebuilds the selection from isMultipleSelectAll and redraws.
     */
    fun updateSelectAllImage() {
        val intent = Intent("velvilio.ui.barcode_multiple_select")
        activity?.sendBroadcast(intent)
    }

    /**
     * Notice dialog with a single OK button, used when an action is pressed with nothing chosen.
     */
    private fun showDialogNotice(title: String?, note: String?) {
        val viewLayout = layoutInflater.inflate(R.layout.dialog_confirm, null)
        viewLayout.findViewById<ImageView>(R.id.ivTitleImage)
            .setImageResource(R.drawable.ico_exclamationmark)
        viewLayout.findViewById<TextView>(R.id.tvTitleText).text = title
        viewLayout.findViewById<TextView>(R.id.tvMessage).text = note
        AlertDialog.Builder(requireActivity(), R.style.CustomAlertDialog)
            .setView(viewLayout)
            .setPositiveButton(android.R.string.ok) { dialog: DialogInterface, which: Int -> dialog.dismiss() }
            .create().show()
    }

    /**
     * Opens the system picker to create a plain-text document with the proposed name; the chosen
     * location comes back in onActivityResult with REQ_FILE_EXPORT.
     */
    fun createExportFile(filename: String) {
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "text/plain"
            putExtra(Intent.EXTRA_TITLE, filename)
        }
        startActivityForResult(intent, Constants.REQ_FILE_EXPORT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Writes only when the picker returned OK with data, the request code matches and
            // export text exists; a cancelled picker writes nothing.
            if (null != data && requestCode == Constants.REQ_FILE_EXPORT && exportDataString.isNotEmpty()) {
                val uri: Uri? = data.data
                if (uri != null) {
                    // runBlocking makes the write finish on the calling thread before the Snackbar
                    // is shown, which it is only when the write did not fail.
                    runBlocking {
                        val contentResolver = context?.contentResolver
                        if (contentResolver != null) {
                            try {
                                contentResolver.openFileDescriptor(uri, "w")?.use {
                                    FileOutputStream(it.fileDescriptor).write(
                                        exportDataString.toByteArray(),
                                        0,
                                        exportDataString.toByteArray().size
                                    )
                                }
                                // The confirmation appears only after a successful write; on
                                // FileNotFoundException or IOException, the stack trace is printed
                                // and no message is shown.
                                Snackbar.make(layout, "${activity?.getString(R.string.dialog_info_export)}",
                                    Snackbar.LENGTH_SHORT).show()
                            } catch (e: FileNotFoundException) {
                                e.printStackTrace()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
        }
    }
}
