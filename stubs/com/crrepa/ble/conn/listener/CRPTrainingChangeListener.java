// Stand-in for a listener of the watch SDK com.crrepa.ble (not served here): what the watch reports.
package com.crrepa.ble.conn.listener;

import com.crrepa.ble.conn.bean.CRPHistoryTrainingInfo;
import com.crrepa.ble.conn.bean.CRPTrainingInfo;
import java.util.List;

public interface CRPTrainingChangeListener {
    void onHistoryTrainingChange(List<CRPHistoryTrainingInfo> list);
    void onTrainingChange(CRPTrainingInfo info);
}
