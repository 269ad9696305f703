// Stand-in for a listener of the watch SDK com.crrepa.ble (not served here): what the watch reports.
package com.crrepa.ble.conn.listener;

import com.crrepa.ble.conn.bean.CRPHistoryBloodOxygenInfo;
import java.util.List;

public interface CRPBloodOxygenChangeListener {
    void onBloodOxygenChange(int bloodOxygen);
    void onHistoryBloodOxygen(List<CRPHistoryBloodOxygenInfo> list);
}
