package com.velvilio.emulscanner.ui

/**
 * File-level mutable flags, so their values outlive any single fragment instance.
 */
var isMultipleChoice = false
var isMultipleSelectAll = true
