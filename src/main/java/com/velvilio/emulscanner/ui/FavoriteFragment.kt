/*
 * Shows and edits one saved favorite barcode record held in favoriteCell, which the caller sets
 * before the view is built. onCreateView binds the views, fills them through updateByFavInfo, and
 * wires dialogs for renaming, editing the text (plain or with a " ****" marker) and choosing a
 * picture. Each edit changes favoriteCell in place and goes through update, which writes to
 * AppDataBaseManager on the IO dispatcher, sets its change flags and then redraws on the main
 * thread. A picked image is saved as a private JPEG named after the record id and cached in
 * AppDataBaseManager.imageMaps, which updateByFavInfo reads back. An action bar offers copy,
 * broadcast-send and delete, and delete leaves the screen by popping the back stack.
 */
package com.velvilio.emulscanner.ui

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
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
import com.velvilio.emulscanner.ChoosePhotoContract
import com.velvilio.emulscanner.MainActivity
import com.velvilio.emulscanner.R
import com.velvilio.emulscanner.database.AppDataBaseManager
import com.velvilio.emulscanner.database.bcFav
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FavoriteFragment : Fragment() {

    private lateinit var ivType: ImageView
    private lateinit var tvName: TextView
    private lateinit var ivPicture: ImageView
    private lateinit var tvText: TextView
    private lateinit var tvScene: TextView
    private lateinit var layout: View
    /**
     * When the picker returns a non-null Uri, the image is first shown in ivPicture and its
     * drawable is cast to BitmapDrawable to get the bitmap. That bitmap is written as JPEG at
     * quality 85 to "pic_<id>.bitmap" in app-private storage and cached in imageMaps under the
     * record id. The file name is then stored on the record, which is saved through update. Any
     * exception is caught and printed, but by then the preview may already show the new picture.
     */
    private val reqPicture = registerForActivityResult(ChoosePhotoContract(),{
        if (it != null) {
            try {
                    this.ivPicture.setImageURI(it)
                    val imgFile= ivPicture.drawable as BitmapDrawable
                    // With no record set, this returns after the preview has changed, so nothing
                    // is written or saved.
                    val fav = this.favoriteCell ?: return@registerForActivityResult
                    val bitmapFile = "pic_${fav.id}.bitmap"
                    context?.openFileOutput(bitmapFile,Context.MODE_PRIVATE).use {
                        imgFile.bitmap.compress(Bitmap.CompressFormat.JPEG,85,it!!)
                        AppDataBaseManager.imageMaps.put(fav.id,imgFile.bitmap)
                        fav.file = bitmapFile
                        update(fav)
                    }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    })
    /**
     * Record on display. onCreateView only fills the views when this is set, so it must be
     * assigned before the view is created.
     */
    var favoriteCell: bcFav? = null

    /**
     * Empty text is ignored. suf controls whether updateByFavInfo appends the " ****" marker.
     */
    private fun modifyText(newText:String,suf:Boolean){
        if (newText.isNotEmpty()) favoriteCell?.apply {
                codeData.text = newText
                this.suf = suf
                update(this)
        }
    }

    /**
     * The database write, the scan-favorite refresh and both change flags all finish on IO before
     * the redraw runs on Main. Running in lifecycleScope ties the work to the fragment's
     * lifecycle.
     */
    private fun update(fav:bcFav){
        lifecycleScope.launch {
            withContext(Dispatchers.IO){
                AppDataBaseManager.favUpdate(fav)
                AppDataBaseManager.updateScanFavorite()
                AppDataBaseManager.favListChange = true
                AppDataBaseManager.scanListChange = true
            }
            withContext(Dispatchers.Main){
                updateByFavInfo(fav)
            }
        }
    }

    /**
     * The name falls back to the type name when null. With suf set, a text of "12345" shows as
     * "12345 ****". A blank file name draws a bitmap generated from the code data; otherwise the
     * bitmap cached in imageMaps for this id is used. If neither yields a bitmap, the image
     * already in ivPicture stays.
     */
    @SuppressLint("SetTextI18n")
    fun updateByFavInfo(fav:bcFav){
        ivType.setImageResource(fav.codeData.typeImageRes())
        tvScene.text = fav.codeData.sceneStr()
        tvName.text = fav.name ?: fav.codeData.typeName(requireActivity(),true)
        if (fav.suf){
            tvText.text = "${fav.codeData.text} ****"
        }else{
            tvText.text = fav.codeData.text
        }
        if (fav.file.isNullOrBlank()){
            fav.codeData.createCodeBitmap()?.apply {
                ivPicture.setImageBitmap(this)
            }
        }else{
            AppDataBaseManager.imageMaps[fav.id]?.apply {
                ivPicture.setImageBitmap(this)
            }
        }
    }

    /**
     * The ActionButton is stored in the view's tag, and the click handler switches on that tag.
     * Clicks reaching the else branch do nothing.
     */
    private fun actionInit(btn: View, res: ActionButton){
        val tv = btn.findViewById<TextView>(R.id.tvBtn)
        val iv = btn.findViewById<ImageView>(R.id.ivBtn)
        tv.text = context?.getString(res.textRes)
        iv.setImageResource(res.imageRes)
        btn.tag = res
        btn.setOnClickListener {
            when(it.tag as? ActionButton){
                ActionButton.Clipboard->{
                    // Copies only when the record and its text are non-null, then confirms with a
                    // Snackbar anchored on layout.
                    favoriteCell?.codeData?.text?.apply {
                        val clipboard: ClipboardManager = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        clipboard.setPrimaryClip(ClipData.newPlainText("Label", this))
                        Snackbar.make(layout, getString(R.string.dialog_title_clipboard), Snackbar.LENGTH_SHORT).show()
                    }
                }
                ActionButton.Send->{
                    favoriteCell?.codeData?.text?.apply {
                        // Broadcasts the text only when MainActivity reports a connection. The
                        // action string and extra key are what a receiver must match.
                        if ((activity as MainActivity).checkBleConnect()){
                            val intent = Intent("velvilio.ui.notify_barcode_text")
                            intent.putExtra("velvilio.ble.config_value_para",this)
                            activity?.sendBroadcast(intent)
                        }
                    }
                }
                ActionButton.Remove->{
                    val view = layoutInflater.inflate(R.layout.dialog_confirm, null)
                    view.findViewById<ImageView>(R.id.ivTitleImage).setImageResource(R.drawable.ico_exclamationmark)
                    view.findViewById<TextView>(R.id.tvTitleText).text = activity?.getString(R.string.dialog_title_deletefavorite)
                    view.findViewById<TextView>(R.id.tvMessage).text = activity?.getString(R.string.dialog_info_deletefavorite)
                    AlertDialog.Builder(requireActivity(),R.style.CustomAlertDialog)
                        .setView(view)
                        .setNegativeButton(android.R.string.cancel){a,_->
                            a.dismiss()
                        }
                        .setPositiveButton(android.R.string.ok){a,_->
                            a.dismiss()
                            // The cached bitmap is dropped only when the record has a file name.
                            // After the delete, the scan favorites are refreshed and
                            // scanListChange is set. Only then, on Main, the back stack is popped
                            // so the deleted record is no longer shown.
                            lifecycleScope.launch {
                                withContext(Dispatchers.IO){
                                    val id = favoriteCell!!.id
                                    if (favoriteCell!!.file != null) AppDataBaseManager.imageMaps.remove(id)
                                    AppDataBaseManager.favDelete(id)
                                    AppDataBaseManager.updateScanFavorite()
                                    AppDataBaseManager.scanListChange = true
                                }
                                withContext(Dispatchers.Main){
                                    requireActivity().supportFragmentManager.popBackStack()
                                }
                            }
                        }
                        .create()
                        .show()
                }
                else->{}
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Kept in a field because the clipboard Snackbar uses it as its anchor view.
        layout = inflater.inflate(R.layout.fragment_barcode_info, container, false)

        ivType = layout.findViewById(R.id.ivType)
        tvName = layout.findViewById(R.id.tvName)
        ivPicture = layout.findViewById(R.id.ivPicture)
        tvText = layout.findViewById(R.id.tvText)
        tvScene = layout.findViewById(R.id.tvScene)

        // Fills the views only when the caller has already set a record.
        favoriteCell?.apply {
            updateByFavInfo(this)
        }

        // Rename dialog. The hint shows the current name, or the type name when there is none.
        // Blank input leaves the name unchanged.
        layout.findViewById<ImageView>(R.id.ivEditName).setOnClickListener {
            context?.apply {
                if (favoriteCell == null) return@setOnClickListener
                val editDialogView = layoutInflater.inflate(R.layout.dialog_rename, null)
                editDialogView.findViewById<ImageView>(R.id.ivTitle)?.setImageResource(R.drawable.ico_star_black)
                editDialogView.findViewById<TextView>(R.id.tvTitle)?.apply { text = getString(R.string.dialog_title_favoritname) }
                editDialogView.findViewById<TextView>(R.id.tvNamed)?.apply { text = getString(R.string.dialog_info_favoritname) }
                val etInput = editDialogView.findViewById<EditText>(R.id.etInput).apply {
                    hint = favoriteCell?.name ?: favoriteCell?.codeData?.typeName(requireActivity(),false)
                }
                val dialog = AlertDialog.Builder(requireActivity(),R.style.CustomAlertDialog)
                    .setView(editDialogView)
                    .setNegativeButton(android.R.string.cancel) { a, _ ->
                        a.dismiss()
                    }
                    .setPositiveButton(android.R.string.ok) { a, _ ->
                        val rename = etInput.text.toString()
                        if (rename.isNotBlank()){
                            favoriteCell?.apply {
                                name = rename
                                update(this)
                            }
                        }
                        a.dismiss()
                    }
                    .create()
                // On any dismissal, hiding the keyboard is posted to the main thread, using the
                // window token of whatever view currently has focus in the activity.
                dialog.setOnDismissListener {
                    CoroutineScope(Dispatchers.Main).launch {
                        val inputManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        inputManager.hideSoftInputFromWindow(activity?.currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                    }
                }
                dialog.show()
            }
        }

        // Text dialog. The neutral button saves with suf false and the negative button saves with
        // suf true; the positive button only cancels. Blank input keeps the old text, so a button
        // can just toggle the marker. For example, old text "ABC" with empty input and the
        // negative button saves "ABC" shown as "ABC ****".
        layout.findViewById<ImageView>(R.id.ivEditText).setOnClickListener {
            context?.apply {
                if (favoriteCell == null) return@setOnClickListener
                val editDialogView = layoutInflater.inflate(R.layout.dialog_rename, null)
                editDialogView.findViewById<ImageView>(R.id.ivTitle)?.setImageResource(R.drawable.ico_star_black)
                editDialogView.findViewById<TextView>(R.id.tvTitle)?.apply { text = getString(R.string.dialog_title_favorittext) }
                editDialogView.findViewById<TextView>(R.id.tvNamed)?.apply { text = getString(R.string.dialog_info_favorittext) }
                val etInput = editDialogView.findViewById<EditText>(R.id.etInput).apply {
                    hint = favoriteCell?.codeData?.text
                }
                // Labels for the plain-save and marker-save buttons, read from the context this
                // block runs on.
                val defText = this.getString(R.string.dialog_action_textsame)
                val supText = this.getString(R.string.dialog_action_textsuf)
                // Captured when the dialog opens, so the fallback is the text at that moment.
                val oldText = favoriteCell?.codeData?.text
                val dialog = AlertDialog.Builder(requireActivity(),R.style.CustomAlertDialog)
                    .setView(editDialogView)
                    .setNeutralButton(defText) { a, _ ->
                        var newText = oldText
                        etInput.text.toString().let {
                            if (it.isNotBlank())newText = it
                        }
                        if (!newText.isNullOrBlank()) modifyText(newText!!,false)
                        a.dismiss()
                    }
                    .setNegativeButton(supText) { a, _ ->
                        var newText = oldText
                        etInput.text.toString().let {
                            if (it.isNotBlank())newText = it
                        }
                        if (!newText.isNullOrBlank()) modifyText(newText!!,true)
                        a.dismiss()
                    }
                    .setPositiveButton(android.R.string.cancel) { a, _ ->
                        a.dismiss()
                    }
                    .create()
                dialog.setOnDismissListener {
                    CoroutineScope(Dispatchers.Main).launch {
                        val inputManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        inputManager.hideSoftInputFromWindow(activity?.currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                    }
                }
                dialog.show()
            }
        }

        // Picture dialog. "Default" clears the file name so updateByFavInfo draws the generated
        // code bitmap; the imageMaps entry is left in place. "Album" starts the picker, whose
        // result arrives in reqPicture.
        layout.findViewById<ImageView>(R.id.ivEditPicture).setOnClickListener {
            context?.apply {
                val editDialogView = layoutInflater.inflate(R.layout.dialog_confirm, null)
                editDialogView.findViewById<ImageView>(R.id.ivTitleImage).setImageResource(R.drawable.ico_star_black)
                editDialogView.findViewById<TextView>(R.id.tvTitleText).apply { text = getString(R.string.dialog_title_specifyimage) }
                editDialogView.findViewById<TextView>(R.id.tvMessage).visibility = View.GONE
                AlertDialog.Builder(requireActivity(),R.style.CustomAlertDialog)
                    .setView(editDialogView)
                    .setNeutralButton(R.string.dialog_action_imagedefault) { a, _ ->
                        favoriteCell?.apply {
                            file = null
                            update(this)
                        }
                        a.dismiss()
                    }
                    .setNegativeButton(R.string.dialog_action_goto_album) { a, _ ->
                        a.dismiss()
                        reqPicture.launch(Unit)
                    }
                    .setPositiveButton(android.R.string.cancel) { a, _ ->
                        a.dismiss()
                    }
                    .create().show()
            }
        }

        // The bar has five slots. Three get actions and the other two are hidden.
        layout.findViewById<ViewGroup>(R.id.groupActionBar).apply {
            val action1 = findViewById<ViewGroup>(R.id.action1)
            val action2 = findViewById<ViewGroup>(R.id.action2)
            val action3 = findViewById<ViewGroup>(R.id.action3)
            val action4 = findViewById<ViewGroup>(R.id.action4)
            val action5 = findViewById<ViewGroup>(R.id.action5)
            actionInit(action1,ActionButton.Clipboard)
            actionInit(action2,ActionButton.Send)
            actionInit(action3,ActionButton.Remove)
            action4.visibility = View.GONE
            action5.visibility = View.GONE
        }
        return layout
    }

}
