/*
 * Opens an image picker through ACTION_PICK limited to image types and returns the chosen item's
 * Uri, or null when no result intent comes back.
 */
package com.velvilio.emulscanner

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.activity.result.contract.ActivityResultContract

//从本地相册选择
class ChoosePhotoContract : ActivityResultContract<Unit, Uri?>() {
    override fun createIntent(
        context: Context, input: Unit
    ): Intent = Intent(Intent.ACTION_PICK).setType("image/*")

    override fun parseResult(
        resultCode: Int, intent: Intent?
    ): Uri? = if(intent != null) { intent.data } else { null }
}
