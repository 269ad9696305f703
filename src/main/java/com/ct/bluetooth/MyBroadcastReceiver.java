/*
 * Registers the app with WeChat through its open SDK each time this receiver gets a broadcast.
 * Each call builds a new API object with WXEntryActivity's app ID and replaces the field.
 */
package com.ct.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ct.bluetooth.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

//注册微信广播
public class MyBroadcastReceiver extends BroadcastReceiver {
    private IWXAPI api;

    @Override
    public void onReceive(Context context, Intent intent) {
        // 注册应用ID到微信
        api = WXAPIFactory.createWXAPI(context, WXEntryActivity.WX_APPID, true);
        api.registerApp(WXEntryActivity.WX_APPID);
    }
}
