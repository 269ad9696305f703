// Stand-in for a callback of the watch SDK com.crrepa.ble (not served here): a query's answer.
package com.crrepa.ble.conn.callback;

import com.crrepa.ble.conn.bean.CRPPhysiologcalPeriodInfo;

public interface CRPDevicePhysiologcalPeriodCallback {
    void onPhysiologcalPeriod(CRPPhysiologcalPeriodInfo info);
}
