/*
 * Each notification posted by another app becomes one "title:text" message, sent once to each
 * connected watch whose saved push config allows that kind of app. The watches come from
 * DeviceConnectManager and the per-watch switches from the "push_config_" entry stored for each
 * address; a watch without that entry receives nothing. The type number tells the watch which kind
 * of message it gets.
 */
package com.ct.watch.services;

import android.app.Notification;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.crrepa.ble.conn.CRPBleConnection;
import com.crrepa.ble.conn.bean.CRPMessageInfo;
import com.ct.bluetooth.utils.SpUtil;
import com.ct.watch.activitys.device.PushActivity;
import com.ct.watch.utils.DeviceConnectManager;

import java.util.Map;

/**
 * Forwards QQ, WeChat and other apps' notifications to every connected watch whose push config
 * enables them, as SmsReceiver does for SMS.
 */
public class NotificationService extends NotificationListenerService {
    public static final String QQ = "com.tencent.mobileqq";
    public static final String WECHAT = "com.tencent.mm";

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String pkg = sbn.getPackageName();
        // This app's own notifications are never forwarded.
        if (getPackageName().equals(pkg)) {
            return;
        }
        Bundle extras = sbn.getNotification().extras;
        // A missing title or text becomes an empty string, so a notification with only text still
        // sends ":text".
        String title = String.valueOf(extras.getCharSequence(Notification.EXTRA_TITLE, ""));
        String text = String.valueOf(extras.getCharSequence(Notification.EXTRA_TEXT, ""));
        // list() returns a copy, so connections dropping during the loop do not disturb it, and
        // the get below finds every key.
        Map<String, CRPBleConnection> map = DeviceConnectManager.Companion.getInstance().list();
        for (String address : map.keySet()) {
            String pushStr = SpUtil.Companion.getInstance().getStringValue("push_config_" + address);
            if (TextUtils.isEmpty(pushStr)) {
                continue;
            }
            PushActivity.PushConfig pushConfig = JSONObject.parseObject(pushStr, PushActivity.PushConfig.class);
            // Types after the call (0) and SMS (1): WeChat 2, QQ 3, other apps 4.
            int type;
            if (QQ.equals(pkg)) {
                if (!pushConfig.getQq()) continue;
                type = 3;
            } else if (WECHAT.equals(pkg)) {
                if (!pushConfig.getWechat()) continue;
                type = 2;
            } else {
                if (!pushConfig.getOther()) continue;
                type = 4;
            }
            CRPMessageInfo messageInfo = new CRPMessageInfo();
            // For example, title "Team" and text "hi" send "Team:hi".
            messageInfo.setMessage(title + ":" + text);
            messageInfo.setType(type);
            map.get(address).sendMessage(messageInfo);
        }
    }
}
