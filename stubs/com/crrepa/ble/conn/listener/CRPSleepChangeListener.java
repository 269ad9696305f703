// Stand-in for a listener of the watch SDK com.crrepa.ble (not served here): what the watch reports.
package com.crrepa.ble.conn.listener;

import com.crrepa.ble.conn.bean.CRPSleepInfo;

public interface CRPSleepChangeListener {
    void onSleepChange(CRPSleepInfo info);
    void onPastSleepChange(int timeType, CRPSleepInfo info);
}
