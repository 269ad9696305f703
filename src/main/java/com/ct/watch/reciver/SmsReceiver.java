/*
 * Turns incoming SMS broadcasts into watch notifications. For the received or deliver action, it
 * rebuilds each `SmsMessage` from the raw "pdus" extra. Then, for every connected watch whose
 * stored push configuration enables SMS, it sends "sender:body" as a type-1 message. The
 * connection list and each config are read again for every message, so a broadcast carrying
 * several PDUs produces one send per PDU for each eligible watch.
 */
package com.ct.watch.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.crrepa.ble.conn.CRPBleConnection;
import com.crrepa.ble.conn.bean.CRPMessageInfo;
import com.ct.bluetooth.utils.SpUtil;
import com.ct.watch.activitys.device.PushActivity;
import com.ct.watch.utils.DeviceConnectManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

public class SmsReceiver extends BroadcastReceiver {
    public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
    public static final String SMS_DELIVER_ACTION = "android.provider.Telephony.SMS_DELIVER";

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // Both the general received action and the default-app deliver action are handled the same
        // way.
        if(SMS_RECEIVED_ACTION.equals(action)||SMS_DELIVER_ACTION.equals(action)) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The "pdus" extra holds one raw byte array per message part; a missing or empty
                // array means nothing is sent.
                Object[] pdus = (Object[]) bundle.get("pdus");
                if (pdus != null && pdus.length > 0) {
                    SmsMessage[] messages = new SmsMessage[pdus.length];
                    for (int i = 0; i < pdus.length; i++) {
                        // Each PDU is decoded on its own, so parts of a long text are not joined
                        // before sending.
                        messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    }
                    for (SmsMessage sms : messages) {
                        String messageBody = sms.getMessageBody();
                        String sender = sms.getOriginatingAddress();
                        long timestampMillis = sms.getTimestampMillis();

                        Date date = new Date(timestampMillis);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00")); // 设置时区为GMT+8

                        Map<String, CRPBleConnection> map = DeviceConnectManager.Companion.getInstance().list();

                        for (String address:map.keySet()){
                            // Same per-address key scheme as `PhoneCallReceiver`: "push_config_"
                            // followed by the device address; devices without a stored config are
                            // skipped.
                            String pushStr = SpUtil.Companion.getInstance().getStringValue("push_config_"+address);
                            if(TextUtils.isEmpty(pushStr)){
                                continue;
                            }
                            PushActivity.PushConfig pushConfig = JSONObject.parseObject(pushStr, PushActivity.PushConfig.class);
                            // Only the SMS flag of the parsed config gates this watch; the phone
                            // flag plays no part here.
                            if(!pushConfig.getSms()){
                                continue;
                            }
                            CRPBleConnection bleConnection = map.get(address);
                            CRPMessageInfo messageInfo = new CRPMessageInfo();
                            // For example, sender "+100" with body "hi" is sent as "+100:hi".
                            messageInfo.setMessage(sender+":"+messageBody);
                            // Type 1 marks a text message, in contrast to type 0 for calls.
                            messageInfo.setType(1);
                            bleConnection.sendMessage(messageInfo);
                        }
                    }
                }
            }
        }
    }
}
