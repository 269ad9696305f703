// Stand-in for the watch SDK's scan callback (com.crrepa.ble, not served here).
package com.crrepa.ble.scan.callback;

import com.crrepa.ble.scan.bean.CRPScanDevice;

import java.util.List;

public interface CRPScanCallback {
    void onScanning(CRPScanDevice device);

    void onScanComplete(List<CRPScanDevice> results);
}
