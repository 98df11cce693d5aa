/*
 * Duplicate-barcode strategies; DefinedActivity's dialog picks one by row position.
 */
package com.velvilio.emulscanner

//重复条码的处理策略
enum class RepetitiveBarcode {
    EnableAlways,
    EnableOnce,
    DisableAlways,
    DisableOnce,
}
