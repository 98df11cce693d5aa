/*
 * Pairs an integer type with seven flags that default to false; the flags are var, so shared
 * presets can change.
 */
package com.velvilio.emulscanner.keyinfo

data class KeyType constructor(
        val type:Int,
        var controlKey:Boolean = false,
        var holdKey:Boolean = false,
        var ledEnable:Boolean = false,
        var shiftEnable:Boolean = false,
        var capsKey: Boolean = false,
        var numKey:Boolean = false,
        var altGrEnable:Boolean = false )
