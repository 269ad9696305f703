package com.ct.bluetooth.activitys.device.model.denoise

/**
 * Top-level private constant, visible only inside this file.
 */
private const val i = 0
