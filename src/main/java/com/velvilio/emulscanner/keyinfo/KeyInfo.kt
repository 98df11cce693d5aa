package com.velvilio.emulscanner.keyinfo

import com.velvilio.emulscanner.hid.Usage

/**
 * Every string field defaults to null, so a key may set only some of them.
 */
data class KeyInfo constructor(
        val usage: Usage,
        val keytype: KeyType,
        val primary:String? = null,
        val secondary:String? = null,
        val altgr:String? = null,
        val shiftaltgr:String? = null)
