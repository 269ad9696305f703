// Stand-in for a listener of the watch SDK com.crrepa.ble (not served here): what the watch reports.
package com.crrepa.ble.conn.listener;

import com.crrepa.ble.conn.bean.CRPStepInfo;

public interface CRPStepChangeListener {
    void onStepChange(CRPStepInfo info);
    void onPastStepChange(int timeType, CRPStepInfo info);
}
