/*
 * Initializes app-wide services at process start: onCreate stores the instance, initializes
 * HttpClient, and calls initApp only when the stored "isFirst" flag is true. initApp sets up the
 * BLE manager, creates the CRP BLE client and registers the WeChat API, so getBleClient() and api
 * stay null until it has run.
 */
package com.ct.bluetooth.application

import android.app.Application
import com.clj.fastble.BleManager
import com.crrepa.ble.CRPBleClient
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.utils.SpUtil
import com.ct.bluetooth.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class myApplication : Application() {
    companion object {
        var sInstance: myApplication? = null
        var api: IWXAPI? = null
        private var bleClient: CRPBleClient? = null
        fun getBleClient(): CRPBleClient? = bleClient
    }
    override fun onCreate() {
        super.onCreate()
        sInstance = this
        HttpClient.getInstance().init(this)
        if (SpUtil.getInstance().getBooleanValue("isFirst")){
             initApp()
        }
    }

    fun initApp() {
        BleManager.getInstance().init(this)
        // Reconnects once after 5000 ms, writes in 20-byte chunks, fails connects after 10000 ms
        // and other operations after 5000 ms.
        BleManager.getInstance()
            .enableLog(true)
            .setReConnectCount(1, 5000)
            .setSplitWriteNum(20)
            .setConnectOverTime(10000).operateTimeout = 5000
        bleClient = CRPBleClient.create(this)
        api = WXAPIFactory.createWXAPI(this, WXEntryActivity.WX_APPID)
        api?.registerApp(WXEntryActivity.WX_APPID)
    }
}
