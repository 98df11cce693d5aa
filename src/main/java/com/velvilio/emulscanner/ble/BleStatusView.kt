/*
 * Maps each BleStatus to the toolbar icon's picture and animation. update is the only way status
 * changes, and it always clears any running animation first, so going from a busy state to an idle
 * one stops the spin.
 */
package com.velvilio.emulscanner.ble

import android.content.Context
import android.util.AttributeSet
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatImageView
import com.velvilio.emulscanner.R

/**
 * The toolbar's dongle icon: idle states show the scan picture, busy ones spin it, a link shows
 * the device picture and a failure the error picture.
 */
class BleStatusView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    var status = BleStatus.STOP
        private set

    init { update(BleStatus.STOP) }

    fun update(status: BleStatus) {
        this.status = status
        clearAnimation()
        when (status) {
            BleStatus.SCANNING, BleStatus.CONNECTING, BleStatus.DISCOVER -> {
                setImageResource(R.drawable.btn_scan)
                // A fresh rotation is loaded on every busy update; the else branch covers STOP,
                // SCANSTOP and DISCONNECT.
                startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_rotate_with_center))
            }
            BleStatus.CONNECTED -> setImageResource(R.drawable.btn_device)
            BleStatus.INVALID, BleStatus.CONNECTFAIL -> setImageResource(R.drawable.btn_error)
            else -> setImageResource(R.drawable.btn_scan)
        }
    }
}
