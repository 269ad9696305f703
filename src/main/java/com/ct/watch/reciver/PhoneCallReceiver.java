/*
 * Forwards incoming calls to connected watches. On each phone-state broadcast it walks the
 * connections listed by `DeviceConnectManager`. For each one it reads that device's push
 * configuration, stored as JSON under a key built from the address. Watches with call push enabled
 * get the caller's number as a type-0 message over their BLE connection. Only the ringing state
 * with a number sends anything; idle and off-hook are just logged. Because the state is checked
 * inside the loop, those logs appear only when some watch has call push on.
 */
package com.ct.watch.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.crrepa.ble.conn.CRPBleConnection;
import com.crrepa.ble.conn.bean.CRPMessageInfo;
import com.ct.bluetooth.utils.SpUtil;
import com.ct.watch.activitys.device.PushActivity;
import com.ct.watch.utils.DeviceConnectManager;

import java.util.Map;

public  class PhoneCallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context  context, Intent intent)  {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

        // The map is keyed by device address, and the same address builds the config key below.
        Map<String, CRPBleConnection> map = DeviceConnectManager.Companion.getInstance().list();

        for (String address:map.keySet()){
            // For a device at address X the key is "push_config_X"; a device with no stored config
            // is skipped.
            String pushStr = SpUtil.Companion.getInstance().getStringValue("push_config_"+address);
            if(TextUtils.isEmpty(pushStr)){
                continue;
            }
            // The stored JSON is parsed into `PushActivity.PushConfig`, whose phone flag decides
            // whether calls are pushed to this watch.
            PushActivity.PushConfig pushConfig = JSONObject.parseObject(pushStr, PushActivity.PushConfig.class);
            if(!pushConfig.getPhone()){
                continue;
            }
            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                String phoneNumber =  intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                // Android also sends the ringing state without the number: only the one with it is forwarded.
                if(TextUtils.isEmpty(phoneNumber)){
                    continue;
                }
                Log.d("PhoneCallReceiver",  "Incoming call from " +  phoneNumber);

                CRPBleConnection bleConnection = map.get(address);
                CRPMessageInfo messageInfo = new CRPMessageInfo();
                messageInfo.setMessage(phoneNumber);
                // Type 0 marks a call notification; `SmsReceiver` uses type 1 for texts.
                messageInfo.setType(0);
                bleConnection.sendMessage(messageInfo);

            } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                Log.d("PhoneCallReceiver",  "Phone call ended");
            } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                Log.d("PhoneCallReceiver",  "Phone call in progress");
            }
        }

    }
}
