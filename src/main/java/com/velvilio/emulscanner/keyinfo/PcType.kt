/*
 * Names two host kinds; Windows yields keyInfoUs alone, the other yields keyInfoUsApple ahead of
 * keyInfoUs.
 */
package com.velvilio.emulscanner.keyinfo

enum class PcType constructor(val nickname:String) {
    Windows("Windows"), Apple("macOS / Linux");
    val keyInfoList:List<List<KeyInfo>> get() =
        when (this){
            Windows -> listOf(keyInfoUs)
            else ->  listOf(keyInfoUsApple, keyInfoUs)
        }
}
