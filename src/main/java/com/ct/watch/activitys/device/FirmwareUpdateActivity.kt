/*
 * Shows the firmware update screen from its layout in full-screen mode; no views or events are
 * wired here.
 */
package com.ct.watch.activitys.device

import android.os.Bundle
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity

class FirmwareUpdateActivity : BaseActivity() {

    override fun getContentViewLayoutID(): Int {
        return R.layout.watch_activity_firmware_update
    }

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {

        setUseFullScreenMode(true)

    }
}
