package com.ct.bluetooth.activitys.home

import com.journeyapps.barcodescanner.CaptureActivity

/**
 * 扫码
 */
class ScanActivity : CaptureActivity()
