// Stand-in for a callback of the watch SDK com.crrepa.ble (not served here): a query's answer.
package com.crrepa.ble.conn.callback;

public interface CRPDeviceQuickViewCallback {
    void onQuickView(boolean enable);
}
