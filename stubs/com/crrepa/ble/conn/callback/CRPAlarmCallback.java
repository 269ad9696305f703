// Stand-in for a callback of the watch SDK com.crrepa.ble (not served here): a query's answer.
package com.crrepa.ble.conn.callback;

import com.crrepa.ble.conn.bean.CRPAlarmInfo;
import java.util.List;

public interface CRPAlarmCallback {
    void onAlarmList(List<CRPAlarmInfo> list);
    void onNewAlarmList(List<CRPAlarmInfo> list);
}
