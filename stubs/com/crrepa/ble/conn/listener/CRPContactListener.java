// Stand-in for a listener of the watch SDK com.crrepa.ble (not served here): what the watch reports.
package com.crrepa.ble.conn.listener;

public interface CRPContactListener {
    void onSavedSuccess(int id);
    void onSavedFail(int id);
}
