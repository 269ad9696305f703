// Stand-in for a listener of the watch SDK com.crrepa.ble (not served here): what the watch reports.
package com.crrepa.ble.conn.listener;

import com.crrepa.ble.conn.bean.CRPHistoryHeartRateInfo;
import java.util.List;

public interface CRPHeartRateChangeListener {
    void onOnceMeasureComplete(int heartRate);
    void onHistoryHeartRate(List<CRPHistoryHeartRateInfo> list);
}
