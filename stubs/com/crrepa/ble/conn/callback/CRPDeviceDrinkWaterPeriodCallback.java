// Stand-in for a callback of the watch SDK com.crrepa.ble (not served here): a query's answer.
package com.crrepa.ble.conn.callback;

import com.crrepa.ble.conn.bean.CRPDrinkWaterPeriodInfo;

public interface CRPDeviceDrinkWaterPeriodCallback {
    void onDrinkWaterPeriod(CRPDrinkWaterPeriodInfo info);
}
