// Stand-in for a listener of the watch SDK com.crrepa.ble (not served here): what the watch reports.
package com.crrepa.ble.conn.listener;

import com.crrepa.ble.conn.bean.CRPHistoryBloodPressureInfo;
import java.util.List;

public interface CRPBloodPressureChangeListener {
    void onBloodPressureChange(int sbp, int dbp);
    void onHistoryBloodPressure(List<CRPHistoryBloodPressureInfo> list);
}
