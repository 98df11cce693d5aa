package com.velvilio.emulscanner

/**
 * Held only in memory, so every process start resets it to EnableOnce.
 */
var repetitiveBarcodeStrategy = RepetitiveBarcode.EnableOnce
