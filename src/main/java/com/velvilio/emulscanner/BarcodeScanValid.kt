/*
 * Pairs a scan type constant with whether scans of it are accepted.
 */
package com.velvilio.emulscanner

data class BarcodeScanValid(var scanType:Int, var valid:Boolean)
